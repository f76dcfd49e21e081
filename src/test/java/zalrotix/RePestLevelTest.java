/*
 * Loads a test level into the shared headless game before each test, switches Nifty to the hud
 * screen and empties its dialogue text. The tests then act only through queued mouse and key
 * events or through calls on the update thread. They judge the outcome by the dialogue text, the
 * radar's quest marks, the trail emitter or the saved waypoint file. The game is started once and
 * shared, so a level set by one test stays current for the next until joinLevel sets the test
 * level again.
 */
package zalrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jme3.input.KeyInput;
import com.jme3.input.MouseInput;
import com.jme3.input.event.KeyInputEvent;
import com.jme3.input.event.MouseButtonEvent;
import com.jme3.input.event.MouseMotionEvent;
import com.jme3.effect.ParticleEmitter;
import com.jme3.math.Vector3f;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import dae.repest.level.Level;
import dae.repest.level.event.WaypointSaver;
import dae.repest.player.Player;
import de.lessvoid.nifty.controls.TextField;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.TextRenderer;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;

/**
 * An SBX level joined to the running game: clicks on its entities, its keys, its actors on the radar.
 */
public class RePestLevelTest {

    private RePest game;
    private Level level;

    @Before
    public void joinLevel() throws Exception {
        game = HeadlessGame.get();
        // Waits for whichever screen is current to be running before the level is swapped in.
        HeadlessGame.await(() -> game.getNifty().getCurrentScreen().isRunning());
        level = HeadlessGame.call(() -> {
            Level l = (Level) game.getAssetManager().loadAsset("Levels/Test/Test.sbx");
            // Setting the level and switching screens both happen on the update thread, where the
            // scene graph and Nifty are changed.
            game.setCurrentLevel(l);
            game.getNifty().gotoScreen("hud");
            return l;
        });
        HeadlessGame.await(() -> game.getNifty().getScreen("hud").isRunning());
        HeadlessGame.call(() -> {
            // Clears text left by an earlier test, because awaitDialogue only checks that the text
            // is contained.
            dialogue().setText("");
            return true;
        });
    }

    private TextRenderer dialogue() {
        Element e = game.getNifty().getScreen("hud").findElementById("txtDialogue");
        return e.getRenderer(TextRenderer.class);
    }

    private void awaitDialogue(String text) throws Exception {
        // A contains match lets an event's words appear among other text in the same line.
        HeadlessGame.await(() -> dialogue().getOriginalText().contains(text));
    }

    /** Points the camera at the spatial from above and behind, and clicks the middle of the screen. */
    private void click(Spatial target) throws Exception {
        HeadlessGame.call(() -> {
            // Aims a quarter unit above the target's origin from 2 units up and 6 back, which puts
            // the target at the centre of the screen.
            Vector3f at = target.getWorldTranslation().add(0, 0.25f, 0);
            game.getCamera().setLocation(at.add(0, 2, 6));
            game.getCamera().lookAt(at, Vector3f.UNIT_Y);
            return true;
        });
        // 512, 384 is the centre of the 1024x768 window the headless game uses, where the camera
        // now points.
        HeadlessGame.input(new MouseMotionEvent(512, 384, 0, 0, 0, 0));
        HeadlessGame.input(new MouseButtonEvent(MouseInput.BUTTON_LEFT, true, 512, 384));
        // Two round trips through the update thread keep the press and the release from being read
        // in the same frame.
        HeadlessGame.call(() -> true);
        HeadlessGame.call(() -> true);
        HeadlessGame.input(new MouseButtonEvent(MouseInput.BUTTON_LEFT, false, 512, 384));
    }

    @Test
    public void clicksOnEntitiesPlayTheirEvents() throws Exception {
        // Checked first, so a level whose waypoints failed to load fails here rather than in the
        // clicks.
        assertNotNull(level.getWaypointEntity("w1"));
        click(level.findObject("scarf"));
        awaitDialogue("scarf picked");
        // Clicking the scarf must play only the scarf's event, not the situation's.
        assertFalse(dialogue().getOriginalText().contains("situation played"));
        Spatial situation = HeadlessGame.call(() -> {
            // Takes the first SituationEntity among the root's direct children. If there is none,
            // click fails on the null target.
            for (Spatial s : level.getRootNode().getChildren()) {
                if (s instanceof dae.repest.level.SituationEntity) {
                    return s;
                }
            }
            return null;
        });
        click(situation);
        awaitDialogue("situation played");
    }

    private void pressG() throws Exception {
        // Pressed and released with two update round trips between them, as in click.
        HeadlessGame.input(new KeyInputEvent(KeyInput.KEY_G, 'g', true, false));
        HeadlessGame.call(() -> true);
        HeadlessGame.call(() -> true);
        HeadlessGame.input(new KeyInputEvent(KeyInput.KEY_G, 'g', false, false));
    }

    @Test
    public void keysOfALevelThatWasLeftPlayNoMore() throws Exception {
        pressG();
        awaitDialogue("key played");
        HeadlessGame.call(() -> {
            // After the switch to the room level, the test level's G binding must no longer write
            // "key played".
            game.setCurrentLevel((Level) game.getAssetManager().loadAsset("Levels/Kamer/Kamer.scene"));
            dialogue().setText("");
            return true;
        });
        pressG();
        // Ten frames give a binding still attached to the old level time to fire.
        for (int frame = 0; frame < 10; frame++) {
            HeadlessGame.call(() -> true);
        }
        // Trimmed, so whitespace alone still counts as empty.
        assertEquals("", HeadlessGame.call(() -> dialogue().getOriginalText().trim()));
    }

