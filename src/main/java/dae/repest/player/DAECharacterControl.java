/*
 * A BetterCharacterControl whose gravity is set to (0, 10, 0) and whose body sits in collision
 * group 1.
 */
package dae.repest.player;

import com.jme3.bullet.collision.PhysicsCollisionObject;
import com.jme3.bullet.control.BetterCharacterControl;
import com.jme3.math.Vector3f;

public class DAECharacterControl extends BetterCharacterControl {

    public DAECharacterControl(float radius, float height, float mass) {
        super(radius, height, mass);
        setGravity(new Vector3f(0, 10, 0));
        rigidBody.setCollisionGroup(PhysicsCollisionObject.COLLISION_GROUP_01);
        // The collide-with mask ORs groups 1 and 2 together.
        rigidBody.setCollideWithGroups(PhysicsCollisionObject.COLLISION_GROUP_01 | PhysicsCollisionObject.COLLISION_GROUP_02);
    }
}
