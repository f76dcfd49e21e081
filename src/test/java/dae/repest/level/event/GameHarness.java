package dae.repest.level.event;

import com.jme3.app.SimpleApplication;
import com.jme3.asset.AssetKey;
import com.jme3.audio.AudioContext;
import com.jme3.audio.AudioNode;
import com.jme3.audio.AudioRenderer;
import com.jme3.audio.AudioSource;
import com.jme3.bullet.BulletAppState;
import com.jme3.bullet.control.CharacterControl;
import com.jme3.bullet.control.GhostControl;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.niftygui.NiftyJmeDisplay;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeContext;
import dae.repest.level.Level;
import dae.repest.player.NPC;
import dae.repest.player.Player;
import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.TextRenderer;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Headless game shared by the event tests: Nifty on the gui view port, jBullet, one Player, and
 * a LevelManager that joins a Level the way zalrotix.RePest.setCurrentLevel does. The audio
 * device is a stand-in that only marks a played source as Playing.
 */
public class GameHarness extends SimpleApplication implements LevelManager {

    private static GameHarness app;
    Nifty nifty;
    Level level;
    EventManager general;
    BulletAppState bullet = new BulletAppState();
    Player player;
    private volatile Throwable error;

    static synchronized GameHarness get() throws Exception {
        if (app == null) {
            app = new GameHarness();
            AppSettings s = new AppSettings(true);
            s.setAudioRenderer(null);
            s.setFrameRate(60);
            app.setSettings(s);
            app.start(JmeContext.Type.Headless);
        }
        app.run(() -> {
            app.nifty.gotoScreen("hud");
            app.player.reset();
        });
        return app;
    }

    @Override
    public void simpleInitApp() {
        assetManager.registerLoader(EventLoader.class, "event");
        AudioContext.setAudioRenderer((AudioRenderer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{AudioRenderer.class}, (p, m, a) -> {
                    if (m.getName().equals("playSource")) {
                        ((AudioNode) a[0]).setStatus(AudioSource.Status.Playing);
                    }
                    return m.getReturnType() == float.class ? 0f : null;
                }));
        stateManager.attach(bullet);
        NiftyJmeDisplay display = new NiftyJmeDisplay(assetManager, inputManager, audioRenderer, guiViewPort);
        nifty = display.getNifty();
        nifty.fromXml("gui/Test.xml", "hud");
        guiViewPort.addProcessor(display);
        general = assetManager.locateAsset(new AssetKey("Events/General.event")) != null
                ? (EventManager) assetManager.loadAsset("Events/General.event") : new EventManager();
        general.registerKeyEvents(inputManager);
        general.setNifty(nifty);
        general.setAssetManager(assetManager);
        general.setLevelManager(this);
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
        if (level != null && level.isStarted()) {
            level.updateLogicalState(tpf);
        }
    }

    /** Runs on the update thread and returns its result, which must not be null. */
    <T> T call(Callable<T> c) throws Exception {
        return enqueue(c).get(10, TimeUnit.SECONDS);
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
        em.setAssetManager(assetManager);
        em.setLevelManager(this);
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
