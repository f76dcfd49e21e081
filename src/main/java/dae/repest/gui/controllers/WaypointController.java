/*
 * When the waypoint dialog is confirmed, creates a waypoint named from the txtWaypointID field and
 * gives it a billboard. It places the waypoint at the player's current world position and adds it
 * to the level, then runs the inherited ok() handling. Without a level, only the inherited
 * handling runs.
 */
package dae.repest.gui.controllers;

import com.jme3.math.Vector3f;

import dae.repest.level.Level;
import dae.repest.level.WaypointEntity;
import dae.repest.level.event.UIPartController;
import dae.repest.player.Player;

public class WaypointController extends UIPartController {

    @Override
    public void ok() {
        
        Level level = getLevel();
        
        if(level != null) {
            /* the path id is read but not used yet */
            String pathId = getText("txtPathID");
            String waypointId = getText("txtWaypointID");
            
            WaypointEntity wpEntity = new WaypointEntity(waypointId);
            
            wpEntity.createBillboard(level.getAssetManager());
            
            // Copying the position keeps the waypoint fixed when the player later moves.
            wpEntity.setLocalTranslation(new Vector3f(Player.getInstance().getWorldTranslation()));
            
            level.addWaypointEntity(wpEntity);
        }
        
        super.ok();
    }
}
