/*
 * Starts Events/Starts.event in a level with the NPC bob and a door trigger, then drives each way
 * an event can start. These are level load with and without a delay, a key press, entering and
 * leaving a trigger, bob seeing a target, and picking an entity. Each event reports by putting bob
 * into a named state, which the tests read on the game thread.
 */
package dae.repest.level.event;

import static org.junit.Assert.*;

import com.jme3.input.KeyInput;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import dae.repest.level.Level;
import dae.repest.level.TriggerNode;
import dae.repest.level.WaypointEntity;
import dae.repest.player.NPC;
import org.junit.Before;
import org.junit.Test;

/** The ways an event starts, on Events/Starts.event in a started level with the NPC bob. */
public class EventStartTest {

    private GameHarness g;
    private Level level;
    private NPC bob;

    /**
     * Runs before each test, so every test gets a fresh started level; the box at (9, -1, -1) with
     * size (2, 4, 2) is the door trigger.
     */
    @Before
    public void joinLevel() throws Exception {
        g = GameHarness.get();
        g.run(() -> {
            level = g.level("Events/Starts.event");
            bob = new NPC(new Node("mesh"), "Bob", "bob");
            bob.setLocation(new Vector3f(0, 1, -2));
            level.addNPC(bob);
            level.addTrigger("door", new TriggerNode("door", new Vector3f(9, -1, -1), new Vector3f(2, 4, 2)));
            g.setCurrentLevel(level);
            g.startLevel();
        });
    }

    private boolean bobIs(String state) throws Exception {
        return g.call(() -> bob.isInState(state));
    }

    @Test
    public void levelLoadedPlaysUnlockedEventsAndSchedulesLaterOnes() throws Exception {
        // loaded plays at start and locked does not; late only appears after more than 500 ms.
        assertTrue(bobIs("loaded"));
        assertFalse(bobIs("locked"));
        assertFalse(bobIs("late"));
        Thread.sleep(500);
        assertFalse(bobIs("late"));
        g.await(() -> bob.isInState("late"));
    }

    @Test
    public void keyPressedPlaysItsEvent() throws Exception {
        g.press(KeyInput.KEY_B, true);
        g.await(() -> bob.isInState("key"));
        g.press(KeyInput.KEY_B, false);
    }

    @Test
    public void triggerEnterOpensAPopupThatExitClosesWithCloseOnExit() throws Exception {
        g.run(() -> {
            // Restarting with the start at x = 10 puts the player inside the door trigger, and the
            // await waits until the player really stands there.
            level.setPlayerStartPosition(new Vector3f(10, 0, 0));
            g.startLevel();
        });
        g.await(() -> g.player.getWorldTranslation().x == 10);
        g.run(g::wakePlayer);
        g.await(() -> g.nifty.getCurrentScreen().isActivePopup("tutorial"));
        g.run(() -> {
            // Warping back to the origin leaves the trigger; the popup must close on exit, and the
            // door event must have ended.
            g.player.warp(new Vector3f(0, 0, 0));
            g.wakePlayer();
        });
        g.await(() -> !g.nifty.getCurrentScreen().isActivePopup("tutorial"));
        assertFalse(g.call(() -> level.getEventManager().isActiveEvent(level.getEventManager().getEvent("door"))));
    }

    @Test
    public void seenPlaysOnlyWhenTheTargetIsInFrontAndInRange() throws Exception {
        // Facing his first way, bob must not see the target within 300 ms; half a turn around y
        // brings it in front of him.
        Thread.sleep(300);
        assertFalse(bobIs("seen"));
        g.run(() -> bob.rotateY(FastMath.PI));
        g.await(() -> bob.isInState("seen"));
    }

    @Test
    public void pickItemPlaysForTheClickedEntityOnly() throws Exception {
        g.run(() -> {
            WaypointEntity pen = new WaypointEntity("pen");
            pen.setName("pen");
            // pen is not the entity the event waits for, so bob stays out of picked; book is.
            level.entityPicked(pen);
            assertFalse(bob.isInState("picked"));
            WaypointEntity book = new WaypointEntity("book");
            book.setName("book");
            level.entityPicked(book);
            assertTrue(bob.isInState("picked"));
        });
    }
}
