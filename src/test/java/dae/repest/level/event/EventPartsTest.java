/*
 * Plays the event parts of Events/Parts.event and Events/Waits.event in levels built by
 * GameHarness, then checks what each part leaves in the scene, the player, the NPCs and the Nifty
 * screens. Parts that finish at once are checked right after setCurrentLevel, inside the same
 * game-thread call. Parts that wait are started through play and then polled with
 * GameHarness.await until bob reaches the state done. Scene changes are made inside g.run or
 * g.call, which hand them to the game thread. One test uses a bare EventManager to check its list
 * of async parts.
 */
package dae.repest.level.event;

import static org.junit.Assert.*;

import com.jme3.animation.Bone;
import com.jme3.animation.Skeleton;
import com.jme3.animation.SkeletonControl;
import com.jme3.asset.plugins.FileLocator;
import com.jme3.audio.AudioData;
import com.jme3.audio.AudioNode;
import com.jme3.audio.AudioSource;
import com.jme3.bullet.collision.shapes.SphereCollisionShape;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.material.Material;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Box;
import dae.animation.custom.DAESkeletonControlTest;
import dae.repest.level.CameraEntity;
import dae.repest.level.Level;
import dae.repest.level.QuadEntity;
import dae.repest.level.WaypointEntity;
import dae.repest.player.J3ONPC;
import dae.repest.player.NPC;
import java.util.function.Consumer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each kind of event part, played in a level the game joined (Events/Parts.event, Events/Waits.event). */
public class EventPartsTest {

    /**
     * GameHarness.get returns one shared harness and resets its player each time, so each test
     * that uses it fetches it again.
     */
    private GameHarness g;
    /**
     * Filled in by play on the game thread, and read later from the test thread through g.call or
     * g.await.
     */
    private Level level;
    private NPC bob;
    /**
     * Put on bob's mesh in play so the tests can read the animation the events activated; the
     * first test builds its own plain SkeletonControl under the same name instead.
     */
    private CharacterPathTest.RecordingSkeletonControl skeleton = new CharacterPathTest.RecordingSkeletonControl();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Adds an empty named node at (x, 0, z) to the level, for events that look nodes up by name;
     * it returns the node so a test can mark it or add controls to it.
     */
    private static Node node(Level l, String name, float x, float z) {
        Node n = new Node(name);
        n.setLocalTranslation(x, 0, z);
        l.attachChild(n);
        return n;
    }

