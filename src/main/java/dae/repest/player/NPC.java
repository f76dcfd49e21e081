package dae.repest.player;

import com.jme3.animation.SkeletonControl;
import com.jme3.asset.AssetManager;
import com.jme3.bullet.collision.shapes.CapsuleCollisionShape;
import com.jme3.bullet.control.CharacterControl;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.font.LineWrapMode;
import com.jme3.font.Rectangle;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Matrix3f;
import com.jme3.math.Matrix4f;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.BillboardControl;
import com.jme3.texture.Texture;

import dae.animation.custom.AnimationSet;
import dae.animation.custom.DAESkeletonControl;
import dae.repest.level.event.CharacterPath;
import dae.repest.level.event.PathSegment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents an NPC (Non-Playing Character) instance.
 * <p>
 * NPCs can walk on character paths.
 * @see dae.repest.level.event.CharacterPath
 */
public class NPC extends Node implements Animatable {
	/**
	 * Null when the mesh has no DAESkeletonControl. Animation calls then do nothing, but path
	 * walking, which reads getActiveAnimation, needs it.
	 */
	private DAESkeletonControl skeletonControl;
	/** Name of Actor */
	private String actorName = null;
    /** ID of Actor for scripting functions, etc. */
    private String actorId = null;
	/** Counter for unnamed NPC's */
	private static int id = 1;
	/** Current character path if any */
	private CharacterPath path;
	/** Currently active path segment */
	private PathSegment currentSegment;
	/** t value for the current PathSegment */
	private float pathT = 0.0f;
	/** Movement speed when walking */
	private float walkSpeed = 1.0f;
	/** Spatial for synching the location and orientation */
	private Spatial syncNode;
	/** Flag for syncing local and global transform */
	private boolean synced;
	/** Current state - a user value */
	private String state;
	/** Node that contains the mesh */
	private Node meshNode;
	/** List of objects attached to the hand of the NPC */
	private ArrayList<BoneFollower> boneFollowers = new ArrayList<BoneFollower>();
	/** Map containing states like isEnabled, Mood */
	private HashMap<String, String> npcStates = new HashMap<String,String>();
	/** Flag if a npc is in some quest */
	protected boolean inQuest;
	/** Quest marker, loaded by createBillboard */
	private Spatial questMark;
	
	private float timer;
    private boolean bNPCglow = false;
    Material glow_mat;
    
    
	public NPC() {
    }
    /**
     * Creates a new NPC.
     * @param meshNode the mesh with control
     * @param actorName Name of NPC
     * @param actorId ID of NPC
     */
    public NPC(Node meshNode, String actorName, String actorId) {
    	this.meshNode = meshNode;
    	attachChild(meshNode);
    	skeletonControl = meshNode.getControl(DAESkeletonControl.class);
    	if (actorName==null) {
    		this.actorName = "npc" + id++;
    	} else {
    		this.actorName = actorName;
    	}
        this.actorId = actorId;
    	setUserData("walkSpeed",walkSpeed);
    	setUserData("camOffset",new Vector3f(0, 1.0f, 0));
    	
    	// Capsule total height is 1.6 (radius 0.3 twice plus 1), so the mesh origin lies 0.1 above
    	// the capsule bottom.
    	meshNode.setLocalTranslation(0, -0.7f, 0);
    	meshNode.setLocalScale(0.8f);
		CapsuleCollisionShape npcShape = new CapsuleCollisionShape(0.3f, 1f,1);
		CharacterControl npcControl = new CharacterControl(npcShape, 0.4f);
		npcControl.setJumpSpeed(5f);
		npcControl.setFallSpeed(2f);
		npcControl.setGravity(4f);
		npcControl.setUseViewDirection(false);
		npcControl.setMaxSlope(FastMath.PI/4);
		addControl(npcControl);
		setState("Mood", "Neutral");

    }

    public String getId() {
        return actorId;
    }
    public void setActorId(String actorId) {
        this.actorId = actorId;
    }

	public String getActorName() {
		return actorName;
	}
	public void setActorName(String actorName) {
		this.actorName = actorName;
	}
	public void setAnimationSet(AnimationSet set) {
		if (skeletonControl!=null) {
			skeletonControl.addAnimationSet(set);
			skeletonControl.activateAnimation("idle1");
		}
	}
	@Override
    public void activateAnimation(String anim) {
    	if (skeletonControl!=null) {
    		skeletonControl.activateAnimation(anim);
    	}
    }
    @Override
    public void activateAnimation(String anim, String endAnim, boolean bLoop) {
    	if (skeletonControl!=null) {
    		skeletonControl.activateAnimation(anim,endAnim);
    	}
    }

