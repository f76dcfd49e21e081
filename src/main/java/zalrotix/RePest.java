/*
 * Boots and runs a jME3 game. main sets up a 1024x768 windowed, vsync'd application. initialize
 * then builds the physics space, asset loaders, lights, Nifty screens, input mappings, the room
 * level and the player, and the overridden update drives app states, level logic and rendering
 * each frame. Levels are swapped by setCurrentLevel, which detaches the old level's node, key
 * events and physics objects before wiring in the new one; startLevel raises a flag that the next
 * simpleUpdate consumes by warping the player. The renderer type picks full or low-res GUI layouts
 * and decides whether the player joins the room at start or only in customizationFinished.
 */
package zalrotix;

import com.jme3.app.LegacyApplication;
import com.jme3.app.state.VideoRecorderAppState;
import com.jme3.asset.ModelKey;
import com.jme3.asset.plugins.ClasspathLocator;
import com.jme3.audio.plugins.OGGLoader;
import com.jme3.audio.plugins.WAVLoader;
import com.jme3.bullet.BulletAppState;
import com.jme3.bullet.collision.PhysicsCollisionEvent;
import com.jme3.bullet.collision.PhysicsCollisionListener;
import com.jme3.bullet.control.CharacterControl;
import com.jme3.bullet.control.GhostControl;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.collision.CollisionResults;
import com.jme3.font.plugins.BitmapFontLoader;
import com.jme3.input.KeyInput;
import com.jme3.input.MouseInput;
import com.jme3.input.controls.AnalogListener;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.input.controls.MouseButtonTrigger;
import com.jme3.light.AmbientLight;
import com.jme3.light.DirectionalLight;
import com.jme3.material.plugins.J3MLoader;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Ray;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.niftygui.NiftyJmeDisplay;
import com.jme3.renderer.Statistics;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.plugins.OBJLoader;
import com.jme3.scene.plugins.ogre.MaterialLoader;
import com.jme3.scene.plugins.ogre.MeshLoader;
import com.jme3.shader.plugins.GLSLLoader;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeSystem;
import com.jme3.texture.plugins.DDSLoader;
import com.jme3.texture.plugins.HDRLoader;
import com.jme3.texture.plugins.PFMLoader;
import com.jme3.texture.plugins.TGALoader;
import com.jme3.util.SkyFactory;

import dae.animation.AccesoireReader;
import dae.animation.AnimationReader;
import dae.animation.AnimationsLoader;
import dae.animation.GMFReader;
import dae.animation.MaterialReader;
import dae.animation.PropertiesLoader;
import dae.animation.SBXReader;
import dae.animation.SceneReader;
import dae.repest.gui.CustomizeLevel;
import dae.repest.gui.RadarGUI;
import dae.repest.gui.SceneGUI;
import dae.repest.level.CameraEntity;
import dae.repest.level.Entity;
import dae.repest.level.Level;
import dae.repest.level.TriggerNode;
import dae.repest.level.event.EventLoader;
import dae.repest.level.event.EventManager;
import dae.repest.level.event.LevelManager;
import dae.repest.level.event.WaypointLoader;
import dae.repest.player.AccesoryCollection;
import dae.repest.player.CustomizablePlayer;
import dae.repest.player.InputHandler;
import dae.repest.player.NPC;
import dae.repest.player.Player;
import dae.repest.trail.DAETrail;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.ImageRenderer;
import de.lessvoid.nifty.elements.render.TextRenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Logger;

public class RePest extends LegacyApplication implements AnalogListener, LevelManager, PhysicsCollisionListener {

