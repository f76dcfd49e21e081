/*
 * Renders a loaded level, with the customizable player standing in it, into a 512x512 offscreen
 * texture and exposes it as a Nifty image so a GUI screen can show a live 3D preview.
 * initializeScene drives setup: it loads the level, builds the offscreen camera, viewport and
 * frame buffer, then lights the scene, sets up the player singleton and attaches everything to the
 * viewport. Once registered on that viewport, the object acts as its SceneProcessor, and preFrame
 * advances the scene each frame before it is drawn.
 */
package dae.repest.gui;

import com.jme3.profile.AppProfiler;
import com.jme3.asset.AssetManager;
import com.jme3.asset.ModelKey;
import com.jme3.light.AmbientLight;
import com.jme3.light.DirectionalLight;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.niftygui.RenderImageJme;
import com.jme3.post.SceneProcessor;
import com.jme3.renderer.Camera;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.texture.FrameBuffer;
import com.jme3.texture.Image;
import com.jme3.texture.Texture;
import com.jme3.texture.Texture2D;

import dae.repest.level.CameraEntity;
import dae.repest.level.Level;
import dae.repest.player.AccesoryCollection;
import dae.repest.player.CustomizablePlayer;

import de.lessvoid.nifty.render.NiftyImage;
import de.lessvoid.nifty.render.NiftyRenderEngine;

public class SceneGUI implements SceneProcessor {
    private Camera offCamera;
    private ViewPort offView;
    private Texture2D offTex;
    private FrameBuffer offBuffer;
    private NiftyConvertImage niftyImage;
    private NiftyRenderEngine niftyEngine;
    private Level currentLevel;
    private Node sceneNode;
    private String imageId;
    private String sceneLocation;
    
    private boolean initialized = false;
    
    public SceneGUI(NiftyRenderEngine niftyEngine, AssetManager assets, String imageId, String sceneLocation) {
        this.niftyEngine = niftyEngine;
        this.imageId = imageId;
        this.sceneLocation = sceneLocation;
    }
    
    /**
     * Camera and texture are both 512x512, so the aspect ratio passed to the frustum is 1; the
     * level must already be loaded for its "c_start" camera entity to be used, otherwise the
     * camera keeps its default placement.
     */
    public void createOffScreenTexture(RenderManager renderManager) {
        offCamera = new Camera(512,512);
        offCamera.setFrustumPerspective(45f, 1f, 0.1f, 100f);
        
        if (currentLevel != null) {
            CameraEntity camera = currentLevel.getCameraEntity("c_start");
            if (camera != null) {
                offCamera.setLocation(camera.getTranslation());
                offCamera.setRotation(camera.getRotation());
            }
        }
        
        // A pre-view is rendered before the main viewports, so the texture already holds this
        // frame's image when the GUI draws it.
        offView = renderManager.createPreView(sceneLocation, offCamera);
        
        // clear all buffers
        offView.setClearFlags(true, true, true);
        // set a fully transparent background color
        ColorRGBA color = ColorRGBA.Orange.clone();
        color.a = 0;
        offView.setBackgroundColor(color);
        // Registering here makes this object receive the viewport's processor callbacks, including
        // preFrame.
        offView.addProcessor(this);
        
        // One sample per pixel; the depth buffer is required so the level and player are
        // depth-sorted correctly when drawn into the color texture.
        offBuffer = new FrameBuffer(512, 512, 1);
        offTex = new Texture2D(512, 512, Image.Format.RGBA8);
        offTex.setMinFilter(Texture.MinFilter.NearestNoMipMaps);
        offTex.setMagFilter(Texture.MagFilter.Nearest);
        offBuffer.setDepthBuffer(Image.Format.Depth);
        offBuffer.setColorTexture(offTex);
        offBuffer.setUpdateNeeded();
        offView.setOutputFrameBuffer(offBuffer);

        // The Nifty image wraps the same texture the viewport renders into, so it updates every
        // frame without copying.
        niftyImage = new NiftyConvertImage(niftyEngine, new RenderImageJme(offTex));
    }
    
    public Texture2D getTexture() {
        return offTex;
    }
    
    public NiftyImage getImage() {
        return niftyImage;
    }
    
