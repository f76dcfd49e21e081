package dae.repest.level.event;

import com.jme3.audio.AudioNode;
import com.jme3.audio.AudioRenderer;
import com.jme3.audio.AudioSource;
import com.jme3.bullet.BulletAppState;
import com.jme3.bullet.collision.shapes.BoxCollisionShape;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.bullet.objects.PhysicsRigidBody;
import com.jme3.input.KeyInput;
import com.jme3.input.RawInputListener;
import com.jme3.input.dummy.DummyKeyInput;
import com.jme3.input.event.KeyInputEvent;
import com.jme3.math.Vector3f;
import com.jme3.niftygui.NiftyJmeDisplay;
import com.jme3.scene.Node;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeContext;
import com.jme3.system.NullContext;
import dae.repest.level.Level;
import dae.repest.player.Player;
import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.TextRenderer;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import zalrotix.RePest;

/**
 * The game, zalrotix.RePest, run headless for the event tests and shared by them. jME renders no
 * view port with the NullRenderer, so Nifty is driven here as the gui processor it is. Key presses
 * come from press, and the audio device is a stand-in that marks a played source as Playing.
 */
public class GameHarness extends RePest {

    private static GameHarness app;
    Nifty nifty;
    Level level;
    Player player;
    /** Every screen that was current after an update. */
    List<String> screens = new CopyOnWriteArrayList<>();
    private NiftyJmeDisplay display;
    private volatile Throwable error;
    private final Queue<KeyInputEvent> keys = new ConcurrentLinkedQueue<>();

    static synchronized GameHarness get() throws Exception {
        if (app == null) {
            app = new GameHarness();
            AppSettings s = new AppSettings(true);
            s.setAudioRenderer(null);
            s.setFrameRate(60);
            app.setSettings(s);
            app.start();
        }
        app.call(() -> {
            // Other test classes in this JVM build Players of their own; the game has one.
            Field instance = Player.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, app.player);
            if (!"hud".equals(app.nifty.getCurrentScreen().getScreenId())) {
                app.nifty.gotoScreen("hud");
            }
            app.player.reset();
            app.screens.clear();
            app.error = null;
            return true;
        });
        return app;
    }

    @Override
    public void start(JmeContext.Type type, boolean waitFor) {
        context = new NullContext() {
            @Override
            public KeyInput getKeyInput() {
                return new DummyKeyInput() {
                    RawInputListener listener;

                    @Override
                    public void setInputListener(RawInputListener l) {
                        listener = l;
                    }

                    @Override
                    public void update() {
                        for (KeyInputEvent e; (e = keys.poll()) != null; ) {
                            listener.onKeyEvent(e);
                        }
                    }
                };
            }
        };
        context.setSettings(settings);
        context.setSystemListener(this);
        context.create(waitFor);
    }

    @Override
    public void initialize() {
        audioRenderer = (AudioRenderer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{AudioRenderer.class}, (p, m, a) -> {
                    if (m.getName().equals("playSource")) {
                        ((AudioNode) a[0]).setStatus(AudioSource.Status.Playing);
                    }
                    return m.getReturnType() == float.class ? 0f : null;
                });
        super.initialize();
        nifty = getNifty();
        player = Player.getInstance();
        display = (NiftyJmeDisplay) guiViewPort.getProcessors().get(0);
        display.initialize(renderManager, guiViewPort);
    }

    @Override
    public void update() {
        try {
            super.update();
            display.postQueue(null);
            String screen = nifty.getCurrentScreen().getScreenId();
            if (!screens.contains(screen)) {
                screens.add(screen);
            }
        } catch (Throwable t) {
            error = t;
        }
    }

    @Override
    public void setCurrentLevel(Level l) {
        level = l;
        super.setCurrentLevel(l);
    }

    /** The player's body sleeps while it stands still, and triggers miss a sleeping body that warps. */
    void wakePlayer() {
        for (PhysicsRigidBody body : stateManager.getState(BulletAppState.class).getPhysicsSpace().getRigidBodyList()) {
            body.activate();
        }
    }

    void press(int key, boolean down) {
        keys.add(new KeyInputEvent(key, ' ', down, false));
    }

    /** Runs on the update thread and returns its result, which must not be null. */
    <T> T call(Callable<T> c) throws Exception {
        Future<T> f = enqueue(() -> {
            try {
                return c.call();
            } catch (Error e) {
                throw new Exception(e);
            }
        });
        try {
            return f.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            if (e.getCause().getCause() instanceof Error) {
                throw (Error) e.getCause().getCause();
            }
            throw e;
        }
    }

    void run(Runnable r) throws Exception {
        call(() -> {
            r.run();
            return true;
        });
    }

    /** Waits frame by frame until the check, run on the update thread, holds. */
    void await(Callable<Boolean> check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!call(check)) {
            if (error != null) {
                throw new AssertionError(error);
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** A new level with a floor whose events are read from the given file. */
    Level level(String events) {
        assetManager.clearCache();
        Level l = new Level(events);
        l.setEventManager((EventManager) assetManager.loadAsset(events));
        l.setPlayerStartPosition(new Vector3f());
        l.setRadarModel(new Node("radar"));
        Node floor = new Node("floor");
        floor.addControl(new RigidBodyControl(new BoxCollisionShape(new Vector3f(50, 1, 50)), 0));
        floor.getControl(RigidBodyControl.class).setPhysicsLocation(new Vector3f(0, -1, 0));
        l.attachChild(floor);
        return l;
    }

    String dialogue() {
        Element e = nifty.getScreen("hud").findElementById("txtDialogue");
        return e.getRenderer(TextRenderer.class).getOriginalText();
    }
}