    @Test
    public void anActorPutInAQuestShowsOnTheRadar() throws Exception {
        HeadlessGame.call(() -> {
            // The radar draws in a pre-view whose scene holds a questMark node. Exactly one child
            // mark is expected once the quest event has played.
            level.getEventManager().PlayEvent("quest");
            return true;
        });
        HeadlessGame.await(() -> {
            for (ViewPort vp : game.getRenderManager().getPreViews()) {
                for (Spatial scene : vp.getScenes()) {
                    // Every pre-view scene, and questMark when found, is cast to Node.
                    Spatial marks = ((Node) scene).getChild("questMark");
                    if (marks != null && ((Node) marks).getQuantity() == 1) {
                        return true;
                    }
                }
            }
            return false;
        });
        // The mark does not say which actor it is for, so actor 9 is checked directly.
        assertTrue(level.getNPC("9").isInQuest());
    }

    @Test
    public void spaceFiresTheGuideTrailToTheQuestActor() throws Exception {
        Node root = (Node) game.getViewPort().getScenes().get(0);
        // The trail emitter is looked up by name in the main scene before the level changes.
        ParticleEmitter trail = (ParticleEmitter) root.getChild("Emitter");
        Level trailLevel = HeadlessGame.call(() -> {
            Level l = (Level) game.getAssetManager().loadAsset("Levels/Test/Trail.scene");
            game.setCurrentLevel(l);
            game.startLevel();
            return l;
        });
        // its start event frees the player, then puts the actor in a quest
        HeadlessGame.await(() -> trailLevel.getQuestNPC() != null);
        // Cloned on the update thread so later moves of the actor don't change the target.
        Vector3f actor = HeadlessGame.call(() -> trailLevel.getQuestNPC().getWorldTranslation().clone());
        HeadlessGame.input(new KeyInputEvent(KeyInput.KEY_SPACE, ' ', true, false));
        // Space is held until the emitter starts emitting, and then the trail must end within 1.5
        // units of where the actor stood.
        HeadlessGame.await(() -> trail.getParticlesPerSec() > 0);
        HeadlessGame.input(new KeyInputEvent(KeyInput.KEY_SPACE, ' ', false, false));
        HeadlessGame.await(() -> trail.getWorldTranslation().distance(actor) < 1.5f);
    }

    @Test
    public void theWaypointPopupPutsANewWaypointAtThePlayerAndTheSaverWritesIt() throws Exception {
        HeadlessGame.call(() -> {
            // The player is warped to (3, 0.1, 2) before the event, so the new waypoint has a
            // known place to appear.
            Player.getInstance().warp(new Vector3f(3, 0.1f, 2));
            level.start();
            level.getEventManager().PlayEvent("waypoint");
            return true;
        });
        HeadlessGame.await(() -> game.getNifty().getTopMostPopup() != null);
        Element popup = HeadlessGame.call(() -> game.getNifty().getTopMostPopup());
        HeadlessGame.call(() -> {
            popup.findNiftyControl("txtWaypointID", TextField.class).setText("w9");
            // Fills the ID field with w9 and triggers OK as a mouse click would.
            popup.findElementById("btnWaypointOk").onClickAndReleasePrimaryMouseButton();
            return true;
        });
        HeadlessGame.await(() -> level.getWaypointManager().getWaypointEntity("w9") != null);
        // The event must also have ended, not only produced the waypoint.
        HeadlessGame.await(() -> !level.getEventManager().isActiveEvent(level.getEventManager().getEvent("waypoint")));
        Vector3f at = level.getWaypointManager().getWaypointEntity("w9").getLocalTranslation();
        assertTrue(level.getRootNode().hasChild(level.getWaypointEntity("w9")));
        Vector3f player = HeadlessGame.call(() -> Player.getInstance().getWorldTranslation().clone());
        // The waypoint is compared with where the player stands now, not with the warp target.
        assertTrue(at + " away from " + player, player.distance(at) < 0.3f);

        File folder = new File("assets");
        // The saver writes assets/standard under the working directory. mkdir must create the
        // folder, so an existing assets folder fails the test instead of being deleted.
        assertTrue(folder.mkdir());
        try {
            WaypointSaver.save(level.getWaypointManager());
            String saved = new String(Files.readAllBytes(new File(folder, "standard").toPath()));
            // Each coordinate appears as Java prints a float, so an x of 3 would read 3.0.
            assertTrue(saved, saved.contains("<waypoint id=\"w9\" position=\"[" + at.x + "," + at.y + "," + at.z + "]\"/>"));
        } finally {
            // The file is removed before the folder, so the second save finds no assets folder.
            new File(folder, "standard").delete();
            folder.delete();
        }
        try {
            // With the folder gone, save must throw IOException.
            WaypointSaver.save(level.getWaypointManager());
            fail("saved into a missing folder");
        } catch (IOException expected) {
        }
    }
}
