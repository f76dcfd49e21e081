package dae.repest.player;

import com.jme3.animation.AnimChannel;
import com.jme3.animation.AnimControl;
import com.jme3.animation.AnimEventListener;
import com.jme3.animation.LoopMode;
import com.jme3.animation.SkeletonControl;
import com.jme3.asset.AssetManager;
import com.jme3.bullet.collision.shapes.CapsuleCollisionShape;
import com.jme3.bullet.control.CharacterControl;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.font.LineWrapMode;
import com.jme3.font.Rectangle;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.BillboardControl;
import com.jme3.scene.shape.Quad;
import com.jme3.texture.Texture;

import java.util.HashMap;

import zalrotix.RePest;

/**
 * A NPC that uses j3o models
 */
public class J3ONPC extends NPC implements Animatable, AnimEventListener {
	/**
	 * Shared by every J3ONPC and kept apart from the counter in NPC, so unnamed instances get
	 * "npc0", "npc1" and so on.
	 */
	private static int id = 0;
	/** Movement speed when walking */
	private float walkSpeed = 1.0f;
	/** Animation channel for that npc */
	private AnimChannel animationChannel;
	/** Map containing the available animations */
	private HashMap<String, String> animationMap = new HashMap<String, String>();
	/** The animated mesh */
	private Node animatedMesh;
	/** Start animation when activating an animation */
	private String startAnimation;

	private String activeAnimation;
	/** End animation is used to play a specific animation at the end of a time-limited animation */
	private String endAnimation;
	/** Flag for listening for the end of a time-limited animation */
	private boolean listenForEnd = false;
	/** Quest marker that shows an active quest when a NPC is on a quest point */
	private Spatial questMark;

	private boolean removeQuestMark;
	/** Material for the mood icon */
	private Material moodMaterial;

	private boolean isQuest = false;
	/** Flag for showing an emoticon for quests */
	private boolean pulsateEmoticon = false;
	/** Texture for the mood emoticon */
	private HashMap<String,Texture> moodTexture = new HashMap<String, Texture>();

	/** Node containing the text billboard */
	private Node textNode;
	/** Node containing the mood emoticon*/
	private Geometry moodNode;
	
	// Positions for text and emoticon relative to the NPC location
	private Vector3f textLocalTranslationUp = new Vector3f(-0.2f, 1.05f, 0);
	/**
	 * The sitting offsets sit 0.3 lower for the label and 0.45 lower for the mood icon than the
	 * standing ones.
	 */
	private Vector3f textLocalTranslationSitting = new Vector3f(-0.2f, 0.75f, 0);
	private Vector3f moodLocalTranslationUp = new Vector3f(-0.35f, 0.65f, 0);
	private Vector3f moodLocalTranslationSitting = new Vector3f(-0.35f, 0.2f, 0);

	/**
	 * Runs the no-argument NPC constructor, so the fields NPC sets up (mesh node, skeleton
	 * control, initial mood) stay unset and this class keeps its own mesh.
	 */
	public J3ONPC(Node animatedMesh, String actorName, String actorId) {
		attachChild(animatedMesh);
		if (actorName==null) {
			setActorName("npc" + id++);
		} else {
			setActorName(actorName);
		}
		setActorId(actorId);
		setUserData("walkSpeed",walkSpeed);
		setUserData("camOffset",new Vector3f(0, 1.0f, 0));
		animatedMesh.rotate(0, FastMath.PI, 0);
		// Capsule radius 0.3 plus a cylinder of 1 gives a height of 1.6, so -0.8 puts the model's
		// origin at the capsule's bottom.
		animatedMesh.setLocalTranslation(0, -0.8f, 0);
		animatedMesh.setLocalScale(0.9f);
		CapsuleCollisionShape npcShape = new CapsuleCollisionShape(0.3f, 1f,1);
		CharacterControl npcControl = new CharacterControl(npcShape, 0.4f);
		npcControl.setJumpSpeed(5f);
		npcControl.setFallSpeed(2f);
		npcControl.setGravity(4f);
		npcControl.setUseViewDirection(false);
		// Steps of up to 0.4 are climbed, and slopes up to 45 degrees are walkable.
		npcControl.setMaxSlope(FastMath.PI/4);
		addControl(npcControl);
		this.animatedMesh = animatedMesh;
		animatedMesh.setShadowMode(RenderQueue.ShadowMode.Cast);
	}

	@Override
	public void activateAnimation(String animation) {
		// Until createChannel has run, nothing plays. An unknown name keeps the current clip but
		// is still recorded as active.
		if (animationChannel!=null) {
			String animFile = animationMap.get(animation);
			activeAnimation = animation;
			if (animFile!=null) {
				// Loop mode is set before setAnim here, which is harmless because setAnim itself
				// resets the channel to looping.
				animationChannel.setLoopMode(LoopMode.Loop);
				animationChannel.setAnim(animFile, 1);
			}
			startAnimation = animation;
			listenForEnd = false;
		}
		// Placeholder end animation. Since listenForEnd is false, it is never played.
		endAnimation = "<empty>";
		// Sitting animations lower the label and icon so they stay just above the seated model.
		if (textNode!=null) {
			if ("eatsitting".equals(animation) || "sitidle".equals(animation)) {
				textNode.setLocalTranslation(textLocalTranslationSitting);
			} else {
				textNode.setLocalTranslation(textLocalTranslationUp);
			}
		}
		if (moodNode!=null) {
			if ("eatsitting".equals(animation) || "sitidle".equals(animation)) {
				moodNode.setLocalTranslation(moodLocalTranslationSitting);
			} else {
				moodNode.setLocalTranslation(moodLocalTranslationUp);
			}
		}
	}