    /**
     * Created in initialize; null before that, so the GUI accessors and simpleUpdate depend on
     * initialize having run.
     */
    private Nifty nifty;
    /**
     * Owns the physics space that receives the player, NPC character controls and the rigid and
     * ghost controls of each level.
     */
    private BulletAppState bulletAppState;
    /**
     * Created by createPlayer; on the OpenGL1 path it is still null during the first
     * setCurrentLevel call, which is why that method null-checks it.
     */
    private Player player;
    /**
     * Null until initialize's first setCurrentLevel; replaced wholesale on each level switch.
     */
    private Level currentLevel;
    /**
     * Loaded from Events/General.event and set as parent event manager of every level passed to
     * setCurrentLevel.
     */
    private EventManager generalEventManager;
    /**
     * Assigned by the constructor, so it refers to the most recently constructed RePest.
     */
    private static RePest instance;
    private RadarGUI radarGUI;
    private SceneGUI customizeGUI;
    /**
     * Maps keys to named movement actions; it is flipped and polled at the end of every
     * simpleUpdate.
     */
    private InputHandler inputH;
    private DAETrail guideTrail;
    /**
     * LegacyApplication supplies no scene root, so this node is created and attached to viewPort
     * in initialize and updated manually in update.
     */
    private Node rootNode;
    /**
     * Accumulates unscaled frame time and wraps to zero once it reaches one second.
     */
    protected float secondCounter = 0.0f;
    /**
     * Only read at the end of initialize when the camera far plane is set, so the setter affects
     * the camera only if it is called before initialize runs.
     */
    private float renderDistance = 200.0f;
    private boolean recording = false;
    /**
     * True for every renderer except LWJGL-OPENGL1; selects GUI layouts and the startup path.
     */
    private boolean openGL2;
    /**
     * The room level loaded in initialize; becomes current at startup on OpenGL2, otherwise only
     * in customizationFinished.
     */
    private Level roomLevel;

    public Nifty getNifty() {
        return nifty;
    }

    public void setRenderDistance(float renderDistance) {
        this.renderDistance = renderDistance;
    }

    public void enableRecording() {
        recording = true;
    }

    /**
     * Copies customization into the player singleton. On the OpenGL1 path the player is not yet in
     * the scene, so it is attached, the room level becomes current and is started directly, and
     * the player is added to physics. Calling start directly rather than startLevel leaves
     * relocatePlayer unset and the radar map unchanged.
     */
    public void customizationFinished() {
        // This local shadows the field and works on whatever Player.getInstance returns.
        Player player = Player.getInstance();
        player.copySettings(CustomizablePlayer.getInstance());
        if (!openGL2) {
            rootNode.attachChild(player);
            setCurrentLevel(roomLevel);
            roomLevel.start();
            bulletAppState.getPhysicsSpace().add(player);
        }
        player.addInventoryItem("Glasses1");
        player.addInventoryItem("Hat");
        player.addInventoryItem("Necklace1");
    }

    public boolean isOpenGL2() {
        return openGL2;
    }

    /**
     * Requires a current level with a current camera; either being null throws.
     */
    public void makePlayerFaceCamera() {
        currentLevel.getCurrentCamera().setFacePlayer(true);
    }

    public void unmakePlayerFaceCamera() {
        currentLevel.getCurrentCamera().setFacePlayer(false);
    }

    public static void main(String[] args) {
        AppSettings settings = new AppSettings(true);
        // Raising the root logger to SEVERE hides lower-level log output from every library
        // sharing java.util.logging.
        Logger.getLogger("").setLevel(java.util.logging.Level.SEVERE);
        settings.setResolution(1024, 768);
        settings.setFullscreen(false);
        settings.setVSync(true);
        settings.setTitle("Re:Pest");
        // The anonymous subclass replaces the instance that its own constructor already stored.
        instance = new RePest() {
        };
        instance.setSettings(settings);

        instance.setPauseOnLostFocus(false); // allow the game to run even when it loses focus
        instance.start();
    }

    public RePest() {
        instance = this;
    }

    public static RePest getInstance() {
        return instance;
    }