    @Test
    public void partsThatFinishAtOnceDoTheirJob() throws Exception {
        g = GameHarness.get();
        g.run(() -> {
            Level l = g.level("Events/Parts.event");
            CameraEntity cam2 = new CameraEntity("cam2", new Vector3f(1, 2, 3));
            l.addCameraEntity(cam2);
            Node target = node(l, "target", 0, 0);
            node(l, "a", 0, 0);
            node(l, "b", 3, 4);
            // The spot node carries DisableCharacterControl, and the part that moves bob there is
            // expected to put him at (5, .7, 5), not at the node's y of 0.
            node(l, "spot", 5, 5).setUserData("DisableCharacterControl", "true");
            Node ball = node(l, "ball", 0, 0);
            // Mass 1 makes the body dynamic, so the linear velocity the event gives it can be read
            // back below.
            ball.addControl(new RigidBodyControl(new SphereCollisionShape(.1f), 1));
            Node mesh = new Node("mesh");
            Geometry body = new Geometry("body", new Box(.2f, .2f, .2f));
            body.setMaterial(new Material(g.game.getAssetManager(), "Common/MatDefs/Misc/Unshaded.j3md"));
            mesh.attachChild(body);
            // A one-bone skeleton with a bone named hand gives the attach part a bone whose
            // attachments node can be inspected.
            SkeletonControl skeleton = new SkeletonControl(new Skeleton(new Bone[]{new Bone("hand")}));
            mesh.addControl(skeleton);
            J3ONPC bob = new J3ONPC(mesh, "Bob", "bob");
            l.addNPC(bob);
            // The assertions that follow expect the load-time parts to have run already, with no
            // frame in between.
            g.setCurrentLevel(l);

            EventManager em = l.getEventManager();
            // go has played and is no longer active, because all of its parts finish at once.
            assertFalse(em.isActiveEvent(em.getEvent("go")));
            assertSame(cam2, l.getCurrentCamera());
            assertSame(target, l.getCurrentCameraTarget());
            assertTrue(em.getEvent("other").isLocked());
            assertTrue(g.player.isInState("metBob"));
            assertEquals("Happy", bob.getState("Mood"));
            assertEquals(new Vector3f(5, .7f, 5), bob.getLocalTranslation());
            Vector3f v = ball.getControl(RigidBodyControl.class).getLinearVelocity();
            // The ball gets speed 2 along (3, .5, 4). That vector has length about 5.025, so the
            // velocity is about (1.194, 0.199, 1.592). The check compares strings, so the values
            // must match to the printed digits.
            assertEquals(new Vector3f(3, .5f, 4).normalizeLocal().multLocal(2).toString(), v.toString());
            Node hand = skeleton.getAttachmentsNode("hand");
            assertTrue(hand.getChild(0) instanceof QuadEntity);
            assertEquals(new Vector3f(1, 2, 3), hand.getChild(0).getLocalTranslation());
            assertEquals("Common/Textures/dot.png",
                    body.getMaterial().getTextureParam("ColorMap").getTextureValue().getKey().getName());
            // undo takes the quad back off the hand, which leaves the attachments node empty.
            em.getEvent("undo").play(em, em);
            assertEquals(0, hand.getQuantity());
            // an event with no parts is over as soon as it plays, and stopping it does nothing
            Event other = em.getEvent("other");
            other.unlockEvent();
            other.play(em, em);
            assertFalse(em.isActiveEvent(other));
            other.stop();
        });
    }

    @Test
    public void asyncPartsThatFinishInOneFrameAreAllUpdatedThatFrame() throws Exception {
        EventManager em = new EventManager();
        int[] updates = new int[1];
        for (int i = 0; i < 2; i++) {
            // Each part removes itself inside its own update, so both updates must still run in
            // the frame in which the first part has already shrunk the list.
            em.addToAsyncEvents(new EventPart() {
                @Override
                public void update(float tpf) {
                    updates[0]++;
                    em.removeFromAsyncEvents(this);
                }
            });
        }
        em.update(0.1f);
        assertEquals(2, updates[0]);
    }

    /** Joins a level of Events/Waits.event with bob, waypoints w1 and w2, and plays the event. */
    private void play(String event, Consumer<Level> setUp) throws Exception {
        g = GameHarness.get();
        g.run(() -> {
            level = g.level("Events/Waits.event");
            Node mesh = new Node("mesh");
            mesh.addControl(skeleton);
            bob = new NPC(mesh, "Bob", "bob");
            level.addNPC(bob);
            for (int i = 1; i <= 2; i++) {
                WaypointEntity w = new WaypointEntity("w" + i);
                w.setLocalTranslation(i, 0, -2);
                level.addWaypointEntity(w);
            }
            // setUp runs before the level becomes current and starts, so any node it adds already
            // exists when the events look it up.
            setUp.accept(level);
            g.setCurrentLevel(level);
            g.startLevel();
            EventManager em = level.getEventManager();
            // The event is played directly instead of waiting for a start condition; the tests
            // then poll bob's states.
            em.getEvent(event).play(em, em);
        });
    }

    /**
     * Reads bob's state on the game thread, for one-off checks that the event has not finished
     * yet.
     */
    private boolean done() throws Exception {
        return g.call(() -> bob.isInState("done"));
    }

    @Test
    public void waitHoldsTheEventForItsTime() throws Exception {
        long start = System.currentTimeMillis();
        play("wait", l -> { });
        g.await(() -> bob.isInState("done"));
        // The wait part must hold the event for at least 400 ms before bob reaches done.
        assertTrue(System.currentTimeMillis() - start >= 400);
    }

