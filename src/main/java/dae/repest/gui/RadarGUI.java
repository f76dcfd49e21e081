package dae.repest.gui;

import com.jme3.profile.AppProfiler;
import com.jme3.asset.AssetManager;
import com.jme3.light.DirectionalLight;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.niftygui.RenderImageJme;
import com.jme3.post.SceneProcessor;
import com.jme3.renderer.Camera;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.BillboardControl;
import com.jme3.scene.shape.Quad;
import com.jme3.texture.FrameBuffer;
import com.jme3.texture.Image;
import com.jme3.texture.Texture;
import com.jme3.texture.Texture2D;

import dae.repest.level.Level;
import dae.repest.player.NPC;
import dae.repest.player.Player;

import de.lessvoid.nifty.render.NiftyImage;
import de.lessvoid.nifty.render.NiftyRenderEngine;

import java.util.ArrayList;

/**
 * This class is the SceneProcessor that is responsible for drawing the radar. It sets
 * the camera to view the model from above, renders the level mesh into a texture that is
 * wrapped in a NiftyImage, and makes sure that the radar is updated when the player moves.
 * This class also renders the markers for the player and the quests.
 */
public class RadarGUI implements SceneProcessor{
    
    // Objects needed to perform render
    private Camera offCamera;
    private ViewPort offView;
    private Texture2D offTex;
    
    // NiftyImage to be drawn using Nifty
    private NiftyConvertImage niftyImage;
    private NiftyRenderEngine niftyEngine;
    
    // Render
    private AssetManager assetManager;
    /**
     * Set by both initializeScene and initialize.
     */
    private boolean initialized = false;
    private Level currentLevel;
    
    // Markers to be drawn at correct locations
    private Node questMarks = new Node("questMark");
    private ArrayList<Spatial> questMarkReserve  = new ArrayList<Spatial>();
    private Node rootNode;
    
    // Include player in radar
    private Geometry playerGeo;
    
    // Calculate rotation to update the orientation of the radar
    private Quaternion radarRotation = new Quaternion();
    
    // Need to know the model to be able to switch with other models 
    // when level changes
    private Spatial model;
	
    // Get/Set methods
	public Texture2D getTexture() {
		return offTex;
	}

	public NiftyImage getImage() {
		return niftyImage;
	}
    
    // Constructor using NiftyRenderEngine
    public RadarGUI(NiftyRenderEngine niftyEngine) {
		this.niftyEngine = niftyEngine;
	}

    // Initialize resources used in the SceneProcessor
	public void initializeScene(AssetManager assetMngr, RenderManager renderMngr) {
		// Must run before the viewport renders, because preFrame uses rootNode, offCamera and
		// playerGeo created here.
		assetManager = assetMngr;

		// Create an off screen texture to be included in a NiftyImage
		// to be rendered as an image in the GUI system
		createOffScreenTexture(renderMngr);

                // Geometry of the level to be rendered from a top down view
		model = assetManager.loadModel("/Levels/School/M_Grondplan.j3o");

		// Render with white light
		DirectionalLight dl = new DirectionalLight();
		dl.setColor(ColorRGBA.White);
		dl.setDirection(new Vector3f(-.5f, -.5f, -.5f).normalizeLocal());

		// Create scene graph with all necessary elements
		rootNode = new Node("radarNode");
		rootNode.attachChild(model);
		rootNode.attachChild(questMarks);

		// Initialize default player geometry
		com.jme3.scene.shape.Quad q = new com.jme3.scene.shape.Quad(5, 5);
                playerGeo = new com.jme3.scene.Geometry("PlayerMesh", q);
                Material playerMat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
                playerMat.setTexture("ColorMap",assetManager.loadTexture("gui/HUD/asterisk_orange.png"));
                playerGeo.setMaterial(playerMat);         
                playerGeo.addControl(new BillboardControl());
		rootNode.attachChild(playerGeo);

		rootNode.addLight(dl);

		// This scene is not updated by the application, so its geometric state has to be refreshed
		// manually before rendering.
		rootNode.updateGeometricState();

		// Attach the scene to the off screen viewport
		offView.attachScene(rootNode);
		
		initialized = true;
	}
        
        // This method decouples the radar from specific levels so adding new
        // levels becomes easier.
        public void setCurrentLevel(Level level){
            this.currentLevel = level;
        }
	
        //Creates the offscreen texture for the NiftyImage
	public void createOffScreenTexture(RenderManager renderMngr) {		
		// Create the offscreen camera
                offCamera = new Camera(512, 512);
		offCamera.setLocation(new Vector3f(0, 1, 0));
		offCamera.setParallelProjection(true);
		// Orthographic box of 40 by 40 world units (-20..20), so the 512 px texture shows about
		// 12.8 px per unit. Depth spans -20..20, so scale does not depend on camera height.
		offCamera.setFrustum(-20, 20, -20, 20, 20, -20);
		// Looks straight down, with +X as the top of the image until preFrame changes it.
		offCamera.lookAtDirection(Vector3f.UNIT_Y.negate(), Vector3f.UNIT_X);

		offView = renderMngr.createPreView("Offscreen View", offCamera);
		offView.setClearFlags(true, true, true);
		ColorRGBA color = ColorRGBA.Orange.clone();
		// Zero alpha leaves empty map areas transparent in the GUI.
		color.a = 0f;
		offView.setBackgroundColor(color);
		// Registering this processor makes preFrame run every frame for the radar view.
		offView.addProcessor(this);

		FrameBuffer offBuffer = new FrameBuffer(512, 512, 1);

		offTex = new Texture2D(512, 512, Image.Format.ABGR8);
		offTex.setMinFilter(Texture.MinFilter.NearestNoMipMaps);
		offTex.setMagFilter(Texture.MagFilter.Nearest);

		// The depth buffer keeps overlapping level geometry correctly occluded in the top-down
		// render.
		offBuffer.setDepthBuffer(Image.Format.Depth);
		offBuffer.setColorTexture(offTex);
		offView.setOutputFrameBuffer(offBuffer);

		niftyImage = new NiftyConvertImage(niftyEngine, new RenderImageJme(offTex));
	}
	@Override
	public void initialize(RenderManager rm, ViewPort vp) {
		initialized = true;
	}

