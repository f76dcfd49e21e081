/*
 * A scene node entity that spins its first child about the Y axis at 0.6 radians per second of
 * frame time on every logical update. It stores a description and male and female UI texture
 * paths. Selecting it does nothing.
 */
package dae.repest.level;

import com.jme3.scene.Node;

import dae.repest.player.Player;

import zalrotix.RePest;

public class ClothEntity extends Node implements Entity {

    private String description;
    private String maleUITexture;
    private String femaleUITexture;

    @Override
    public void updateLogicalState(float tpf) {
        
        super.updateLogicalState(tpf);
        // Requires at least one child.
        this.getChild(0).rotate(0.0f, 0.6f * tpf, 0.0f);
    }
    
    @Override
    public void selected(RePest pest, Player player) {

    }
    
    public void setDescription(String description) {
        this.description = description;
    }

    private String getDescription() {
        return description;
    }

    public void setMaleUITexture(String maleUITexture) {
        this.maleUITexture = maleUITexture;
    }

    public void setFemaleUITexture(String femaleUITexture) {
        this.femaleUITexture = femaleUITexture;
    }
}