	@Override
	public void activateAnimation(String animation, String nextAnimation,
			boolean bCompleteAnimation) {
		if (animationChannel!=null) {
			String animFile = animationMap.get(animation);
			activeAnimation = animation;
			startAnimation = animation;
			if (animFile!=null) {
				animationChannel.setAnim(animFile, 1);
				// The loop mode has to follow setAnim, because setAnim resets it to looping.
				if (bCompleteAnimation) {
					animationChannel.setLoopMode(LoopMode.Loop);
					listenForEnd = false;
				} else {
					animationChannel.setLoopMode(LoopMode.DontLoop);
					listenForEnd = true;
				}
			}
		}
		// nextAnimation may be an animationMap key or a clip name the AnimControl knows.
		endAnimation = nextAnimation;
	}

	@Override
	public String getActiveAnimation() {
		return activeAnimation;
	}

	/**
	 * Stores the available animations for the mesh.
	 * @param spatial a mesh containing an AnimControl and SkeletonControl
	 */
	private void initAnimation(Spatial spatial) {
		// Clip "walk_01" is stored under key "walk". Clips sharing a prefix overwrite each other,
		// and the last one iterated wins.
		AnimControl animControl = spatial.getControl(AnimControl.class);
		if (animControl!=null) {
			for (String anim : animControl.getAnimationNames()) {
				// convert animation name to start animation names
				int indexOf = anim.indexOf('_');
				if (indexOf > -1) {
					String start = anim.substring(0,indexOf);
					animationMap.put(start,anim);
				} else {
					animationMap.put(anim, anim);
				}
			}

			animationChannel = animControl.createChannel();
			SkeletonControl skeletonControl = spatial.getControl(SkeletonControl.class);
			// Hardware skinning is only requested on OpenGL 2 capable renderers.
			if (RePest.getInstance().isOpenGL2()) {
				skeletonControl.setHardwareSkinningPreferred(true);
			}
			animControl.addListener(this);
		}
	}

	/**
	 * Copy all master animations to the new j3o mesh, so that new copies of this mesh can use them.
	 * @param masterAnimControl shared animation controll
	 */
	public void copyAnimControl(AnimControl masterAnimControl) {
		AnimControl localAnimControl = animatedMesh.getControl(AnimControl.class);
		for (String name : masterAnimControl.getAnimationNames()) {

			localAnimControl.addAnim(masterAnimControl.getAnim(name));
		}
	}

	public void createChannel() {
		initAnimation(animatedMesh);
	}

	@Override
	public void attachGeometryToBone(Geometry geometry, String boneName, Vector3f translation, Quaternion rotation ) {
		SkeletonControl skeletonControl = animatedMesh.getControl(SkeletonControl.class);
		Node boneNode = skeletonControl.getAttachmentsNode(boneName);
		// Divides out the mesh scale (0.9 gives 1/0.9 ≈ 1.11) so the attached geometry keeps its
		// own size. The translation is still applied in scaled space.
		Vector3f scale = animatedMesh.getLocalScale();
		// reset scaling here from local scale
		geometry.setLocalScale(1/scale.x,1/scale.y,1/scale.z);

		geometry.setLocalTranslation(translation);
		geometry.setLocalRotation(rotation);
		boneNode.attachChild(geometry);
	}

	@Override
	public void detachGeometryFromBone(String boneName) {
		SkeletonControl skeletonControl = animatedMesh.getControl(SkeletonControl.class);
		Node boneNode = skeletonControl.getAttachmentsNode(boneName);
		// Removes everything attached to that bone, not just one geometry.
		boneNode.detachAllChildren();
	}

	// Methods for AnimEventListener
    /**
     * Called when the AnimControl has been changed currently in use.
     * isn't needed here.
     * @param channel animation channel
     * @param animName animation name
     */
	public void onAnimChange(AnimControl control, AnimChannel channel,
			String animName) {
	}

	/**
	 * Called when an anim cycle has been completed.
	 * If the current animation was started as non-cyclic animation (with a predefined end animation),
	 * this frame is used for switching to the end animation.
	 * @param control animation control
	 * @param channel animation channel
	 * @param animName animation name
	 */
	public void onAnimCycleDone(AnimControl control, AnimChannel channel,
			String animName) {
		// animName is the clip name, which the map holds under the start animation's key.
		if (listenForEnd && animName.equals(animationMap.get(startAnimation))) {
			String endFile = animationMap.get(endAnimation);
			channel.setAnim(endFile != null ? endFile : endAnimation,1);
		}
	}
	//--- End AnimEventListener