    /**
     * Called by the viewport when the processor is added; it sets the same flag as
     * initializeScene.
     */
    public void initialize(RenderManager rm, ViewPort vp) {
        initialized = true;        
    }
    
    /**
     * Must run before any frame is rendered, since preFrame uses sceneNode and the viewport needs
     * an attached scene.
     */
    public void initializeScene(AssetManager assetManager, RenderManager renderManager) {
        currentLevel = (Level) assetManager.loadAsset(sceneLocation);
        
        createOffScreenTexture(renderManager);

        DirectionalLight sun = new DirectionalLight();
        sun.setColor(ColorRGBA.White);
        // Normalized, (1, -0.2, 1) becomes about (0.700, -0.140, 0.700): light shining mostly
        // sideways and slightly downward.
        sun.setDirection(new Vector3f(1.0f, -0.2f, 1.0f).normalizeLocal());

        this.sceneNode = new Node("Scene");
        sceneNode.attachChild(currentLevel.getRootNode());
        sceneNode.addLight(sun);
        
        AmbientLight al = new AmbientLight();
        // mult returns a new color, leaving the White constant untouched; the result is an 80
        // percent white fill.
        al.setColor(ColorRGBA.White.mult(0.8f));
        sceneNode.addLight(al);
        
        // The player is a shared singleton, so the base models, three extra outfit options per
        // gender and the accessory collection set here are what every other screen using it sees.
        CustomizablePlayer player = CustomizablePlayer.getInstance();
        Node femalePlayerModel = (Node) assetManager.loadAsset(new ModelKey("Characters/Female/Character1/character1.j3o"));
        Node malePlayerModel = (Node) assetManager.loadAsset(new ModelKey("Characters/Male/Character1/character1b.j3o"));
        
        Spatial idleFemale = assetManager.loadAsset(new ModelKey("Characters/Prototype/Female/idle2.j3o"));
        
        Spatial idleMale = assetManager.loadAsset(new ModelKey("Characters/Prototype/Male/idle2.j3o"));
        
        player.initialize(malePlayerModel, femalePlayerModel, idleMale, idleFemale);
        player.addMaleOption((Node) assetManager.loadAsset(new ModelKey("Characters/Male/Character1/character2.j3o")));
        player.addMaleOption((Node) assetManager.loadAsset(new ModelKey("Characters/Male/Character1/character3.j3o")));
        player.addMaleOption((Node) assetManager.loadAsset(new ModelKey("Characters/Male/Character1/character4.j3o")));
        
        player.addFemaleOption((Node) assetManager.loadAsset(new ModelKey("Characters/Female/Character1/character2.j3o")));
        player.addFemaleOption((Node) assetManager.loadAsset(new ModelKey("Characters/Female/Character1/character3.j3o")));
        player.addFemaleOption((Node) assetManager.loadAsset(new ModelKey("Characters/Female/Character1/character4.j3o")));
        player.activateAnimation("idle1");
        // The player is a child of the level root, so it inherits the level's transforms and this
        // node's lights.
        currentLevel.getRootNode().attachChild(player);
        player.setLocalTranslation(currentLevel.getPlayerStartPosition());
        player.setLocalRotation(currentLevel.getPlayerStartRotation());
        
        AccesoryCollection collection = (AccesoryCollection) assetManager.loadAsset("Models/Accessories/accesories.ad");
        player.setAccesoryCollection(collection);
        currentLevel.start();
        
        // jME requires geometric state to be current before a scene is rendered, so it is updated
        // once before attaching.
        sceneNode.updateGeometricState();
        
        offView.attachScene(sceneNode);
        
        initialized = true;
    }
    
    /**
     * The remaining processor callbacks are intentionally empty; the texture size is fixed, so
     * resizing the main window does not affect it.
     */
    public void reshape(ViewPort vp, int w, int h) {
    }

    public boolean isInitialized() {
        return initialized;
    }
    
    public void preFrame(float tpf) {
        // Advancing logic and transforms here keeps the player's idle animation and the level
        // moving in the preview every frame.
        sceneNode.updateLogicalState(tpf);
        sceneNode.updateGeometricState();
    }
    
    public void postQueue(RenderQueue rq) {
    }

    public void postFrame(FrameBuffer out) {
    }

    public void setProfiler(AppProfiler profiler) {
    }

    public void cleanup() {
    }
}
