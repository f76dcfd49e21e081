/*
 * Runs MoveActorEventPart paths through a Level: an NPC that walks three waypoints and ends in a
 * chosen animation, the player walking the same waypoints while locked until a later part frees
 * them, and the end tangent of createPathToLocation. level builds the waypoints and an event that
 * answers "LevelLoaded", so calling start and then notifyLevelLoaded begins the walk. Each walking
 * test then steps logical updates at 1/60 s, plus a physics space for the player, until the event
 * ends, the player is freed or 1200 frames pass.
 */
package dae.repest.level.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jme3.bullet.PhysicsSpace;
import com.jme3.bullet.collision.shapes.BoxCollisionShape;
import com.jme3.bullet.objects.PhysicsRigidBody;
import com.jme3.math.Matrix4f;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import dae.animation.custom.DAEBone;
import dae.animation.custom.DAESkeleton;
import dae.animation.custom.DAESkeletonControl;
import dae.repest.level.Level;
import dae.repest.level.WaypointEntity;
import dae.repest.player.NPC;
import dae.repest.player.Player;
import org.junit.Test;

public class CharacterPathTest {

    /**
     * One frame at 60 Hz; 1200 of them make 20 simulated seconds.
     */
    private static final float TPF = 1 / 60f;

    /** Records the animations the NPC activates. */
    static class RecordingSkeletonControl extends DAESkeletonControl {
        /**
         * Starts as idle1, so a change to walk shows that the part took effect.
         */
        String active = "idle1";

        RecordingSkeletonControl() {
            // A one-bone skeleton with an identity matrix is enough, because no clip ever runs.
            super(new DAESkeleton(new DAEBone(new Matrix4f(), "root", 0)));
        }

        @Override
        public void activateAnimation(String name) {
            // Only records the name; no clip is looked up, so any name is accepted.
            active = name;
        }

        @Override
        public void activateAnimation(String name, String endName) {
            // endName is ignored, so the final animation the test sees must come from a later
            // single-name call.
            active = name;
        }

        @Override
        public String getActiveAnimation() {
            return active;
        }

        @Override
        protected void controlUpdate(float tpf) {
        }
    }

    /** A level with waypoints w1..w3 and an event that plays the given part once it is loaded. */
    private Level level(EventPart part, Event event) {
        Level level = new Level("test");
        // w1 (0,0,-2), w2 (2,0,-2) and w3 (2,0,-4): two legs of 2 units with a right-angle turn
        // between them.
        Vector3f[] points = {new Vector3f(0, 0, -2), new Vector3f(2, 0, -2), new Vector3f(2, 0, -4)};
        for (int i = 0; i < points.length; i++) {
            WaypointEntity w = new WaypointEntity("w" + (i + 1));
            w.setLocalTranslation(points[i]);
            level.addWaypointEntity(w);
        }
        level.setEventManager(new EventManager());
        // Answering "LevelLoaded" means notifyLevelLoaded plays the event.
        event.setResponseOn("LevelLoaded");
        event.addPlayable(part);
        level.getEventManager().addEvent(event);
        return level;
    }

    @Test
    public void npcWalksWaypointsAndPlaysEndAnimation() {
        Event event = new Event("walk");
        // Actor a1 follows w1, w2 and w3 with walk while moving and idle2 at the end.
        Level level = level(new MoveActorEventPart("a1", null, "w1,w2,w3", "walk", "idle2", null, true, false, false), event);
        Node mesh = new Node("mesh");
        RecordingSkeletonControl skeleton = new RecordingSkeletonControl();
        mesh.addControl(skeleton);
        NPC npc = new NPC(mesh, "Anna", "a1");
        level.addNPC(npc);
        level.start();
        level.notifyLevelLoaded();
        assertTrue(npc.isOnPath());
        assertEquals("walk", skeleton.getActiveAnimation());

        for (int i = 0; i < 1200 && level.getEventManager().isActiveEvent(event); i++) {
            // The root node's controls and the level are both updated each frame until the event
            // is no longer active.
            level.getRootNode().updateLogicalState(TPF);
            level.updateLogicalState(TPF);
        }
        assertFalse(level.getEventManager().isActiveEvent(event));
        assertFalse(npc.isOnPath());
        assertEquals("idle2", skeleton.getActiveAnimation());
        // Ends within 0.001 of w3.
        assertEquals(0f, npc.getLocation().distance(new Vector3f(2, 0, -4)), 0.001f);
    }

    @Test
    public void playerWalksLockedAndStandsAtLastWaypoint() {
        Event event = new Event("walkPlayer");
        // Actor "0" with no animations; a PlayerEventPart "free" is added as the event's next
        // part.
        Level level = level(new MoveActorEventPart("0", null, "w1,w2,w3", null, null, null, true, false, false), event);
        event.addPlayable(new PlayerEventPart("free"));
        Player player = new Player(new Node("male"), new Node("female"), null);
        // Unlocked first, so the locked state seen later comes from the move part.
        player.unlockMovement();
        PhysicsSpace space = new PhysicsSpace(new Vector3f(-50, -50, -50), new Vector3f(50, 50, 50),
                PhysicsSpace.BroadphaseType.DBVT);
        // Mass 0 makes the floor static, and half height 0.5 centred at y -0.5 puts its top at y
        // 0.
        PhysicsRigidBody floor = new PhysicsRigidBody(new BoxCollisionShape(new Vector3f(20, 0.5f, 20)), 0);
        floor.setPhysicsLocation(new Vector3f(0, -0.5f, 0));
        space.add(floor);
        space.add(player);
        level.start();
        level.notifyLevelLoaded();
        assertTrue(player.isOnPath());

        boolean ended = false;
        // Free movement needs the level's camera and keys, so stepping stops once the event frees the player.
        for (int i = 0; i < 1200 && !player.isMovementFree(); i++) {
            player.updateLogicalState(TPF);
            space.update(TPF);
            if (!ended && !player.isOnPath()) {
                ended = true;
                // Still locked when the path ends; the event's next part frees the player.
                assertFalse(player.isMovementFree());
                // Allows 0.15 around w3 because the player moves under physics.
                assertEquals(0f, player.getWorldTranslation().distance(new Vector3f(2, 0, -4)), 0.15f);
            }
            level.updateLogicalState(TPF);
        }
        assertTrue(ended);
        assertTrue(player.isMovementFree());
    }

    @Test
    public void pathToALocationArrivesHeadingForTheNextPoint() {
        MoveActorEventPart part = new MoveActorEventPart("a1", null, "w1", null, null, null, true, false, false);
        // Start (0,0,0), location (0,0,5) and next point (3,0,5).
        CharacterPathSegment segment = part.createPathToLocation(null, new Vector3f(0, 0, 0), new Vector3f(0, 0, 5), new Vector3f(3, 0, 5));
        Vector3f at = new Vector3f();
        segment.interpolate(1, at);
        assertEquals(new Vector3f(0, 0, 5), at);
        Vector3f tangent = new Vector3f();
        segment.getTangent(1, tangent);
        // At t = 1 the tangent points from (0,0,5) toward (3,0,5), which is along +x.
        assertEquals(0f, tangent.normalizeLocal().distance(Vector3f.UNIT_X), 1e-5f);
    }
}
