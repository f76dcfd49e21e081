/*
 * Loads a whole level from Test/Test.scene through SceneReader and checks each kind of entity it
 * can hold. It then drives the loaded level: an event that relocates an actor, a coin picked up by
 * a player, and a trigger that frees the player. writeAssets runs once per class and puts every
 * model, texture and font that the scene and J3ONPC ask for into a shared temporary folder.
 * createAssetManager then gives each test a fresh manager that searches the classpath and that
 * folder, and each test loads its own Level through load.
 */
package dae.animation;

import static org.junit.Assert.*;

import com.jme3.animation.AnimControl;
import com.jme3.animation.Animation;
import com.jme3.animation.Bone;
import com.jme3.animation.Skeleton;
import com.jme3.asset.AssetManager;
import com.jme3.asset.DesktopAssetManager;
import com.jme3.asset.plugins.ClasspathLocator;
import com.jme3.asset.plugins.FileLocator;
import com.jme3.audio.AudioContext;
import com.jme3.audio.AudioNode;
import com.jme3.audio.AudioRenderer;
import com.jme3.audio.plugins.WAVLoader;
import com.jme3.bullet.PhysicsSpace;
import com.jme3.export.binary.BinaryExporter;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Box;

import dae.repest.level.Level;
import dae.repest.level.PickableNode;
import dae.repest.level.TriggerNode;
import dae.repest.level.event.EventLoader;
import dae.repest.level.event.WaypointLoader;
import dae.repest.player.J3ONPC;
import dae.repest.player.NPC;
import dae.repest.player.Player;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zalrotix.RePest;