    @Override
    public void initialize() {
        // Must run first: it creates cam, viewPort, assetManager and inputManager, which
        // everything below uses.
        super.initialize();
        getContext().getRenderer().getStatistics().setEnabled(true);
        rootNode = new Node();
        viewPort.attachScene(rootNode);

        // 33 degree vertical field of view, aspect 1024/768 ≈ 1.33 at default settings, near plane
        // 0.2; the far value of 200 is overwritten by renderDistance at the end.
        cam.setFrustumPerspective(33.0f, (float) settings.getWidth() / settings.getHeight(), .2f, 200f);

        bulletAppState = new BulletAppState();
        stateManager.attach(bulletAppState);
        // Sequential threading steps physics on the render thread, so collision callbacks and
        // scene edits happen on the same thread as update.
        bulletAppState.setThreadingType(BulletAppState.ThreadingType.SEQUENTIAL);


        bulletAppState.getPhysicsSpace().setGravity(new Vector3f(0, -7.5f, 0));
        // Limits physics catch-up to two fixed steps per frame, so a long frame advances the
        // simulation by less than its real duration.
        bulletAppState.getPhysicsSpace().setMaxSubSteps(2);
        bulletAppState.getPhysicsSpace().addCollisionListener(this);

        // Assets resolve from the classpath; the locator is registered with a null root path.
        JmeSystem.setLowPermissions(true);
        assetManager.registerLocator(null, ClasspathLocator.class);

        // Loaders are registered by extension before any load below; General.event, Kamer.scene
        // and accesories.ad depend on the EventLoader, SceneReader and AccesoireReader entries.
        assetManager.registerLoader(WAVLoader.class, "wav");
        assetManager.registerLoader(OGGLoader.class, "ogg");
        assetManager.registerLoader(J3MLoader.class, "j3m");
        assetManager.registerLoader(J3MLoader.class, "j3md");
        assetManager.registerLoader(BitmapFontLoader.class, "fnt");
        assetManager.registerLoader(PFMLoader.class, "pfm");
        assetManager.registerLoader(HDRLoader.class, "hdr");
        assetManager.registerLoader(DDSLoader.class, "dds");
        assetManager.registerLoader(TGALoader.class, "tga");
        assetManager.registerLoader(OBJLoader.class, "obj");
        assetManager.registerLoader(MeshLoader.class, "meshxml");
        assetManager.registerLoader(MaterialLoader.class, "material");
        assetManager.registerLoader(GLSLLoader.class, "vert", "frag", "glsl", "glsllib");
        assetManager.registerLoader(GMFReader.class, "gmf");
        assetManager.registerLoader(AnimationReader.class, "anim");
        assetManager.registerLoader(SBXReader.class, "sbx");
        assetManager.registerLoader(MaterialReader.class, "mat");
        assetManager.registerLoader(EventLoader.class, "event");
        assetManager.registerLoader(AnimationsLoader.class, "desc");
        assetManager.registerLoader(WaypointLoader.class, "waypoints");
        assetManager.registerLoader(SceneReader.class, "scene");
        assetManager.registerLoader(PropertiesLoader.class, "properties");
        assetManager.registerLoader(AccesoireReader.class, "ad");

        viewPort.setBackgroundColor(ColorRGBA.LightGray);
        initKeys();

        // Any renderer string other than LWJGL-OPENGL1, including a null one, counts as OpenGL2.
        if (!"LWJGL-OPENGL1".equals(getContext().getSettings().getRenderer())) {
            openGL2 = true;
        } else {
            openGL2 = false;
        }

        // Two warm lights sit 120 degrees apart around the Y axis with a downward component, e.g.
        // 120° gives (-0.5, -0.6, 0.866), normalized by 1.166 to about (-0.43, -0.51, 0.74); a
        // cooler third light points along +X, and all three are scaled to 75% brightness.
        DirectionalLight l1 = new DirectionalLight();
        l1.setColor(new ColorRGBA(0.97f, 0.91f, 0.69f, 1.0f).mult(.75f));
        l1.setDirection(new Vector3f(FastMath.cos(120 * FastMath.DEG_TO_RAD), -.6f, FastMath.sin(120 * FastMath.DEG_TO_RAD)).normalizeLocal());
        rootNode.addLight(l1);
        DirectionalLight l2 = new DirectionalLight();
        l2.setColor(new ColorRGBA(0.97f, 0.91f, 0.69f, 1.0f).mult(.75f));
        l2.setDirection(new Vector3f(FastMath.cos(240 * FastMath.DEG_TO_RAD), -.6f, FastMath.sin(240 * FastMath.DEG_TO_RAD)).normalizeLocal());
        rootNode.addLight(l2);
        DirectionalLight l3 = new DirectionalLight();
        l3.setColor(new ColorRGBA(0.65f, 0.65f, 0.78f, 1.0f).mult(.75f));//a5a5c7
        l3.setDirection(new Vector3f(1, -.6f, 0).normalizeLocal());
        rootNode.addLight(l3);
        AmbientLight l4 = new AmbientLight();
        // A 25% white ambient term keeps faces that no directional light reaches from going black.
        l4.setColor(ColorRGBA.White.mult(.25f));
        rootNode.addLight(l4);
        // The false flag loads the sky texture as a cube map rather than a sphere map.
        rootNode.attachChild(SkyFactory.createSky(assetManager, "Tex/D_Sky.dds", false));

        NiftyJmeDisplay niftyDisplay = new NiftyJmeDisplay(assetManager,
                inputManager,
                audioRenderer,
                guiViewPort);

        nifty = niftyDisplay.getNifty();
        // Popup and Inventory screens are loaded first, and Maps.xml is loaded last with Main_Menu
        // as its start screen.
        if (openGL2) {
            nifty.fromXml("gui/Popup.xml", "invalid");
            nifty.fromXml("gui/Inventory.xml", "invalid");
            nifty.fromXml("gui/Maps.xml", "Main_Menu");
        } else {
            nifty.fromXml("gui/Popup.xml", "invalid");
            nifty.fromXml("gui/LowRes/Inventory.xml", "invalid");
            nifty.fromXml("gui/LowRes/Maps.xml", "Main_Menu");
        }

        // attach the Nifty display to the gui view port as a processor
        guiViewPort.addProcessor(niftyDisplay);
        // Clearing depth before the GUI pass keeps scene geometry from hiding GUI quads.
        guiViewPort.setClearDepth(true);

        // The loaded asset is cast to EventManager; setLevelManager(this) lets event scripts call
        // back into setCurrentLevel, startLevel and removeCurrentLevel.
        generalEventManager = (EventManager) assetManager.loadAsset("Events/General.event");
        generalEventManager.registerKeyEvents(inputManager);
        generalEventManager.setNifty(nifty);
        generalEventManager.setAssetManager(assetManager);
        generalEventManager.setLevelManager(this);

        inputManager.setCursorVisible(true);


        // Several keys share one action, so W, Z and Up all mean up, and A, Q and Left all mean
        // left.
        inputH = new InputHandler(inputManager, mouseInput);
        inputH.AddKey(KeyInput.KEY_A, "left");
        inputH.AddKey(KeyInput.KEY_Z, "up");
        inputH.AddKey(KeyInput.KEY_W, "up");
        inputH.AddKey(KeyInput.KEY_UP, "up");
        inputH.AddKey(KeyInput.KEY_Q, "left");
        inputH.AddKey(KeyInput.KEY_S, "down");
        inputH.AddKey(KeyInput.KEY_D, "right");
        inputH.AddKey(KeyInput.KEY_F6, "rotateLeft");
        inputH.AddKey(KeyInput.KEY_F7, "rotateRight");
        inputH.AddKey(KeyInput.KEY_DOWN, "down");
        inputH.AddKey(KeyInput.KEY_LEFT, "left");
        inputH.AddKey(KeyInput.KEY_RIGHT, "right");
        inputH.AddKey(KeyInput.KEY_LSHIFT, "sprint");
        inputH.AddKey(KeyInput.KEY_RSHIFT, "sprint");
        inputH.AddKey(KeyInput.KEY_SPACE, "hint");
        // These mappings go to an AnalogListener, so onAnalog fires every frame while a key is
        // held; the null checks there keep a held F12 from attaching several recorders.
        inputManager.addMapping("Record", new KeyTrigger(KeyInput.KEY_F12));
        inputManager.addMapping("StopRecord", new KeyTrigger(KeyInput.KEY_F11));
        inputManager.addMapping("PrintStats", new KeyTrigger(KeyInput.KEY_F10));
        inputManager.addListener(this, "Record", "StopRecord", "PrintStats");

        //add guide trail
        guideTrail = new DAETrail(assetManager, rootNode);

        nifty.gotoScreen("Main_Menu");
        radarGUI = new RadarGUI(nifty.getRenderEngine());
        radarGUI.initializeScene(assetManager, renderManager);

        // Renders the customize scene offscreen; simpleUpdate copies its image into the imgPreview
        // element each frame.
        customizeGUI = new SceneGUI(nifty.getRenderEngine(), assetManager, "radarImg", "Levels/Customize/customize.scene");
        customizeGUI.initializeScene(assetManager, renderManager);
        roomLevel = (Level) assetManager.loadAsset("Levels/Kamer/Kamer.scene");
        // Order matters: on OpenGL2 the player exists before setCurrentLevel, so the level's start
        // rotation and level reference reach it; on the other path the customize level is set
        // while player is null, and the player stays out of the scene until customizationFinished.
        if (openGL2) {
            createPlayer(true);
            setCurrentLevel(roomLevel);
        } else {
            setCurrentLevel(new CustomizeLevel(assetManager, "customize"));
            createPlayer(false);
        }

        // Replaces the far plane of 200 set earlier with the configured render distance.
        cam.setFrustumFar(renderDistance);
        setPauseOnLostFocus(false);
        rootNode.setName("RePest Game");
    }

