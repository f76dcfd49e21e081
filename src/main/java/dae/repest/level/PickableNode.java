/*
 * A pickup node that can spin its children and, when its ghost box overlaps the player, credits
 * coins and plays a sound. createTrigger must run before the first logical update, because
 * updateLogicalState reads the GhostControl that createTrigger adds. What the pickup does depends
 * on the user data entries "Type" and "Value" set on the node.
 */
package dae.repest.level;

import com.jme3.audio.AudioNode;
import com.jme3.bullet.collision.PhysicsCollisionObject;
import com.jme3.bullet.collision.shapes.BoxCollisionShape;
import com.jme3.bullet.control.GhostControl;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import dae.repest.player.Player;

import java.util.List;

public class PickableNode extends Node {

    private boolean rotation;
    private float angle;
    private Quaternion qrot;
    private AudioNode pickSound;

    public PickableNode(boolean rotation) {


        this.rotation = rotation;
        qrot = new Quaternion();
    }

    public void createTrigger() {
        this.updateWorldBound();

        getWorldBound();

        // Half extents of 0.5 make the trigger a fixed one-unit cube, whatever size the children
        // are.
        BoxCollisionShape bcs = new BoxCollisionShape(new Vector3f(0.5f, 0.5f, 0.5f));
        GhostControl gc = new GhostControl(bcs);
        gc.setCollisionGroup(PhysicsCollisionObject.COLLISION_GROUP_02);

        this.addControl(gc);

    }

    public void updateLogicalState(float tpf) {
        if (rotation) {
            // Turns π/2 radians per second, one full turn every 4 s. The wrap below keeps angle
            // within one turn.
            angle += tpf * (float) Math.PI * 0.5f;

            if (angle > (float) Math.PI * 2.0f) {

                angle -= (float) Math.PI * 2.0f;

            }
            // Tilts each child 90 degrees about X while spinning it about Y.
            qrot.fromAngles(FastMath.HALF_PI, angle, 0.0f);
            for (Spatial g : getChildren()) {
                g.setLocalRotation(qrot);
            }
        }
        GhostControl gc = getControl(GhostControl.class);
        List<PhysicsCollisionObject> collisionObjects = gc.getOverlappingObjects();
        for (PhysicsCollisionObject collided : collisionObjects) {
            // Only a coin whose Value parses as an integer pays out; if parsing fails, nothing
            // happens and the check repeats every frame. Disabling the ghost and detaching the
            // children stop a second payout, and because the children are detached first, the
            // sound becomes the node's only child.
            if (collided.getUserObject() instanceof Player) {
                String type = getUserData("Type");
                if ("Coin".equals(type)) {
                    int value = 0;
                    String sValue = getUserData("Value");
                    try {
                        value = Integer.parseInt(sValue);
                        Player.getInstance().increaseNumberOfCoins(value);
                        gc.setEnabled(false);
                        detachAllChildren();
                        if (pickSound != null) {
                            attachChild(pickSound);
                            pickSound.playInstance();
                        }
                    } catch (NumberFormatException ex) {
                    }
                }
            }
        }

    }

    public void setSound(AudioNode pickSound) {
        this.pickSound = pickSound;
    }
}
