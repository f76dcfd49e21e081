/*
 * A selectable scene node that, when picked, asks its level's event manager to play the event
 * whose id it stores, and spins its first child slowly every frame.
 */
package dae.repest.level;

import com.jme3.scene.Node;

import dae.repest.player.Player;

import zalrotix.RePest;

public class SituationEntity extends Node implements Entity {

    private String eventid;
    private Level parentLevel;

    /**
     * setParentLevel and setEventId must be called first; a null level fails here.
     */
    public void selected(RePest pest, Player player) {
        parentLevel.getEventManager().PlayEvent(eventid);
    }

    public void setParentLevel(Level parentLevel) {
        this.parentLevel = parentLevel;
    }

    public void setEventId(String eventid) {
        this.eventid = eventid;
    }

    public String getEventId() {
        return eventid;
    }

    public void updateLogicalState(float tpf) {
        super.updateLogicalState(tpf);
        // Spins at 0.6 rad/s about Y, one turn about every 10.5 s; the node needs at least one
        // child.
        getChild(0).rotate(0.0f, 0.6f * tpf, 0.0f);

    }
}
