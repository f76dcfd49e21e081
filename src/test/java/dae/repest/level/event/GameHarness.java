package dae.repest.level.event;

import com.jme3.app.LegacyApplication;
import com.jme3.app.state.AbstractAppState;
import com.jme3.audio.AudioNode;
import com.jme3.audio.AudioRenderer;
import com.jme3.audio.AudioSource;
import com.jme3.bullet.BulletAppState;
import com.jme3.bullet.collision.shapes.BoxCollisionShape;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.bullet.objects.PhysicsRigidBody;
import com.jme3.input.event.KeyInputEvent;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import dae.repest.level.Level;
import dae.repest.player.Player;
import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.elements.render.TextRenderer;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import zalrotix.HeadlessGame;
import zalrotix.RePest;

/**
 * The event tests' hold on the game that zalrotix.HeadlessGame runs: levels that the game joins and
 * starts, its Nifty, its Player, and the screens it showed. The headless game has no audio device,
 * so a proxy AudioRenderer is installed that only marks a played source as Playing.
 */
public class GameHarness {

    private static GameHarness harness;
    final RePest game;
    final Nifty nifty;
    final Player player;
    /** Every screen that was current after an update. */
    final List<String> screens = new CopyOnWriteArrayList<>();

    private GameHarness(RePest game) throws Exception {
        this.game = game;
        nifty = game.getNifty();
        player = Player.getInstance();
        Field field = LegacyApplication.class.getDeclaredField("audioRenderer");
        field.setAccessible(true);
        field.set(game, Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{AudioRenderer.class},
                (p, m, a) -> {
                    if (m.getName().equals("playSource")) {
                        ((AudioNode) a[0]).setStatus(AudioSource.Status.Playing);
                    }
                    return m.getReturnType() == float.class ? 0f : null;
                }));
        game.getStateManager().attach(new AbstractAppState() {
            @Override
            public void update(float tpf) {
                String screen = nifty.getCurrentScreen().getScreenId();
                if (!screens.contains(screen)) {
                    screens.add(screen);
                }
            }
        });
    }

    static GameHarness get() throws Exception {
        RePest game = HeadlessGame.get();
        HeadlessGame.call(() -> {
            if (harness == null) {
                harness = new GameHarness(game);
            }
            harness.player.reset();
            return harness;
        });
        // Nifty drops a screen change asked for while another one is still running, so it is asked again.
        HeadlessGame.await(() -> {
            if (!"hud".equals(harness.nifty.getCurrentScreen().getScreenId())) {
                harness.nifty.gotoScreen("hud");
            }
            return "hud".equals(harness.nifty.getCurrentScreen().getScreenId()) && harness.nifty.getCurrentScreen().isRunning();
        });
        harness.screens.clear();
        return harness;
    }

    <T> T call(Callable<T> c) throws Exception {
        return HeadlessGame.call(c);
    }

    void run(Runnable r) throws Exception {
        call(() -> {
            r.run();
            return true;
        });
    }

    void await(Callable<Boolean> check) throws Exception {
        HeadlessGame.await(check);
    }

    void press(int key, boolean down) {
        HeadlessGame.input(new KeyInputEvent(key, ' ', down, false));
    }

    /** A new level with a floor, a start and a radar map, whose events are read from the given file. */
    Level level(String events) {
        game.getAssetManager().clearCache();
        Level l = new Level(events);
        l.setEventManager((EventManager) game.getAssetManager().loadAsset(events));
        l.setPlayerStartPosition(new Vector3f());
        l.setRadarModel(new Node("radar"));
        Node floor = new Node("floor");
        floor.addControl(new RigidBodyControl(new BoxCollisionShape(new Vector3f(50, 1, 50)), 0));
        floor.getControl(RigidBodyControl.class).setPhysicsLocation(new Vector3f(0, -1, 0));
        l.attachChild(floor);
        return l;
    }

    void setCurrentLevel(Level l) {
        game.setCurrentLevel(l);
    }

    void startLevel() {
        game.startLevel();
    }

    /** The level the game plays now, as it told the general events. */
    Level current(Level joined) {
        return joined.getEventManager().getParentEventManager().getCurrentLevel();
    }

    String dialogue() {
        return nifty.getScreen("hud").findElementById("txtDialogue").getRenderer(TextRenderer.class).getOriginalText();
    }

    /** The player's body sleeps while it stands still, and triggers miss a sleeping body that warps. */
    void wakePlayer() {
        for (PhysicsRigidBody body : game.getStateManager().getState(BulletAppState.class).getPhysicsSpace().getRigidBodyList()) {
            body.activate();
        }
    }
}
