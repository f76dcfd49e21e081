package dae.repest.level.event;

import com.jme3.app.SimpleApplication;
import com.jme3.asset.AssetKey;
import com.jme3.audio.AudioNode;
import com.jme3.audio.AudioRenderer;
import com.jme3.audio.AudioSource;
import com.jme3.bullet.BulletAppState;
import com.jme3.bullet.collision.shapes.BoxCollisionShape;
import com.jme3.bullet.control.CharacterControl;
import com.jme3.bullet.control.GhostControl;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.input.KeyInput;
import com.jme3.input.RawInputListener;
import com.jme3.input.dummy.DummyKeyInput;
import com.jme3.input.event.KeyInputEvent;
import com.jme3.math.Vector3f;
import com.jme3.niftygui.NiftyJmeDisplay;
import com.jme3.renderer.RenderManager;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeContext;
import com.jme3.system.NullContext;
import dae.animation.AnimationReader;
import dae.animation.AnimationsLoader;
import dae.animation.GMFReader;
import dae.animation.SceneReader;
import dae.repest.level.Level;
import dae.repest.player.NPC;
import dae.repest.player.Player;
import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.TextRenderer;
import java.lang.reflect.Proxy;
import java.util.Queue;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Headless game shared by the event tests: Nifty on the gui view port, jBullet, one Player, and
 * a LevelManager that joins a Level the way zalrotix.RePest.setCurrentLevel does. The audio
 * device is a stand-in that only marks a played source as Playing.
 */
public class GameHarness extends SimpleApplication implements LevelManager {

    private static GameHarness app;
    Nifty nifty;
    private NiftyJmeDisplay display;
    Level level;
    EventManager general;
    BulletAppState bullet = new BulletAppState();
    Player player;
    /** Every screen that was current at an update. */
    List<String> screens = new CopyOnWriteArrayList<>();
    private volatile Throwable error;
    private final Queue<KeyInputEvent> keys = new ConcurrentLinkedQueue<>();

    /** Starts headless, with a key device that hands the events of press to the input manager. */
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

    void press(int key, boolean down) {
        keys.add(new KeyInputEvent(key, ' ', down, false));
    }

    static synchronized GameHarness get() throws Exception {
        if (app == null) {
            app = new GameHarness();
            AppSettings s = new AppSettings(true);
            s.setAudioRenderer(null);
            s.setFrameRate(60);
            app.setSettings(s);
            app.start();
        }
        app.run(() -> {
            if (!"hud".equals(app.nifty.getCurrentScreen().getScreenId())) {
                app.nifty.gotoScreen("hud");
            }
            app.player.reset();
            app.screens.clear();
        });
        return app;
    }

    @Override
    public void simpleInitApp() {
        assetManager.registerLoader(EventLoader.class, "event");
        assetManager.registerLoader(SceneReader.class, "scene");
        assetManager.registerLoader(GMFReader.class, "gmf");
        assetManager.registerLoader(AnimationsLoader.class, "desc");
        assetManager.registerLoader(AnimationReader.class, "anim");
        audioRenderer = (AudioRenderer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{AudioRenderer.class}, (p, m, a) -> {
                    if (m.getName().equals("playSource")) {
                        ((AudioNode) a[0]).setStatus(AudioSource.Status.Playing);
                    }
                    return m.getReturnType() == float.class ? 0f : null;
                });
        stateManager.attach(bullet);
        display = new NiftyJmeDisplay(assetManager, inputManager, audioRenderer, guiViewPort);
        nifty = display.getNifty();
        nifty.fromXml("gui/Test.xml", "hud");
        // jME renders no view port with the NullRenderer, so Nifty is driven here as a gui processor.
        display.initialize(renderManager, guiViewPort);
        general = assetManager.locateAsset(new AssetKey("Events/General.event")) != null
                ? (EventManager) assetManager.loadAsset("Events/General.event") : new EventManager();
        general.registerKeyEvents(inputManager);
        general.setNifty(nifty);
        general.setAssetManager(assetManager);
        general.setLevelManager(this);
        Node floor = new Node("floor");
        floor.addControl(new RigidBodyControl(new BoxCollisionShape(new Vector3f(50, 1, 50)), 0));
        floor.getControl(RigidBodyControl.class).setPhysicsLocation(new Vector3f(0, -1, 0));
        bullet.getPhysicsSpace().add(floor);
        player = new Player(new Node("male"), new Node("female"), inputManager);
        rootNode.attachChild(player);
        bullet.getPhysicsSpace().add(player);
    }

    @Override
    public void update() {
        try {
            super.update();
        } catch (Throwable t) {
            error = t;
        }
    }

    @Override
    public void simpleUpdate(float tpf) {
        String screen = nifty.getCurrentScreen().getScreenId();
        if (!screens.contains(screen)) {
            screens.add(screen);
        }
        if (level != null && level.isStarted()) {
            level.updateLogicalState(tpf);
        }
    }

    @Override
    public void simpleRender(RenderManager rm) {
        display.postQueue(null);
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

    /** A new level whose events are read from the given file. */
    Level level(String events) {
        assetManager.clearCache();
        Level l = new Level(events);
        l.setEventManager((EventManager) assetManager.loadAsset(events));
        return l;
    }

    String dialogue() {
        Element e = nifty.getScreen("hud").findElementById("txtDialogue");
        return e.getRenderer(TextRenderer.class).getOriginalText();
    }

    @Override
    public void setCurrentLevel(Level l) {
        if (level != null) {
            level.getRootNode().removeFromParent();
            level.unregisterKeyEvents(inputManager);
            bullet.getPhysicsSpace().removeAll(level.getRootNode());
        }
        l.setAssetManager(assetManager);
        level = l;
        EventManager em = l.getEventManager();
        if (em != null) {
            em.setAssetManager(assetManager);
            em.setLevelManager(this);
        }
        for (NPC npc : l.getNPCs()) {
            bullet.getPhysicsSpace().add(npc.getControl(CharacterControl.class));
        }
        rootNode.attachChild(l.getRootNode());
        l.registerKeyEvents(inputManager);
        for (Spatial s : l.getRootNode().getChildren()) {
            if (s.getControl(RigidBodyControl.class) != null || s.getControl(GhostControl.class) != null) {
                bullet.getPhysicsSpace().add(s);
            }
        }
        l.setParentEventManager(general);
        general.setCurrentLevel(l);
        l.setNifty(nifty);
        l.notifyLevelLoaded();
    }

    @Override
    public void startLevel() {
        level.start();
    }

    @Override
    public void removeCurrentLevel() {
        level.remove();
    }
}