    @Override
    public void update() {
        // When paused or at zero speed nothing runs at all, including rendering, so the last frame
        // stays on screen.
        if (speed == 0 || paused) {
            return;
        }
        super.update();
        // Game time is scaled by speed, while secondCounter counts real frame time.
        float tpf = timer.getTimePerFrame() * speed;
        secondCounter += timer.getTimePerFrame();
        if (secondCounter >= 1.0f) {
            secondCounter = 0;
        }
        // States and game logic update before the geometric update, and that update must precede
        // rendering; otherwise jME refuses to render an un-updated scene.
        stateManager.update(tpf);
        simpleUpdate(tpf);
        rootNode.updateLogicalState(tpf);
        rootNode.updateGeometricState();
        stateManager.render(renderManager);
        renderManager.render(tpf, true);
        stateManager.postRender();

    }

    /**
     * Per-frame game logic, called from update with speed-scaled time after app states update.
     */
    public void simpleUpdate(float tpf) {
        // Level logic and camera follow run only once a level has been started.
        if (currentLevel != null && currentLevel.isStarted()) {
            currentLevel.updateLogicalState(tpf);
            CameraEntity camera = currentLevel.getCurrentCamera();
            if (camera != null) {
                camera.updateCamera(cam, currentLevel.getCurrentCameraTarget(), tpf);
            }
            // Set by startLevel; handled here, a frame after the level starts, so the player warps
            // to that level's start position once and then the flag clears.
            if (relocatePlayer) {
                player.enable();
                player.warp(currentLevel.getPlayerStartPosition());
                player.activateAnimation("idle1");
                relocatePlayer = false;
            }
        }
        //Update preview element in GUI
        Element elem = nifty.getCurrentScreen().findElementByName("imgPreview");
        if (elem != null) {
            elem.getRenderer(ImageRenderer.class).setImage(customizeGUI.getImage());
        }

        // Update radar element in GUI
        elem = nifty.getCurrentScreen().findElementByName("imgRadar");
        if (elem != null) {
            elem.getRenderer(ImageRenderer.class).setImage(radarGUI.getImage());
        }

        //Update text to show the score
        elem = nifty.getCurrentScreen().findElementByName("txtScore");
        if (elem != null) {
            // The score text is the coin count read from the player singleton.
            int nrOfCoins = Player.getInstance().getNrOfCoins();
            elem.getRenderer(TextRenderer.class).setText(Integer.toString(nrOfCoins));
        }

        //pass delta time to the guide trail
        guideTrail.Update(tpf);

        // Called at the very end of the frame, after all other per-frame logic, and in this order.
        inputH.Swap();
        inputH.RegisterInput();
    }