	@Override
	public void changeMaterial(String key, String value, Texture texture) {
		// getChild searches all descendants by name; value names the material parameter that
		// receives the texture.
		Spatial spatial = animatedMesh.getChild(key);
		if (spatial!=null) {
			// check if spatial is a geometry
			if (spatial instanceof Geometry) {
				((Geometry)spatial).getMaterial().setTexture(value, texture);
			}
		}   	
	}

    /**
     * Creates the label for the NPC.
     * @param assetManager the application assetmanager
     */
    @Override
    public void createBillboard(AssetManager assetManager) {
		BitmapFont font = assetManager.loadFont("gui/RePest_Actors_16.fnt");
		BitmapText guiText = new BitmapText(font);
		guiText.setSize(0.2f);
		guiText.setText(getActorName());
		guiText.setQueueBucket(RenderQueue.Bucket.Transparent);
		guiText.setColor(new ColorRGBA(251/255f, 130/255f,0.0f,1));
		// The box starts 0.2 left of half the line width and is twice as wide: for a line 1.0 wide
		// it spans -0.7 to 1.3.
		guiText.setBox(new Rectangle(-guiText.getLineWidth()/2f - 0.2f, 0f, guiText.getLineWidth()*2,
				guiText.getLineHeight()+0.1f));
		guiText.setAlignment(BitmapFont.Align.Left);
		guiText.setLineWrapMode(LineWrapMode.NoWrap);

		BillboardControl bControl =  new BillboardControl();
		bControl.setAlignment(BillboardControl.Alignment.Screen);
		textNode = new Node("Node for text");
		textNode.setLocalTranslation(textLocalTranslationUp);
		textNode.attachChild(guiText);
		guiText.addControl(bControl);

		attachChild(textNode);

		// load the quest marker
		questMark = assetManager.loadModel("Entities/M_QuestMark.j3o");
		questMark.setLocalScale(30.0f);
		questMark.setLocalTranslation(0, -0.8f, 0);
		// preload textures for emoticons
		Texture aggressive = assetManager.loadTexture("Tex/Mood/Mood_Agressive.dds");
		moodTexture.put("Aggressive", aggressive);
		Texture veryAggressive = assetManager.loadTexture("Tex/Mood/Mood_VeryAgressive.dds");
		moodTexture.put("VeryAggressive", veryAggressive);
		Texture angry = assetManager.loadTexture("Tex/Mood/Mood_Angry.dds");
		moodTexture.put("Angry", angry);
		Texture happy = assetManager.loadTexture("Tex/Mood/Mood_Happy.dds");
		moodTexture.put("Happy", happy);
		Texture neutral = assetManager.loadTexture("Tex/Mood/Mood_Neutral.dds");
		moodTexture.put("Neutral", neutral);
		Texture sad = assetManager.loadTexture("Tex/Mood/Mood_Sad.dds");
		moodTexture.put("Sad", sad);
		Texture mocking = assetManager.loadTexture("Tex/Mood/Mood_Mocking.dds");
		moodTexture.put("Mocking", mocking);		
		Texture bored = assetManager.loadTexture("Tex/Mood/Mood_Bored.dds");
		moodTexture.put("Bored", bored);		
		Texture crying = assetManager.loadTexture("Tex/Mood/Mood_Crying.dds");
		moodTexture.put("Crying", crying);		
		Texture bitsad = assetManager.loadTexture("Tex/Mood/Mood_Bitsad.dds");
		moodTexture.put("Bitsad", bitsad);		
		moodNode = new Geometry();
		moodNode.setMesh(new Quad(0.25f, 0.25f, false));

		moodMaterial = new Material(assetManager,"Common/MatDefs/Misc/Unshaded.j3md");
		moodMaterial.setTexture("ColorMap", happy);
		moodMaterial.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
		moodNode.setMaterial(moodMaterial);
		moodNode.setQueueBucket(RenderQueue.Bucket.Transparent);
		Node moodRootNode = new Node();
		BillboardControl bControl2 =  new BillboardControl();
		bControl2.setAlignment(BillboardControl.Alignment.Screen);
		moodRootNode.addControl(bControl2);
		moodRootNode.attachChild(moodNode);
		moodNode.setLocalTranslation(moodLocalTranslationUp);

		attachChild(moodRootNode);
	}

	/**
	 * Before createBillboard the texture map is empty, so every mood is only logged.
	 */
	private void setMood(String mood) {
		Texture texture = moodTexture.get(mood);
		if (texture!=null) {
			moodMaterial.setTexture("ColorMap", texture);
		} else {
			System.out.println("Could not set mood value : " + mood);
		}
	}

	@Override
	public final void setState(String prop, String value) {
		super.setState(prop, value);
		if ("Mood".equals(prop)) setMood(value); 
	}

	// Begin NPC quest capacities

	@Override
	public void setInQuest(boolean value) {
		// Only a change attaches or removes the marker, so repeated calls never attach it twice.
		if (inQuest!=value) {
			inQuest = value;
			if (inQuest) {
				attachChild(questMark);
			} else {
				questMark.removeFromParent();
			}
		}
	}	
}