    /**
     * Creates a label for the NPC.
     * @param assetManager the application assetmanager
     */
    public void createBillboard(AssetManager assetManager) {
		BitmapFont font = assetManager.loadFont("gui/RePest_Actors_16.fnt");
		BitmapText text = new BitmapText(font);
		text.setSize(0.2f);
		text.setText(getActorName());
		text.setQueueBucket(RenderQueue.Bucket.Transparent);
		text.setColor(new ColorRGBA(251/255f, 130/255f, 0.0f, 1));
		text.setBox(new Rectangle(-text.getLineWidth()/2f - 0.2f, 0f, text.getLineWidth()*2,
				text.getLineHeight()+0.1f));
		text.setLineWrapMode(LineWrapMode.NoWrap);
		BillboardControl control = new BillboardControl();
		control.setAlignment(BillboardControl.Alignment.Screen);
		text.addControl(control);
		Node textNode = new Node("Node for text");
		textNode.setLocalTranslation(0, 1.2f, 0);
		textNode.attachChild(text);
		attachChild(textNode);
		questMark = assetManager.loadModel("Entities/M_QuestMark.j3o");
		questMark.setLocalTranslation(0, -0.8f, 0);
    }
    
    void ToggleNPCglow(boolean toggle)
    {
         bNPCglow = toggle;
         if (!bNPCglow) setGlowNPCchildren(this, 0.0f);
    }

    /**
     * getChildren only returns direct children, so nested nodes are handled by recursion.
     */
    void setGlowNPCchildren(Node npc_node, float set_amount)
    {
          // getChildren only returns the first hierarchical level, deeper levels are handled by recursion
          for(int i=0; i<npc_node.getChildren().size(); i++)
          {
              Spatial spat = npc_node.getChildren().get(i);
              if (spat instanceof Geometry)
              {
                        glow_mat = ((Geometry)spat).getMaterial();
                        if (glow_mat!=null) glow_mat.setColor("GlowColor", new ColorRGBA(set_amount, set_amount, set_amount, 1) );
              } else if (spat instanceof Node)
              {
                   setGlowNPCchildren((Node)spat, set_amount);
              }
          }
    }
    
    void SetNPCglow(float tpf)
    {
         timer += tpf;
         // sin(timer*2) repeats every π seconds, about 3.14 s.
         float glow_speed = (float)Math.sin(timer*2.0f);  // the larger multiplier the faster the glowing cycles
         // (s+1)*0.5 maps sin to [0,1], /2.5 to [0,0.4] and +0.5 to [0.5,0.9]; at timer 0 the
         // result is 0.7.
         float glow_amount = ((glow_speed+1.0f)*0.5f)/2.5f + 0.5f;  // range [0.5f .. 0.9f]
         
         setGlowNPCchildren(this, glow_amount);
    }
    
	@Override
	public void setLocation(Vector3f newLocation) {
		// An enabled CharacterControl moves the node to the physics location every frame. When it
		// is disabled, the node has to be moved directly. Both this and getLocation require a
		// CharacterControl.
		CharacterControl characterControl = getControl(CharacterControl.class);
		characterControl.setPhysicsLocation(newLocation);
		if (!characterControl.isEnabled()) {
			setLocalTranslation(newLocation);
		}
	}

	@Override
	public Vector3f getLocation() {
		return getControl(CharacterControl.class).getPhysicsLocation();
	}

	// Properties for user state

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	// Private fields for forward direction
	private Vector3f origin = Vector3f.ZERO;
	private Vector3f worldOrigin = new Vector3f();
	private Vector3f worldPoint = new Vector3f();

	@Override
    public Vector3f getForwardDirection() {
    	// return (0,0,-1) in world space
    	Vector3f result = new Vector3f(0,0,-1);

    	localVectorToWorld(result, result);
    	
    	return result;
    }

	// Convenience methods for converting and mapping points between local and world space
    
    public void localVectorToWorld(Vector3f in, Vector3f result) {
        origin.set(0,0,0);
        localToWorld(origin, worldOrigin);
        localToWorld(in, worldPoint);

        // now perform subtraction of world points = vector
        result.set(worldPoint.x-worldOrigin.x,worldPoint.y-worldOrigin.y,worldPoint.z-worldOrigin.z);
        result.normalizeLocal();
    }

    @Override
	public void setCharacterPath(CharacterPath path) {
    	this.path = path;
    	pathT = 0.0f;
    	currentSegment = null;
    }

    @Override
	public float getLocationOnCharacterPath() {
    	return pathT;
    }

    public String getActiveAnimation() {
    	return skeletonControl.getActiveAnimation();
    }

    private Vector3f splineStore = new Vector3f();
	private Vector3f tangentStore = new Vector3f();