    @Override
    public void reshape(ViewPort vp, int w, int h) {
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
	public void preFrame(float tpf) {
		
		Player player = Player.getInstance();

		// It is theoretically possible that the player is not created yet
		// when this function is called, do nothing if that is the case
		if (player == null) {
			// Before the player exists the radar keeps its last state.
			return;
		}

		// Update player rotation
		Vector3f playerLoc = player.getLocalTranslation();
		Vector3f playerDir  = player.getForwardDirection();
                float angle =  FastMath.atan2(playerDir.z, playerDir.x);
                radarRotation.fromAngles(angle, 0, 0);

		// Set correct offCamera
		Vector3f newCamLoc = new Vector3f(playerLoc.x + .025f, playerLoc.y + 5f, playerLoc.z + .025f);

		// Set new camera position
		offCamera.setLocation(newCamLoc);
                // The player's forward direction becomes the image's up vector, so the map turns
                // with the player's heading.
                offCamera.lookAtDirection(Vector3f.UNIT_Y.negate(), playerDir);

		// Set player position
                playerGeo.setLocalTranslation(playerLoc.x + 0.025f, 1f,playerLoc.z + 0.025f);

		// Update locations of quest markers
		
		// First clear marks to make sure all are current
		questMarks.detachAllChildren();

                // Markers are placed at NPCs that are in a quest and at the
                // quest locations of the current level
                if(this.currentLevel != null){
                    
                    // Markers needed = NPCs in a quest + quest locations, e.g. 2 NPCs and 3
                    // locations need 5.
                    int numQuest = 0;
                    
                    // Iterate over NPCs to find out if they need special quests markers
                    for(NPC npc : this.currentLevel.getNPCs()){
                        if(npc.isInQuest()){
                            numQuest++;
                        }
                    }

                    // Add number of questlocations to the needed markers
                    numQuest += this.currentLevel.getNumQuestLocations();

                    // Create enough quest markers and add them to reserve if needed
                    // This means the markers are only created once and can be reused over an over
                    if(questMarkReserve.size() < numQuest){
                        int missing = numQuest - questMarkReserve.size();
                        for(int i = 0; i < missing; i++){
                            questMarkReserve.add(createQuestLocation());
                        }
                    }

                    // One index is shared by both loops: NPC markers take the first slots and
                    // locations the rest. Both loops must select the same items as the count
                    // above, or get(index) goes past the reserve.
                    int index = 0;
                    // Add markers to correct locations
                    for(NPC npc : this.currentLevel.getNPCs()){
                        if(npc.isInQuest()){
                            Spatial qst = questMarkReserve.get(index);
                            index++;
                            Vector3f vec = new Vector3f(npc.getLocation());
                            // A fixed height of 1 puts markers level with the player marker.
                            vec.y = 1f;
                            qst.setLocalTranslation(vec);
                            questMarks.attachChild(qst);
                        }
                    }
                    for(Spatial loc : this.currentLevel.getQuestLocations()){
                            Spatial qst = questMarkReserve.get(index);
                            index++;
                            Vector3f vec = new Vector3f(loc.getLocalTranslation());
                            vec.y = 1f;
                            qst.setLocalTranslation(vec);
                            questMarks.attachChild(qst);
                    }
		}

                // Update rootNode
		rootNode.updateGeometricState();
	}
	
	// This method will create appropriate markers for quests
	public Spatial createQuestLocation(){
                // A 5 by 5 unit quad with a billboard, so it faces the top-down camera.
                com.jme3.scene.shape.Quad q = new com.jme3.scene.shape.Quad(5, 5);
                Geometry questG = new com.jme3.scene.Geometry("QuestMesh", q);
                Material questMat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
                questMat.setTexture("ColorMap",assetManager.loadTexture("gui/HUD/exclamation.png"));
                questG.setMaterial(questMat);         
                questG.addControl(new BillboardControl());

		return questG;
	}

    @Override
	public void postQueue(RenderQueue rq) {
		// Do nothing
	}

    @Override
    public void postFrame(FrameBuffer fb) {
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void setProfiler(AppProfiler profiler) {
    }

	/**
	 * Needs rootNode from initializeScene. The old model is removed from whatever parent it has.
	 */
	public void setMap(Spatial model) {
		
		// Remove previous level
		if(this.model != null) {
                    this.model.removeFromParent();
		}

		// Add level to rootnode; a level without a radar model leaves the radar without a map
		if(model != null) {
                    rootNode.attachChild(model);
		}

		// Store Spatial
		this.model = model;
                
		// Update state
		rootNode.updateGeometricState();
	}
}
