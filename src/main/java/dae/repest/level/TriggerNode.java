/*
 * An axis-aligned box trigger that, each frame, compares the user objects overlapping its ghost
 * control with those from the previous frame and tells registered listeners which ones entered and
 * which ones left. Two lists are swapped between frames rather than reallocated.
 */
package dae.repest.level;

import com.jme3.bullet.collision.PhysicsCollisionObject;
import com.jme3.bullet.collision.shapes.BoxCollisionShape;
import com.jme3.bullet.control.GhostControl;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import dae.repest.level.event.TriggerListener;

import java.util.ArrayList;
import java.util.List;

public class TriggerNode extends Node {

    private ArrayList<Object> currentUserObjects = new ArrayList<Object>();
    private ArrayList<Object> newUserObjects = new ArrayList<Object>();
    private ArrayList<TriggerListener> triggerListeners = new ArrayList<TriggerListener>();
    private String id;

    /**
     * max is halved in place, so the caller's vector changes. The halved vector gives the box half
     * extents, and the centre is min plus that half. For example, min (0,0,0) and max (4,2,4) give
     * centre (2,1,2) and half extents (2,1,2).
     */
    public TriggerNode(String id, Vector3f min, Vector3f max) {
        max.multLocal(0.5f);
        setLocalTranslation(min.add(max));
        this.id = id;
        setName(id);
        BoxCollisionShape bcs = new BoxCollisionShape(max);

        GhostControl gc = new GhostControl(bcs);
        gc.setCollisionGroup(PhysicsCollisionObject.COLLISION_GROUP_02);
        gc.setPhysicsLocation(min.add(max));

        addControl(gc);
    }

    public String getTriggerId() {
        return id;
    }

    /**
     * An object counts as entered if it is in this frame's list but not the last one, and as
     * exited in the reverse case. If the last frame held {A,B} and this frame holds {B,C}, C is
     * reported entered and A exited.
     */
    public void updateLogicalState(float tpf) {
        newUserObjects.clear();
        GhostControl gc = getControl(GhostControl.class);
        List<PhysicsCollisionObject> collisionObjects = gc.getOverlappingObjects();
        for (PhysicsCollisionObject collided : collisionObjects) {
            Object userObject = collided.getUserObject();
            newUserObjects.add(userObject);
        }

        for (Object userObject : newUserObjects) {
            if (!currentUserObjects.contains(userObject)) { //entered
                for (TriggerListener tl : triggerListeners) {
                    tl.triggerEntered(this, userObject);
                }
            }
        }
        for (Object oldObject : currentUserObjects) {
            if (!newUserObjects.contains(oldObject)) {
                for (TriggerListener tl : triggerListeners) {
                    tl.triggerExited(this, oldObject);
                }
            }
        }
        // Swapping makes this frame's set the baseline and hands the old list back to be cleared
        // and refilled next frame.
        ArrayList<Object> tmp = currentUserObjects;
        currentUserObjects = newUserObjects;
        newUserObjects = tmp;
    }

    public void addTriggerListener(TriggerListener tl) {
        triggerListeners.add(tl);
    }
}
