/*
 * A selectable portal node that, when picked, removes the current level and loads the named zone
 * from the Levels folder as the new one.
 */
package dae.repest.level;

import com.jme3.scene.Node;

import dae.repest.player.Player;

import de.lessvoid.nifty.Nifty;

import zalrotix.RePest;

public class ZoneEntity extends Node implements Entity {

    private String zoneToLoad;
    private Nifty nifty;

    public ZoneEntity(String zoneToLoad) {
        this.zoneToLoad = zoneToLoad;
    }

    public String getZoneToLoad() {
        return zoneToLoad;
    }

    /**
     * The old level is removed before the new one loads. Zone "cave" loads asset "Levels/cave",
     * and the loaded asset must be a Level for the cast to succeed.
     */
    public void selected(RePest pest, Player player) {
        pest.removeCurrentLevel();
        pest.setCurrentLevel((Level) pest.getAssetManager().loadAsset("Levels/" + zoneToLoad));
    }
}