	@Override
    public void updateLogicalState(float tpf) {
    	super.updateLogicalState(tpf);
    	
        if(bNPCglow) SetNPCglow(tpf);
         
    	if (path!=null) {
			float actualWalkSpeed = walkSpeed;
	        if (getActiveAnimation().startsWith("run")) actualWalkSpeed = walkSpeed*3f;
        
			// Caps the step at 100 seconds of frame time.
			if (tpf>100) tpf = 100;
			if (currentSegment==null) {
				currentSegment = path.getCurrentSegment(this);
			}
			pathT = currentSegment.getSegment(pathT,actualWalkSpeed*tpf);
			currentSegment.interpolate(pathT,splineStore);
			// Only x and z follow the spline; the current height is kept so physics still governs
			// vertical position.
			splineStore.y = getWorldTranslation().y;
			setLocation(splineStore);
			tangentStore.set(getForwardDirection());
			currentSegment.getTangent(pathT,tangentStore);
			// Turns the tangent into a yaw about Y from forward (0,0,-1). Tangent (0,0,-1) gives
			// 0, and tangent (1,0,0) gives -π/2.
			float angleY = -FastMath.HALF_PI - FastMath.atan2(tangentStore.z,tangentStore.x);
			rotateY(angleY);
			
			// Checked every frame, so the control is re-enabled as soon as a segment is not the
			// flagged last one.
			if (path.isLastSegment() && path.isDisableCCForEndPoint()) {
				disableCharacterControl();
			} else {
				enableCharacterControl();				
			}
			// The new segment starts at t=0, and any overshoot past 1 is dropped.
			if (pathT>=1.0f) {
                // next segment
				if (path.nextSegment()) {
					currentSegment = path.getCurrentSegment(this);
					pathT = 0.0f;
				} else {
					// activate last animation
					activateAnimation(path.getEndAnimation());
					path = null;
					pathT = 0;
					currentSegment = null;
				}
			}
    	}	
    	if (syncNode!=null) {
	   		// The world transform is copied once; synced stays true, so later updates no longer
	   		// follow the sync node.
	   		if (!synced) {
	   			setLocalTransform(syncNode.getWorldTransform());
	   			synced=true;
	   		}
    	}
    	for (BoneFollower follower : boneFollowers) {
        	String boneName = follower.getBoneName();
        	// The follower's offset is applied after the bone's current transform, and the result
        	// becomes the geometry's local transform.
        	Matrix4f boneTransform = skeletonControl.getSkeleton().getCurrentTransform(boneName)
        			.mult(follower.getTransformation());
    		follower.getGeometry().setLocalRotation(boneTransform.toRotationMatrix());
    		follower.getGeometry().setLocalTranslation(boneTransform.toTranslationVector());
    	}
    }
    @Override
    public boolean isOnPath() {
    	return path!=null;
    }

    
    private Matrix3f rotation = new Matrix3f();
	@Override
	public void rotateY(float angle) {
		// Replaces the whole local rotation rather than adding to it.
		rotation.fromAngleAxis(angle,Vector3f.UNIT_Y);
		setLocalRotation(rotation);
	}

    @Override
	public void unlockMovement() {
	}
    @Override
    public void lockMovement() {
    }
    
    public void setSyncNode(Spatial syncNode) {
    	this.syncNode = syncNode;
    }

    /**
     * Sets a state value.
     * @param state the name of the state to set, or null
     * @param value the value to set
     */
    public void setState(String state, String value) {
    	npcStates.put(state, value);
    }
    
    public String getState(String state) {
    	return npcStates.get(state);
    }
    
    @Override
    public boolean isInState(String state) {
    	String stateValue = npcStates.get(state);
    	// Missing states and any value other than "true" (case-insensitive) count as false.
    	return (stateValue!=null ? Boolean.parseBoolean(stateValue) : false);
    }

    @Override
    public void disableCharacterControl() {
		CharacterControl characterControl = getControl(CharacterControl.class);
		if (characterControl!=null) {
			characterControl.setEnabled(false);
		}
    }
    @Override
    public void enableCharacterControl() {
		CharacterControl characterControl = getControl(CharacterControl.class);
		if (characterControl!=null) {
			characterControl.setEnabled(true);
		}
    }

    /** Attaches a mesh to the hand of the NPC
     * @param geometry the geometry to attach
     * @param boneName name of the bone to attach to
     * @param translation translation to apply
     * @param rotation rotation to apply
     */
    public void attachGeometryToBone(Geometry geometry, String boneName, Vector3f translation, Quaternion rotation ) {
    	SkeletonControl skeletonControl = meshNode.getControl(SkeletonControl.class);
    	Node boneNode = skeletonControl.getAttachmentsNode(boneName);
    	// Unlike J3ONPC, no inverse scale is applied, so the geometry shows at the mesh scale of
    	// 0.8.

    	geometry.setLocalTranslation(translation);
    	
    	geometry.setLocalRotation(rotation);
    	
    	boneNode.attachChild(geometry);
    }
    /** Detaches a mesh from the hand of the NPC
     * @param boneName name of the bone
     */
    public void detachGeometryFromBone(String boneName) {
    	SkeletonControl skeletonControl = meshNode.getControl(SkeletonControl.class);
    	Node boneNode = skeletonControl.getAttachmentsNode(boneName);
    	// Removes everything attached to that bone, not just one geometry.
    	boneNode.detachAllChildren();
    }

	public boolean isInQuest() {
		return inQuest;
	}

	public void setInQuest(boolean value) {
		inQuest = value;
		if (questMark != null) {
			if (inQuest) {
				attachChild(questMark);
			} else {
				questMark.removeFromParent();
			}
		}
	}

	public void changeMaterial(String key, String value, Texture texture) {
		Spatial spatial = meshNode.getChild(key);
		if (spatial instanceof Geometry) {
			((Geometry) spatial).getMaterial().setTexture(value, texture);
		}
	}

}