    /**
     * Only tells the level to remove itself; the field still points to it, and scene and physics
     * detachment happens in setCurrentLevel.
     */
    @Override
    public void removeCurrentLevel() {
        if (currentLevel != null) {
            currentLevel.remove();
        }
    }

    /**
     * Tears down the previous level before wiring in the new one. The new level gets the asset
     * manager, its event manager gets a back-reference to this class, NPC character controls and
     * root-child physics controls join the physics space, key events register, and the player and
     * radar receive the level. notifyLevelLoaded runs after all of that registration.
     */
    @Override
    public void setCurrentLevel(Level level) {
        if (this.currentLevel != null) {
            this.currentLevel.getRootNode().removeFromParent();
            this.currentLevel.unregisterKeyEvents(inputManager);
            // Removes every physics object found under the old level's root node from the space.
            this.bulletAppState.getPhysicsSpace().removeAll(this.currentLevel.getRootNode());
        }

        level.setAssetManager(assetManager);
        this.currentLevel = level;
        EventManager levelEventManager = this.currentLevel.getEventManager();
        if (levelEventManager != null) {
            levelEventManager.setAssetManager(assetManager);
            levelEventManager.setLevelManager(this);
        }

        //Register the NPC's in the physics space: They have charactercontrols
        for (NPC npc : level.getNPCs()) {
            CharacterControl charControl = npc.getControl(CharacterControl.class);
            bulletAppState.getPhysicsSpace().add(charControl);
        }
        this.rootNode.attachChild(this.currentLevel.getRootNode());
        this.currentLevel.setAssetManager(assetManager);
        // Only the Y angle of the start rotation is applied; for a start rotation of 90° about Y,
        // floats[1] is π/2.
        if (this.currentLevel.getPlayerStartRotation() != null) {
            Quaternion rot = this.currentLevel.getPlayerStartRotation();
            float[] floats = new float[3];
            rot.toAngles(floats);
            if (player != null) {
                player.rotateY(floats[1]);
            }
        }
        this.currentLevel.registerKeyEvents(inputManager);
        // Only direct children of the level root are scanned, so physics controls on deeper
        // descendants are not added here.
        for (Spatial node : this.currentLevel.getRootNode().getChildren()) {
            RigidBodyControl physNode = node.getControl(RigidBodyControl.class);
            if (physNode != null) {
                this.bulletAppState.getPhysicsSpace().add(physNode);
            }
            GhostControl gphysNode = node.getControl(GhostControl.class);
            if (gphysNode != null) {
                this.bulletAppState.getPhysicsSpace().add(gphysNode);
            }
        }
        // Level events fall back to the general event manager, which in turn is pointed at this
        // level.
        this.currentLevel.setParentEventManager(generalEventManager);
        generalEventManager.setCurrentLevel(this.currentLevel);
        this.currentLevel.setNifty(nifty);
        if (player != null) {
            player.setCurrentLevel(this.currentLevel);
        }
        this.currentLevel.notifyLevelLoaded();

        // Settings radar GUI to current level
        radarGUI.setCurrentLevel(this.currentLevel);
    }