public class SceneReaderTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private AssetManager am;

    /** Writes the models and art the test scene and J3ONPC load. */
    @BeforeClass
    public static void writeAssets() throws Exception {
        new RePest(); // J3ONPC.createChannel asks it for the renderer
        Node box = new Node("box");
        box.attachChild(new Geometry("g", new Box(1, 1, 1)));
        // The same one-box node is saved under all three paths, because these tests only need the
        // models to exist.
        for (String p : new String[]{"Test/box", "Entities/M_Waypoint", "Entities/M_QuestMark"}) {
            save(box, p);
        }
        // The npc model gets a skeleton with no animations, and the anims model gets one with
        // idle1 and sitidle, the names the later asserts expect.
        save(animated(), "Test/npc");
        save(animated("idle1", "sitidle"), "Test/anims");
        // A 1x1 uncompressed DDS for every mood icon.
        ByteBuffer dds = ByteBuffer.allocate(132).order(ByteOrder.LITTLE_ENDIAN);
        dds.putInt(0x20534444).putInt(124).putInt(0x100F).putInt(1).putInt(1).putInt(4).position(76);
        dds.putInt(32).putInt(0x41).putInt(0).putInt(32).putInt(0xff0000).putInt(0xff00).putInt(0xff).putInt(0xff000000).putInt(0x1000);
        // Each mood name gets its own copy of the same image bytes.
        for (String m : "Agressive VeryAgressive Angry Happy Neutral Sad Mocking Bored Crying Bitsad".split(" ")) {
            write("Tex/Mood/Mood_" + m + ".dds", dds.array());
        }
        // A minimal bitmap font description with one page that points at the engine's default font
        // image.
        write("gui/RePest_Actors_16.fnt", ("common lineHeight=16 base=13 scaleW=128 scaleH=128 pages=1\n"
                + "page id=0 file=\"../Interface/Fonts/Default.png\"\n").getBytes());
    }

    /**
     * Wraps an AnimControl over a one-bone skeleton in a node, and turns each name into an empty
     * Animation one second long.
     */
    private static Node animated(String... animations) {
        AnimControl control = new AnimControl(new Skeleton(new Bone[]{new Bone("root")}));
        for (String a : animations) {
            control.addAnim(new Animation(a, 1));
        }
        Node node = new Node();
        node.addControl(control);
        return node;
    }

    private static void save(Node node, String path) throws Exception {
        // Saved as binary .j3o under the temporary root, with parent folders created first because
        // paths such as Test/box are nested.
        File f = new File(tmp.getRoot(), path + ".j3o");
        f.getParentFile().mkdirs();
        BinaryExporter.getInstance().save(node, f);
    }

    private static void write(String path, byte[] data) throws Exception {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    @Before
    public void createAssetManager() {
        // A separate manager per test keeps assets cached by one test from reaching the next.
        am = new DesktopAssetManager(true);
        am.registerLocator(null, ClasspathLocator.class);
        am.registerLocator(tmp.getRoot().getPath(), FileLocator.class);
        // Loaders for the sound, event, waypoint and scene extensions that the level loading uses.
        am.registerLoader(WAVLoader.class, "wav");
        am.registerLoader(EventLoader.class, "event");
        am.registerLoader(WaypointLoader.class, "waypoints");
        am.registerLoader(SceneReader.class, "scene");
    }

    private Level load() {
        return (Level) am.loadAsset("Test/Test.scene");
    }

    @Test
    public void sceneLoadsEveryKind() {
        Level level = load();
        assertEquals(new Vector3f(1, 0, 2), level.getPlayerStartPosition());
        // 90 degrees applied negated, as SBXReader does: the start faces -x.
        assertEquals(-1, level.getPlayerStartRotation().mult(Vector3f.UNIT_Z).x, 1e-5f);
        // Camera c1 is both registered by id and made current, and both lookups must return the
        // same instance.
        assertSame(level.getCameraEntity("c1"), level.getCurrentCamera());
        assertNotNull(level.getRadarModel());
        assertNotNull(level.getEventManager().getEvent("relocate"));
        assertNotNull(level.GetNavMesh());
        // Actor a1 must come out as a J3ONPC whose active animation is idle1, a name that only
        // Test/anims carries.
        assertTrue(level.getNPC("a1") instanceof J3ONPC);
        assertEquals("idle1", level.getNPC("a1").getActiveAnimation());
        assertEquals(new Vector3f(1, 0, 1), level.getWaypointEntity("w1").getLocalTranslation());
        // Only the first trigger from the iterator is checked, so t1 must come first or be the
        // only one.
        assertEquals("t1", level.getTriggers().iterator().next().getTriggerId());
        PickableNode coin = (PickableNode) level.getChild("coin");
        // The coin's value is stored as user data in the string form "3".
        assertEquals("3", coin.getUserData("Value"));
        assertTrue(((AudioNode) level.getChild("amb")).isLooping());
    }

    @Test
    public void relocateActorPlaysTheLocationAnimation() {
        Level level = load();
        level.getRootNode().updateGeometricState(); // as every frame does before events play
        level.getEventManager().PlayEvent("relocate");
        NPC actor = level.getNPC("a1");
        // After relocation a1 stands at (3, 0.7, 0) and plays sitidle.
        assertEquals(new Vector3f(3, 0.7f, 0), actor.getLocation());
        assertEquals("sitidle", actor.getActiveAnimation());
    }

    /** A physics space with the level and a player at the origin, stepped once. */
    private Player playerInLevel(Level level, PhysicsSpace space) {
        // Player built with two empty model nodes and null as its third argument.
        Player player = new Player(new Node(), new Node(), null);
        // addAll goes through the level's root and its children, so the physics objects of the
        // coin and the trigger join the space.
        space.addAll(level.getRootNode());
        space.add(player);
        // One 1/60 s step, so the space has run once before any pickup or trigger is updated.
        space.update(1 / 60f);
        return player;
    }

    @Test
    public void coinAddsItsValueOnce() {
        // Stands in for the audio renderer the pick sound is played on.
        AudioContext.setAudioRenderer((AudioRenderer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{AudioRenderer.class}, (p, m, a) -> null));
        Level level = load();
        PhysicsSpace space = new PhysicsSpace();
        Player player = playerInLevel(level, space);
        // Coins are read before the pickup, so the assert does not depend on the starting count.
        int coins = player.getNrOfCoins();
        PickableNode coin = (PickableNode) level.getChild("coin");
        // Two logical updates with a physics step between them; the total must rise by exactly the
        // coin's 3, so the second update adds nothing.
        coin.updateLogicalState(0.1f);
        space.update(1 / 60f);
        coin.updateLogicalState(0.1f);
        assertEquals(coins + 3, player.getNrOfCoins());
    }

    @Test
    public void enteringTriggerPlaysItsEvent() {
        Level level = load();
        Player player = playerInLevel(level, new PhysicsSpace());
        TriggerNode trigger = level.getTriggers().iterator().next();
        // The player starts locked; one update of the trigger with the player inside it plays its
        // event, and that frees movement.
        assertFalse(player.isMovementFree());
        trigger.updateLogicalState(0.1f);
        assertTrue(player.isMovementFree());
    }
}