    @Test
    public void playerPartLocksThenFreesThePlayer() throws Exception {
        // Movement is freed first, so finding it locked right after play shows that the player
        // part locked it.
        play("player", l -> g.player.unlockMovement());
        assertFalse(g.call(() -> g.player.isMovementFree()));
        g.await(() -> bob.isInState("done"));
        assertTrue(g.call(() -> g.player.isMovementFree()));
    }

    @Test
    public void soundPlayedOnceHoldsTheEventUntilItStops() throws Exception {
        // The harness's audio renderer only marks a played source as Playing and never stops it,
        // so the sound stays Playing until the test stops it by hand.
        AudioNode amb = new AudioNode(GameHarness.get().game.getAssetManager(), "Test/beep.wav", AudioData.DataType.Buffer);
        amb.setName("amb");
        play("sound", l -> l.attachChild(amb));
        // If the event is still not done after 200 ms, the part is waiting on the sound and not on
        // a timer.
        Thread.sleep(200);
        assertEquals(AudioSource.Status.Playing, amb.getStatus());
        assertFalse(done());
        g.run(() -> amb.setStatus(AudioSource.Status.Stopped));
        g.await(() -> bob.isInState("done"));
    }

    @Test
    public void actorWalksThenDialogPartsWriteTheirLinesAndWaitForTheVoice() throws Exception {
        play("talk", l -> { });
        assertEquals("walk", skeleton.getActiveAnimation());
        // A second child appears on bob once the dialog part adds its voice, the AudioNode that is
        // stopped below.
        g.await(() -> bob.getQuantity() > 1);
        // Bob has walked to w2 at (2, 0, -2); y is zeroed so only the ground position counts,
        // within 0.01.
        assertEquals(0f, g.call(() -> bob.getLocation().setY(0).distance(new Vector3f(2, 0, -2))), 0.01f);
        assertTrue(g.call(() -> g.dialogue().endsWith("Jij : Hi Bob\nBob : Hello")));
        assertEquals("talk2", skeleton.getActiveAnimation());
        Thread.sleep(200);
        assertFalse(done());
        g.run(() -> ((AudioNode) bob.getChild(1)).setStatus(AudioSource.Status.Stopped));
        g.await(() -> bob.isInState("done"));
        assertEquals("listen", skeleton.getActiveAnimation());
    }

    @Test
    public void questLocationMarksATargetAndRemovesTheMark() throws Exception {
        // desk is at (4, 0, 1), and the mark node named questloc_desk must sit exactly there.
        play("quest", l -> node(l, "desk", 4, 1));
        g.await(() -> bob.isInState("done"));
        g.run(() -> {
            assertEquals(1, level.getNumQuestLocations());
            assertEquals(new Vector3f(4, 0, 1), level.getChild("questloc_desk").getLocalTranslation());
            EventManager em = level.getEventManager();
            em.getEvent("unquest").play(em, em);
            assertEquals(0, level.getNumQuestLocations());
            assertNull(level.getChild("questloc_desk"));
        });
    }

    @Test
    public void createActorAddsTheActorAtItsNode() throws Exception {
        // Called only for its effect on the temporary folder; the returned manager is dropped, and
        // the game's asset manager is pointed at the same folder.
        DAESkeletonControlTest.assets(tmp.getRoot());
        GameHarness.get().game.getAssetManager().registerLocator(tmp.getRoot().getPath(), FileLocator.class);
        play("create", l -> node(l, "spot", 3, 1));
        // Vector3f.equals compares the floats as they are, so the awaited world position must be
        // exactly the spot node's (3, 0, 1).
        g.await(() -> new Vector3f(3, 0, 1).equals(level.getNPC("c").getWorldTranslation()));
        assertEquals("Carl", g.call(() -> level.getNPC("c").getActorName()));
        assertEquals("idle2", g.call(() -> level.getNPC("c").getActiveAnimation()));
    }
}