    /**
     * Does nothing without a current level; otherwise it schedules the player warp for the next
     * simpleUpdate, gives the radar the level's map model and starts the level.
     */
    @Override
    public void startLevel() {
        if (currentLevel != null) {
            relocatePlayer = true;
            Spatial radarMap = currentLevel.getRadarModel();
            radarGUI.setMap(radarMap);

            currentLevel.start();
        }
    }

    /**
     * Custom Keybinding: Map named actions to inputs.
     */
    private void initKeys() {
        inputManager.addMapping("CLICK", new MouseButtonTrigger(MouseInput.BUTTON_LEFT));
        inputManager.addListener(this, "CLICK");
    }
    private enum TransformState {

        TRANSLATION, ROTATION
    }
    Vector3f lookVector = new Vector3f();
    Vector3f targetVector = new Vector3f();
    /**
     * Raised by startLevel and cleared by simpleUpdate after the warp.
     */
    boolean relocatePlayer = false;

    /**
     * Non-null exactly while a recorder state is attached; the Record and StopRecord branches use
     * it as the on/off flag.
     */
    VideoRecorderAppState appState;

    /**
     * Dispatches on the mapping name; CLICK is ignored while no level is current.
     */
    public void onAnalog(String name, float value, float tpf) {
        if ("Record".equals(name)) {
            if (appState == null) {
                System.out.println("Start recording");
                // Records at quality 0.90 and 25 frames per second to a fixed file path.
                appState = new VideoRecorderAppState(new File("d:/data/docs/repest4corsari.avi"), 0.90f, 25);
                stateManager.attach(appState);
            }

        } else if ("StopRecord".equals(name)) {
            if (appState != null) {
                stateManager.detach(appState);
                appState = null;
                System.out.println("Stop recording");
            }

        } else if ("PrintStats".equals(name)) {
            Statistics stats = getContext().getRenderer().getStatistics();
            // Labels and data are parallel arrays, so label j pairs with data[j].
            int data[] = new int[stats.getLabels().length];
            stats.getData(data);
            for (int j = 0; j < stats.getLabels().length; j++) {
                System.out.println(stats.getLabels()[j] + ":" + data[j]);
            }

        } else if ("CLICK".equals(name) && currentLevel != null) {
            // The cursor is projected at depth 0 (near plane) and depth 1 (far plane); subtracting
            // and normalizing gives the pick ray direction through that pixel.
            Vector2f cursor = inputManager.getCursorPosition();
            Vector3f origin = cam.getWorldCoordinates(cursor, 0f);
            Vector3f direction = cam.getWorldCoordinates(cursor, 1f).subtractLocal(origin).normalizeLocal();
            CollisionResults results = new CollisionResults();
            currentLevel.collideWith(new Ray(origin, direction), results);
            // getCollision hands results back sorted nearest first, so the closest hit that
            // belongs to an Entity wins and the loop stops there.
            for (int r = 0; r < results.size(); r++) {
                Spatial hit = results.getCollision(r).getGeometry();
                // Hits land on leaf geometry, so the walk climbs parents until it reaches an
                // Entity or runs out at the root.
                while (hit != null && !(hit instanceof Entity)) {
                    hit = hit.getParent();
                }
                if (hit != null) {
                    ((Entity) hit).selected(this, player);
                    currentLevel.entityPicked((Entity) hit);
                    break;
                }
            }
        }
    }

    /**
     * Loads ten animation clips per gender in the same order for both lists, plus both character
     * models and the accessory collection. With addToScene false, the player stays out of the
     * scene graph and physics space until customizationFinished adds it.
     */
    private void createPlayer(boolean addToScene) {
        ArrayList<Spatial> maleAnimations = new ArrayList<Spatial>();
        maleAnimations.add(assetManager.loadAsset(new ModelKey("Characters/Prototype/Male/walk.j3o")));
        maleAnimations.add(assetManager.loadAsset(new ModelKey("Characters/Prototype/Male/idle1.j3o")));
        maleAnimations.add(assetManager.loadAsset(new ModelKey("Characters/Prototype/Male/run.j3o")));
        maleAnimations.add(assetManager.loadAsset(new ModelKey("Characters/Prototype/Male/idle2.j3o")));
        maleAnimations.add(assetManager.loadAsset(new ModelKey("Characters/Prototype/Male/talk1.j3o")));
        maleAnimations.add(assetManager.loadAsset(new ModelKey("Characters/Prototype/Male/talk2.j3o")));
        maleAnimations.add(assetManager.loadAsset(new ModelKey("Characters/Prototype/Male/listen.j3o")));
        maleAnimations.add(assetManager.loadAsset(new ModelKey("Characters/Prototype/Male/fight.j3o")));
        maleAnimations.add(assetManager.loadAsset(new ModelKey("Characters/Prototype/Male/eatsitting.j3o")));
        maleAnimations.add(assetManager.loadAsset(new ModelKey("Characters/Prototype/Male/sitidle.j3o")));
        ArrayList<Spatial> femaleAnimations = new ArrayList<Spatial>();
        femaleAnimations.add(assetManager.loadAsset(new ModelKey("Characters/Prototype/Female/walk.j3o")));
        femaleAnimations.add(assetManager.loadAsset(new ModelKey("Characters/Prototype/Female/idle1.j3o")));
        femaleAnimations.add(assetManager.loadAsset(new ModelKey("Characters/Prototype/Female/run.j3o")));
        femaleAnimations.add(assetManager.loadAsset(new ModelKey("Characters/Prototype/Female/idle2.j3o")));
        femaleAnimations.add(assetManager.loadAsset(new ModelKey("Characters/Prototype/Female/talk1.j3o")));
        femaleAnimations.add(assetManager.loadAsset(new ModelKey("Characters/Prototype/Female/talk2.j3o")));
        femaleAnimations.add(assetManager.loadAsset(new ModelKey("Characters/Prototype/Female/listen.j3o")));
        femaleAnimations.add(assetManager.loadAsset(new ModelKey("Characters/Prototype/Female/fight.j3o")));
        femaleAnimations.add(assetManager.loadAsset(new ModelKey("Characters/Prototype/Female/eatsitting.j3o")));
        femaleAnimations.add(assetManager.loadAsset(new ModelKey("Characters/Prototype/Female/sitidle.j3o")));

        Spatial maleModel = assetManager.loadAsset(new ModelKey("Characters/Male/Character1/character1.j3o"));
        Spatial femaleModel = assetManager.loadAsset(new ModelKey("Characters/Female/Character1/character1.j3o"));
        // Parsed by AccesoireReader, registered for the "ad" extension in initialize.
        AccesoryCollection accesoires = (AccesoryCollection) assetManager.loadAsset("Models/Accessories/accesories.ad");
        player = new Player(maleModel, femaleModel, inputManager);
        player.setAccesoireCollection(accesoires);
        // The player shares the same guide trail that simpleUpdate advances each frame.
        player.setTrail(guideTrail);
        if (addToScene) {
            rootNode.attachChild(player);
            bulletAppState.getPhysicsSpace().add(player);
        }
        player.setMaleAnimations(maleAnimations);
        player.setFemaleAnimations(femaleAnimations);
        player.activateAnimation("idle1");
    }

    /**
     * Called by the physics space for collision events; it only prints both nodes when either side
     * is a TriggerNode, and a non-spatial side simply fails the instanceof test.
     */
    public void collision(PhysicsCollisionEvent event) {
        Spatial nodeA = event.getNodeA();
        Spatial nodeB = event.getNodeB();
        if (nodeA instanceof TriggerNode || nodeB instanceof TriggerNode) {
            System.out.println("Triggered : " + nodeA);
            System.out.println("Triggered : " + nodeB);
        }
    }
}
