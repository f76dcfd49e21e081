package dae.repest.player;

import com.jme3.animation.AnimChannel;
import com.jme3.animation.AnimControl;
import com.jme3.animation.Bone;
import com.jme3.animation.SkeletonControl;
import com.jme3.asset.AssetManager;
import com.jme3.bullet.control.BetterCharacterControl;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.font.LineWrapMode;
import com.jme3.font.Rectangle;
import com.jme3.input.InputManager;
import com.jme3.input.RawInputListener;
import com.jme3.input.controls.AnalogListener;
import com.jme3.input.event.JoyAxisEvent;
import com.jme3.input.event.JoyButtonEvent;
import com.jme3.input.event.KeyInputEvent;
import com.jme3.input.event.MouseButtonEvent;
import com.jme3.input.event.MouseMotionEvent;
import com.jme3.input.event.TouchEvent;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.BillboardControl;
import com.jme3.scene.control.Control;
import com.jme3.texture.Texture;

import dae.repest.level.CameraEntity;
import dae.repest.level.Level;
import dae.repest.level.event.CharacterPath;
import dae.repest.level.event.PathSegment;
import dae.repest.trail.DAETrail;

import java.util.ArrayList;
import java.util.HashMap;

import zalrotix.RePest;

/**
 * Representation of the player inside the game.
 */
public class Player extends Node implements AnalogListener, RawInputListener, Animatable {
    //Models

    private Spatial male;
    private Spatial female;
    private Spatial currentChildNode;
    private String playerName;
    private static Player instance;
    //All clothing for a male
    private HashMap<String, Texture> maleClothing = new HashMap<String, Texture>();
    //All clothing for a female
    private HashMap<String, Texture> femaleClothing = new HashMap<String, Texture>();
    //Where should the camera be looking at relative from the player's position
    private Vector3f lookAtOffset;
    //Position of the camera if watching from the front
    private Vector3f camInFrontPosition;
    private Vector3f camBehindPosition;
    //Is the camera watching from the front?
    private boolean viewFront = true;
    private boolean active = false;
    //Offset needed to position the physics object correctly
    private Node physicsOffset;
    //Is the control over the player locked?
    private boolean controlLocked = true;
    //Path the player is currently walking along, if any
    private CharacterPath path;
    //Current segment of the path
    private PathSegment currentSegment;
    //Progress of the walking along the path
    private float pathProgress = 0;
    //Backup var for knowing if the player has been male or female
    private boolean isMale = true;
    //All items in the player's inventory
    private Inventory inventory = new Inventory();
    //All steps taken in the story
    private HashMap<String, String> npcStates = new HashMap<>();
    private Level currentLevel;
    private DAECharacterControl control;
    //Male animations
    private ArrayList<Spatial> maleAnimations;
    //Male animation channel
    private AnimChannel maleAnimationChannel;
    //All female animations
    private ArrayList<Spatial> femaleAnimations;
    //Female animation channel
    private AnimChannel femaleAnimationChannel;
    //All possible extra items the player can buy
    private AccesoryCollection accesoireCollection;
    /**
     * Starts at 5; reset sets it to 0.
     */
    private int nrOfCoins = 5;
    private CameraEntity followCam;
    private DAETrail guideTrail;
    private HashMap<String, Integer> scores = new HashMap<String, Integer>();
    private boolean walking = false;
    /**
     * Reused for each getCamPosition result in front view.
     */
    Vector3f camWorldPosition = new Vector3f();
    private float speed = 1.2f;
    private Vector3f forwardDir = new Vector3f(0, 0, -1);
    private long lastInput;
    private Vector3f origin = Vector3f.ZERO;
    private Vector3f originWorld = new Vector3f();
    private Vector3f pointWorld = new Vector3f();
    //Storage vector for segment's position;
    private Vector3f splineStore = new Vector3f();
    //Storage vector for segment's direction;
    private Vector3f tangentStore = new Vector3f();
    /**
     * Empty so that the first activateAnimation call always plays.
     */
    private String currentAnimation = "";
    private Quaternion rotation = new Quaternion();
    private Vector3f fDir = new Vector3f();
    private float currentYRotation;

    /**
     * Construct a new instance of the Player object.
     *
     * @param male Spatial that's visible if the player is humanoid male
     * @param female Spatial that's visible if the player is humanoid female
     * @param manager Reference to the InputManager.
     *
     */
    public Player(Spatial male, Spatial female, InputManager manager) {
        this.male = male;
        this.female = female;
        // Only the male model starts attached; setFemale swaps the models under physicsOffset.
        currentChildNode = male;
        // The most recently constructed Player is what getInstance returns.
        instance = this;
        //Make sure the physics are based on the correct position
        physicsOffset = new Node();
        attachChild(physicsOffset);
        male.setLocalScale(1f);
        // The female model is drawn 1.4 times larger than the male one.
        female.setLocalScale(1.4f);
        physicsOffset.attachChild(male);
        lookAtOffset = new Vector3f(0, 2, 0);
        camInFrontPosition = new Vector3f(0, 2, -1);
        camBehindPosition = new Vector3f(0, 0.7f, 1.2f);
        initKeys(manager);
        //Use this info for the third person camera
        setUserData("camOffset", lookAtOffset);
        setUserData("camPos", camBehindPosition);
        // Stores the boxed speed as it is now; a later change to speed is not seen here.
        setUserData("walkSpeed", speed);
        //Physics Control
        createCharacterControl();
    }

    /**
     * Reset all player info.
     */
    public void reset() {
        nrOfCoins = 0;
        npcStates.clear();
        inventory.clear();
        scores.clear();
    }

    /**
     * Represent the player as a 2d billboard.
     *
     * @param manager The asset manager used to load the gui font.
     */
    public void createBillboard(AssetManager manager) {
        BitmapFont font = manager.loadFont("gui/RePest_Actors_16.fnt");
        BitmapText text = new BitmapText(font);
        text.setSize(.25f);
        text.setText("Player");
        text.setQueueBucket(RenderQueue.Bucket.Transparent);
        text.setColor(ColorRGBA.Orange);
        // The box starts half a line width, plus .2, left of the anchor, so the left-aligned label
        // sits around the node's centre; NoWrap keeps it on one line.
        text.setBox(new Rectangle(-text.getLineWidth() / 2 - .2f, 0, text.getLineWidth() * 2, text.getLineHeight() + .1f));
        text.setAlignment(BitmapFont.Align.Left);
        text.setLineWrapMode(LineWrapMode.NoWrap);
        Vector3f location = new Vector3f(0, 1.2f, 0);
        BillboardControl control = new BillboardControl();
        control.setAlignment(BillboardControl.Alignment.Screen);
        Node node = new Node("Node for text");
        node.setLocalTranslation(location);
        node.attachChild(text);
        // Screen alignment keeps the label facing the viewer; the parent node lifts it 1.2 above
        // the player.
        text.addControl(control);
        attachChild(node);
    }

    private void createCharacterControl() {
        control = new DAECharacterControl(.21f, 1.4f, 10f);
        addControl(control);
    }

    /**
     * Get the object that offset the physics from showing the player in the
     * correct position
     *
     * @return Reference to physics offset Node.
     */
    public Node getPhysicsOffset() {
        return physicsOffset;
    }

    /**
     * Set the trail that reveals the player the way to the quest item.
     *
     * @param guideTrail Reference to the DAETrail object that guides the player
     * to the quest item.
     */
    public void setTrail(DAETrail guideTrail) {
        this.guideTrail = guideTrail;
    }

    /**
     * Disable all player control
     */
    public void disable() {
        active = false;
        // The walk direction is cleared before the toggle, so no old movement carries over when
        // the control is turned on again.
        control.setWalkDirection(new Vector3f(0, 0, 0));
        control.setEnabled(false);
    }

    /**
     * Enable all player control
     */
    public void enable() {
        active = true;
        control.setWalkDirection(new Vector3f(0, 0, 0));
        control.setEnabled(true);
    }

    /**
     * Turn the player towards the given camera.
     *
     * @param camera Reference to the current active camera entity.
     */
    public void faceCamera(CameraEntity camera) {
        // The flattened direction to the camera becomes the absolute heading rotateY expects, with
        // the same conversion as for free walking.
        Vector3f direction = camera.getTranslation().subtract(getLocalTranslation());
        direction.normalizeLocal();
        direction.y = 0;
        rotateY(FastMath.HALF_PI - FastMath.atan2(direction.z, direction.x));
    }

    /**
     * Set the reference to the current active level.
     *
     * @param currentLevel The level the player is in
     */
    public void setCurrentLevel(Level currentLevel) {
        this.currentLevel = currentLevel;
        followCam = this.currentLevel.getCurrentCamera();
        // setTrail must be called first; guideTrail is used here.
        guideTrail.SetLevel(currentLevel);
    }

    private void initKeys(InputManager manager) {
    }

    /**
     * Make sure the player can control all walking behaviour.
     */
    public void setActive() {
        active = true;
    }

    /**
     * The position in the character's local space where the camera should
     * look-at.
     *
     * @return The lookat point in local space.
     */
    public Vector3f getLookAtOffset() {
        return lookAtOffset;
    }

    /**
     * Get the current position of the active camera from the player's
     * perspective.
     *
     * @return The position of the camera.
     */
    public Vector3f getCamPosition() {
        // In front view the offset follows the model's rotation. Behind the model it is added
        // along world axes. In front view the returned vector is the reused field, so copy it
        // before keeping it.
        if (viewFront) {
            physicsOffset.localToWorld(camInFrontPosition, camWorldPosition);
        } else {
            //ToDo: Change orientation
            camWorldPosition = physicsOffset.getWorldTranslation().add(camBehindPosition);
        }
        return camWorldPosition;
    }

    /**
     * Look at the front of the player's model.
     */
    public void setViewFront() {
        viewFront = true;
    }

    /**
     * Look at the back of the player's model.
     */
    public void setViewBack() {
        viewFront = false;
    }

    /**
     * Add a male clothing that the player has access to.
     *
     * @param clothingName The name of the clothing.
     * @param texture Reference to the texture that should be applied to the
     * player.
     */
    public void addMaleClothing(String clothingName, Texture texture) {
        maleClothing.put(clothingName, texture);
    }

    /**
     * Add a female clothing that the player has access to.
     *
     * @param clothingName The name of the clothing.
     * @param texture Reference to the texture that should be applied to the
     * player.
     */
    public void addFemaleClothing(String clothingName, Texture texture) {
        femaleClothing.put(clothingName, texture);
    }

    /**
     * Get the value representing a male player.
     *
     * @return True if the player is male
     */
    public boolean isMale() {
        return isMale;
    }

    /**
     * Get the value representing a female player.
     *
     * @return True if the player is female
     */
    public boolean isFemale() {
        return !isMale;
    }

    /**
     * Retrieve the reference to the one and only player.
     *
     * @return Reference to the Player object
     */
    public static Player getInstance() {
        return instance;
    }

    /**
     * Set the player's name.
     *
     * @param playerName New name of the player
     */
    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    /**
     * Get the current name of the player.
     *
     * @return Player's name
     */
    public String getPlayerName() {
        return playerName;
    }

    /**
     * Make the player male.
     */
    public void setMale() {
        isMale = true;
        female.removeFromParent();
        physicsOffset.attachChild(male);
        currentChildNode = male;
        // Cleared so that "idle1" is not skipped by the name check in activateAnimation.
        currentAnimation = "";
        activateAnimation("idle1");
    }

    /**
     * Create a new male player from the given model.
     *
     * @param maleModel The model that will represent the player
     */
    public void setMale(Spatial maleModel) {
        isMale = true;
        // A clone is attached so the given model is not taken from its current parent.
        Spatial clone = maleModel.clone();
        female.removeFromParent();
        male.removeFromParent();
        physicsOffset.attachChild(clone);
        currentChildNode = clone;
        male = clone;
        // The clone is turned half a turn around Y.
        male.rotate(0, FastMath.PI, 0);
        //Retarget all animations to the new model's skeleton
        for (Spatial model : maleAnimations) {
            copyAnimControl(male, model.getControl(AnimControl.class));
        }
        // Created after the animations are copied, so the channel sees them.
        maleAnimationChannel = initAnimation(male);
        if (RePest.getInstance().isOpenGL2()) {
            male.getControl(SkeletonControl.class).setHardwareSkinningPreferred(true);
            male.getControl(AnimControl.class).getSkeleton().resetAndUpdate();
        }
        // Cleared so that "idle1" is not skipped by the name check in activateAnimation.
        currentAnimation = "";
        activateAnimation("idle1");
    }

    /**
     * Clone the animation of the given animation to the given spatial.
     *
     * @param child The spatial that will get the animation control
     * @param source The source object that contains all animations that need
     * cloning
     */
    public void copyAnimControl(Spatial child, AnimControl source) {
        AnimControl animControl = child.getControl(AnimControl.class);
        for (String animationName : source.getAnimationNames()) {
            // Animations are added by name; a name that is already present is replaced.
            animControl.addAnim(source.getAnim(animationName));
        }
    }

    /**
     * Initialize the default values for an animation to work.
     *
     * @param model The model with an AnimControl on it
     * @return The created animation channel
     */
    private AnimChannel initAnimation(Spatial model) {
        AnimControl control = model.getControl(AnimControl.class);
        if (control != null) {
            // A single existing channel is reused; with none or several, a new channel is created.
            if (control.getNumChannels() == 1) {
                return control.getChannel(0);
            } else {
                return control.createChannel();
            }
        } else {
            return null;
        }
    }

    /**
     * Make the player female. Use the female clone as the central model.
     */
    public void setFemale() {
        isMale = false;
        male.removeFromParent();
        physicsOffset.attachChild(female);
        currentChildNode = female;
        // Cleared so that "idle1" is not skipped by the name check in activateAnimation.
        currentAnimation = "";
        activateAnimation("idle1");
    }

    /**
     * Create a new female player from the given model.
     *
     * @param femaleModel The model that will represent the player
     */
    public void setFemale(Spatial femaleModel) {
        isMale = false;
        Spatial clone = femaleModel.clone();
        female.removeFromParent();
        male.removeFromParent();
        physicsOffset.attachChild(clone);
        currentChildNode = clone;
        female = clone;
        female.rotate(0, FastMath.PI, 0);
        //Retarget all animations to the new model's skeleton
        for (Spatial model : femaleAnimations) {
            copyAnimControl(female, model.getControl(AnimControl.class));
        }
        femaleAnimationChannel = initAnimation(female);
        if (RePest.getInstance().isOpenGL2()) {
            female.getControl(SkeletonControl.class).setHardwareSkinningPreferred(true);
            female.getControl(AnimControl.class).getSkeleton().resetAndUpdate();
        }
        currentAnimation = "";
        activateAnimation("idle1");
    }

    public void onAnalog(String name, float value, float tpf) {
    }

    /**
     * Helper function that will transform a direction of the player's local
     * space to a normalized direction in world space.
     *
     * @param localVector Direction in local space
     * @param worldVector Receives the direction in world space
     */
    public void localVectorToWorld(Vector3f localVector, Vector3f worldVector) {
        // Subtracting the transformed origin removes translation, and normalizing removes scale,
        // so only rotation stays. Example: physicsOffset at (5,0,0) without rotation maps (0,0,-1)
        // to (5,0,-1), and minus (5,0,0) gives (0,0,-1).
        origin.set(0, 0, 0);
        physicsOffset.localToWorld(origin, originWorld);
        physicsOffset.localToWorld(localVector, pointWorld);
        // worldVector may be the same object as localVector, as in getForwardDirection; this is
        // fine because localVector has already been read at this point.
        worldVector.set(pointWorld.x - originWorld.x, pointWorld.y - originWorld.y, pointWorld.z - originWorld.z);
        worldVector.normalizeLocal();
    }

    /**
     * Transform a point from local space to world space.
     *
     * @param localPoint Point in local space
     * @param result Point that gets set to world space position
     * @return The result Vector3f
     */
    public Vector3f localToWorld(Vector3f localPoint, Vector3f result) {
        return physicsOffset.localToWorld(localPoint, result);
    }

    /**
     * Move the player to the given location.
     *
     * @param location Position in world space where the player should move to
     */
    public void setLocation(Vector3f location) {
        //Move using physics
        if (control != null) {
            // The walk direction is cleared so the player does not keep walking after the warp.
            control.setWalkDirection(new Vector3f(0, 0, 0));
            control.warp(location);
        }
        // Updates world transforms right away, so getLocation is current before the next frame.
        updateGeometricState();
    }

    /**
     * Get the player's position in world space.
     *
     * @return The player's position
     */
    public Vector3f getLocation() {
        return getWorldTranslation();
    }

    /**
     * Set a path the player can follow.
     *
     * @param path The path for the player to walk on
     */
    public void setCharacterPath(CharacterPath path) {
        this.path = path;
        // Progress and segment are reset; a null path leaves the walk direction as it is.
        pathProgress = 0;
        currentSegment = null;
        if (path != null) {
            control.setWalkDirection(new Vector3f(0, 0, 0));
        }
    }

    /**
     * Get the current progress of the walk along the path.
     *
     * @return The current progress of the walk along the path
     */
    public float getLocationOnCharacterPath() {
        return pathProgress;
    }

    public void updateLogicalState(float tpf) {
        if (!controlLocked) {
            if (active) {
                if (InputHandler.GetKeyDown("hint")) {
                    NPC questNPC = currentLevel.getQuestNPC();
                    if (questNPC != null) {
                        guideTrail.Fire(this, getWorldTranslation(), questNPC.getWorldTranslation());
                    }
                }
                walking = false;
                Vector3f moveDir = new Vector3f(0, 0, 0);
                if (followCam != null) {
                    // Uses the camera's forward for movement. Without a camera this frame keeps
                    // the previous forwardDir and only looks the camera up for the next frame.
                    forwardDir = followCam.getForward();
                } else {
                    followCam = currentLevel.getCurrentCamera();
                }

                int sprinting = 0;
                int backWalking = 0;

                if (InputHandler.GetKey("sprint")) {
                    sprinting = 1;
                }

                if (InputHandler.GetKey("right")) {
                    // rotateY takes an absolute angle, so the change is added to the stored
                    // heading. PI * .5 per second is a quarter turn per second. If a move key is
                    // also held, the heading set further down in this frame replaces this one.
                    rotateY(currentYRotation - FastMath.PI * tpf * .5f);
                }

                if (InputHandler.GetKey("left")) {
                    rotateY(currentYRotation + FastMath.PI * tpf * .5f);
                }

                if (InputHandler.GetKey("up")) {
                    moveDir.set(forwardDir);
                }

                if (InputHandler.GetKey("down")) {
                    backWalking = 1;
                    moveDir.set(forwardDir.mult(-1));
                }

                // Flattens the camera direction so its pitch does not tilt the walk. If the camera
                // looks straight down, the result has length zero and is left unnormalized.
                moveDir.y = 0;

                if (moveDir.lengthSquared() > 0) {
                    moveDir = moveDir.normalize();
                }

                // After normalizing, the length is either 0 or 1, so this only tells a key press
                // apart from no input.
                if (moveDir.lengthSquared() > .1f) {
                    walking = true;
                    if (sprinting != 0) {
                        activateAnimation("run");
                    } else {
                        activateAnimation("walk");
                    }
                }

                if (walking && followCam != null) {
                    followCam.decreaseCameraRotation();
                }

                // Walk speed is 1.2, and 2.4 while sprinting. Zero input also clears the walk
                // direction.
                control.setWalkDirection(moveDir.mult(sprinting != 0 ? speed * 2.0f : speed));
                //Apply chosen rotation to rotate the model in the correct direction
                if (moveDir.lengthSquared() > 0) {
                    float angle = 0;
                    if (backWalking != 0) {
                        // When walking backwards the angle of the reversed move vector is used, so
                        // the heading stays on the camera-forward side while the body moves the
                        // other way.
                        angle = FastMath.atan2(-moveDir.z, -moveDir.x);
                    } else {
                        angle = FastMath.atan2(moveDir.z, moveDir.x);
                    }
                    //Make sure the character keeps on moving in the same direction
                    //Need an offset to keep direction and model rotation in sync
                    if (angle < 0) {
                        // Adding TWO_PI does not change the resulting direction, because sine and
                        // cosine repeat; it only keeps the angle in [0, TWO_PI). Example: moveDir
                        // (0,0,-1) gives -HALF_PI, shifted to 3*HALF_PI, so rotateY(-PI) and
                        // forwardDir (0,0,-1).
                        angle += FastMath.TWO_PI;
                    }
                    // Turns the movement angle into the absolute heading rotateY expects. rotateY
                    // points the view direction at (-sin a, 0, -cos a), so forwardDir becomes (sin
                    // a, 0, cos a); with a = HALF_PI - angle that is (cos angle, 0, sin angle),
                    // the move direction itself. Example: moveDir (0,0,1) gives atan2 = HALF_PI,
                    // rotateY(0), forwardDir (0,0,1).
                    rotateY(FastMath.HALF_PI - angle);
                    walking = true;
                }
                if (!walking) {
                    activateAnimation("idle1");
                }

            } else {
                activateAnimation("idle1");
            }

            if (System.currentTimeMillis() - lastInput > 200) {

            }
        } else {
            // While locked, any walk direction left over is cleared each frame; the path code
            // below may set a new one.
            control.setWalkDirection(new Vector3f(0, 0, 0));
        }
        Vector3f currentPosition = getWorldTranslation();
        if (path != null) {
            if (followCam != null) {
                followCam.decreaseCameraRotation();
            }
            // A path takes over movement; free control stays off until the path ends with an
            // unlock, or until unlockMovement is called.
            controlLocked = true;
            // Path distance per frame. Example: 1.2 * 0.016 s is about 0.019.
            float amount = speed * tpf;
            // The segment is fetched lazily and kept until it is finished or the path ends.
            if (currentSegment == null) {
                currentSegment = path.getCurrentSegment(this);
            }


            // The returned value becomes the new progress; 1 or more finishes the segment below.
            pathProgress = currentSegment.getSegment(pathProgress, amount);
            currentSegment.interpolate(pathProgress, splineStore);
            // Uses the player's own height so the walk direction stays horizontal and height is
            // left to physics.
            splineStore.y = currentPosition.y;
            System.out.println(currentPosition.y);
            // Compares a world-space spline point with the local translation, so this relies on
            // the player's parent adding no transform. Path walking never uses the sprint speed.
            control.setWalkDirection(splineStore.subtract(getLocalTranslation()).normalize().mult(speed));

            //Face the direction of the path
            tangentStore.set(getForwardDirection());
            currentSegment.getTangent(pathProgress, tangentStore);
            // Same heading conversion as for free walking, applied to the path tangent.
            rotateY(FastMath.HALF_PI - FastMath.atan2(tangentStore.z, tangentStore.x));
            if (pathProgress >= 1) {
                //All road walked ahead for this sub segment
                if (path.nextSegment()) {
                    currentSegment = path.getCurrentSegment(this);
                    // A new segment starts at zero; progress beyond 1 from the last step is
                    // dropped.
                    pathProgress = 0;
                } else {
                    //Path ended
                    if (path.getEndAnimation() != null) {
                        activateAnimation(path.getEndAnimation());
                    }
                    // Without this flag, controlLocked stays true after the path, and input stays
                    // ignored.
                    if (path.isCharacterUnlockedAtEnd()) {
                        unlockMovement();
                    }
                    path = null;
                    currentSegment = null;
                }
            }
        }
        // Catches a player who fell out of the level and puts them back at the level start. This
        // does nothing before a level is set.
        if (getWorldTranslation().y < -10) {
            if (currentLevel != null) {
                control.warp(currentLevel.getPlayerStartPosition());
            }
        }
        // Runs last so the controls see the walk and view directions set in this frame.
        super.updateLogicalState(tpf);
    }

    /**
     * Is the character currently walking along a path?
     *
     * @return True if the player is walking along a path
     */
    public boolean isOnPath() {
        return path != null;
    }

    /**
     * Activate this animation on the player's model
     *
     * @param animationName Name of the active animation
     */
    public void activateAnimation(String animationName) {
        if (currentChildNode == male) {
            try {
                // Called every frame from the update, so the name check stops the same animation
                // from restarting and blending again. currentAnimation is changed before setAnim,
                // so a name that throws is not retried until another name has been set.
                if (!currentAnimation.equals(animationName)) {
                    currentAnimation = animationName;
                    if (maleAnimationChannel != null) {
                        maleAnimationChannel.setAnim(animationName, .5f);
                    }

                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        } else {
            try {
                if (!currentAnimation.equals(animationName)) {
                    currentAnimation = animationName;
                    if (femaleAnimationChannel != null) {
                        femaleAnimationChannel.setAnim(animationName, .5f);
                    }
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }

        // Sitting animations put the camera lower and closer. Otherwise the height depends only on
        // whether movement is free (.2) or locked (.6); both sexes get the same values.
        if (animationName.equals("eatsitting") || animationName.equals("sitidle")) {
            //Animations that require the player to sit
            camBehindPosition.set(0, .3f, 1.4f);
            lookAtOffset.set(0, .9f, 0);
        } else {
            //Distinguish free and locked movement
            if (isMovementFree()) {
                if (isFemale()) {
                    camBehindPosition.set(0, .2f, 2.5f);
                    lookAtOffset.set(0, 1.3f, 0);
                } else {
                    camBehindPosition.set(0, .2f, 2.5f);
                    lookAtOffset.set(0, 1.3f, 0);
                }
            } else {
                if (isFemale()) {
                    camBehindPosition.set(0, .6f, 2.5f);
                    lookAtOffset.set(0, 1.3f, 0);
                } else {
                    camBehindPosition.set(0, .6f, 2.5f);
                    lookAtOffset.set(0, 1.3f, 0);
                }
            }
        }
    }

    /**
     * Switch to the given animation with a blend time of one second.
     *
     * @param animationName Animation that gets played; nothing happens if null
     * @param endAnimation Not used
     * @param loop Not used
     */
    public void activateAnimation(String animationName, String endAnimation, boolean loop) {
        // Records the animation as current, so a later call to the one-argument overload with
        // another name switches again.
        if (currentChildNode == male) {
            if (maleAnimationChannel != null && animationName != null) {
                // Blends over one second, against half a second in the one-argument overload.
                maleAnimationChannel.setAnim(animationName, 1);
                currentAnimation = animationName;
            }
        } else {
            if (femaleAnimationChannel != null && animationName != null) {
                femaleAnimationChannel.setAnim(animationName, 1);
                currentAnimation = animationName;
            }
        }
    }

    /**
     * Turn on any player input
     */
    public void beginInput() {
    }

    /**
     * Turn off any player input
     */
    public void endInput() {
    }

    public void onJoyAxisEvent(JoyAxisEvent evt) {
    }

    public void onJoyButtonEvent(JoyButtonEvent evt) {
    }

    public void onMouseMotionEvent(MouseMotionEvent evt) {
    }

    public void onMouseButtonEvent(MouseButtonEvent evt) {
    }

    public void onKeyEvent(KeyInputEvent evt) {
    }

    public void onTouchEvent(TouchEvent evt) {
    }

    /**
     * Give the player control over the character
     */
    public void unlockMovement() {
        active = true;
        controlLocked = false;
    }

    /**
     * Lock the movement the player has over the character
     */
    public void lockMovement() {
        controlLocked = true;
    }

    /**
     * Get the forward direction (head direction) of the character in world
     * space
     *
     * @return Forward direction in world space
     */
    public Vector3f getForwardDirection() {
        forwardDir.set(0, 0, -1);
        localVectorToWorld(forwardDir, forwardDir);
        // A clone is returned because forwardDir is reused as scratch space and is changed by
        // rotateY and the update.
        return forwardDir.clone();
    }

    /**
     * Rotate the head of the character around the global up vector
     *
     * @param angle Rotation over the global up axis in radians
     */
    public void rotateY(float angle) {
        // Sets an absolute heading, not a turn relative to the current one. Example: angle HALF_PI
        // gives viewDir (-1,0,0) and forwardDir (1,0,0). The view direction handed to physics is
        // always the opposite of forwardDir.
        rotation.fromAngleAxis(angle, Vector3f.UNIT_Y);
        fDir.set(0, 0, -1);
        Vector3f viewDir = rotation.mult(fDir);
        control.setViewDirection(viewDir);
        // Kept so callers can turn relative to the last heading, as the left and right keys do.
        currentYRotation = angle;
        forwardDir.set(viewDir.negate());
    }

    /**
     * Turn off physics control over the character
     */
    public void disableCharacterControl() {
        BetterCharacterControl control = getControl(BetterCharacterControl.class);
        if (control != null) {
            control.setEnabled(false);
        }
    }

    /**
     * Enable physics control over the player
     */
    public void enableCharacterControl() {
        BetterCharacterControl control = getControl(BetterCharacterControl.class);
        // Turned on only when the control is currently off.
        if (control != null && !control.isEnabled()) {
            control.setEnabled(true);
        }
    }

    public boolean removeControl(Control control) {
        return super.removeControl(control);
    }

    public String toString() {
        return "Player Object";
    }

    /**
     * Associate a custom state with the player
     *
     * @param key Key that identifies a state
     * @param value Is the state in use or not
     */
    public void setState(String key, String value) {
        npcStates.put(key, value);
    }

    /**
     * Get the value of a given state
     *
     * @param key Key of the given state
     * @return Is the state set or not?
     */
    public String getState(String key) {
        return npcStates.get(key);
    }

    /**
     * Set the currently active accessories collection.
     *
     * @param accesoireCollection New accessories collection
     */
    public void setAccesoireCollection(AccesoryCollection accesoireCollection) {
        this.accesoireCollection = accesoireCollection;
    }

    /**
     * Get the currently active accessories collection.
     *
     * @return The accessories collection
     */
    public AccesoryCollection getAccesoireCollection() {
        return accesoireCollection;
    }

    /**
     * Attach the accessory with the given name to the player's model. An
     * accessory it replaces is put back into the inventory.
     *
     * @param name Name of the accessory
     * @return Name of the replaced accessory, or null if none was replaced
     */
    public String addAccesory(String name) {
        // Without a collection, or for an unknown name, nothing is attached and null is returned.
        if (accesoireCollection != null) {
            Accesory accesoire;
            if (isMale()) {
                accesoire = accesoireCollection.getAccesoire(name, "male");
            } else {
                accesoire = accesoireCollection.getAccesoire(name, "female");
            }
            if (accesoire != null) {
                String replaced = addAccesory(accesoire.getModel());
                if (replaced != null) {
                    addInventoryItem(replaced);
                }
                return replaced;
            }
        }
        return null;
    }

    /**
     * Attach the given model to the bone named in its user data, removing any
     * attachment of the same super category.
     *
     * @param model The accessory model
     * @return Name of the last removed attachment, or null if none was removed
     */
    private String addAccesory(Spatial model) {
        // Every attachment already on the bone must carry a "supercategory" string, or the
        // comparison fails. If several match, the name of the last one removed is returned.
        String bone = model.getUserData("bone");
        String gender = model.getUserData("gender");
        String superCategory = model.getUserData("supercategory");
        String replaced = null;
        // The skeleton is chosen by the model's own gender data, not the player's; any value other
        // than "male", including none, goes to the female model.
        if ("male".equals(gender)) {
            Node attachmentsNode = male.getControl(SkeletonControl.class)
                    .getAttachmentsNode(bone);
            for (Spatial attachment : attachmentsNode.getChildren()) {
                if (((String) attachment.getUserData("supercategory")).equals(superCategory)) {
                    attachment.removeFromParent();
                    replaced = attachment.getUserData("name");
                }
            }
            attachmentsNode.attachChild(model);
        } else {
            Node attachmentsNode = female.getControl(SkeletonControl.class)
                    .getAttachmentsNode(bone);
            for (Spatial attachment : attachmentsNode.getChildren()) {
                if (((String) attachment.getUserData("supercategory")).equals(superCategory)) {
                    attachment.removeFromParent();
                    replaced = attachment.getUserData("name");
                }
            }
            attachmentsNode.attachChild(model);
        }
        return replaced;
    }

    /**
     * Get the player's inventory.
     *
     * @return The inventory
     */
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Get all items in the player's inventory.
     *
     * @return The inventory items
     */
    public Iterable<InventoryItem> getInventoryItems() {
        return inventory.items;
    }

    /**
     * Add the given accessory to the inventory.
     *
     * @param accesory The accessory to add
     */
    public void addInventoryItem(Accesory accesory) {
        inventory.addInventoryItem(accesory);
    }

    /**
     * Use an item from the player's inventory. An accessory gets attached to
     * the player and an accessory it replaces goes back into the inventory.
     *
     * @param index The element to use from the inventory
     *
     * @see Inventory
     */
    public void activateItem(int index) {
        InventoryItem item = inventory.getItem(index);
        if (item instanceof Accesory) {
            addAccesory(item.getKey());
            // The item is removed after it is used; the index has to be valid for the current
            // inventory.
            inventory.removeItem(index);
        }
    }

    /**
     * Copies all properties of the given player to this player.
     *
     * @param player Player with the settings that need to be copied
     */
    public void copySettings(CustomizablePlayer player) {
        // The sex is set first so that the cloned model and its skeleton exist before attachments
        // are moved onto it.
        if (player.isFemale()) {
            setFemale(player.getFemaleMesh());
        } else {
            setMale(player.getMaleMesh());
        }
        inventory.clear();
        //Copy all inventory items
        for (InventoryItem item : player.getInventoryItems()) {
            inventory.addInventoryItem(item);
        }
        if (isFemale()) {
            copyAttachments(player, female.getControl(SkeletonControl.class), player.getFemaleSkeleton());
        } else {
            copyAttachments(player, male.getControl(SkeletonControl.class), player.getMaleSkeleton());
        }
    }

    /**
     * Move all attached spatials from one skeleton to the other
     *
     * @param player Player with the settings that need to be copied
     * @param targetControl Skeleton that receives the attachments
     * @param sourceControl Skeleton that holds the attachments
     */
    private void copyAttachments(CustomizablePlayer player, SkeletonControl targetControl, SkeletonControl sourceControl) {
        //Detach all attachments
        for (int i = 0; i < targetControl.getSkeleton().getBoneCount(); i++) {
            // Clears every bone on the target so only the source's attachments remain.
            targetControl.getAttachmentsNode(targetControl.getSkeleton().getBone(i).getName()).detachAllChildren();
        }
        for (int i = 0; i < sourceControl.getSkeleton().getBoneCount(); i++) {
            Bone bone = sourceControl.getSkeleton().getBone(i);
            Node node = sourceControl.getAttachmentsNode(bone.getName());
            if (node.getQuantity() > 0) {
                // Bones are matched by name. attachChild moves the spatial, so the source skeleton
                // loses its attachments.
                Node newNode = targetControl.getAttachmentsNode(bone.getName());
                //Move all attachments
                for (Spatial attachment : node.getChildren()) {
                    newNode.attachChild(attachment);
                }
            }
        }
    }

    /**
     * Gets the skeleton from the male player model.
     *
     * @return The SkeletonControl of the currently attached male model
     */
    public SkeletonControl getMaleSkeleton() {
        return male.getControl(SkeletonControl.class);
    }

    /**
     * Get the skeleton from the female player model
     *
     * @return The SkeletonControl of the currently attached female model
     */
    public SkeletonControl getFemaleSkeleton() {
        return female.getControl(SkeletonControl.class);
    }

    /**
     * Is the player in this given state?
     *
     * @param key The key that identifies the state
     * @return True iff the player is in the given state
     */
    public boolean isInState(String key) {
        String value = npcStates.get(key);
        if (value != null) {
            // Only "true", in any case, counts as set; a missing key or any other value is false.
            return Boolean.parseBoolean(value);
        } else {
            return false;
        }
    }

    /**
     * Is the player allowed to move around freely?
     *
     * @return True iff the player is allowed to move around
     */
    public boolean isMovementFree() {
        return !controlLocked;
    }

    /**
     * Increase the number of coins the player owns with one.
     */
    public void increaseNumberOfCoins() {
        nrOfCoins++;
    }

    /**
     * Retrieve the number of coins the player has.
     *
     * @return The number of coins in the player's wallet
     */
    public int getNrOfCoins() {
        return nrOfCoins;
    }

    /**
     * Increase the number of coins the player owns with the given number.
     *
     * @param nrOfCoins Number of coins that the player has to have more
     */
    public void increaseNumberOfCoins(int nrOfCoins) {
        this.nrOfCoins += nrOfCoins;
    }

    /**
     * Decrease the number of coins the player has.
     *
     * @param amount Number of coins to take away
     */
    public void decreaseNumberOfCoins(int amount) {
        // There is no lower bound here, unlike in buy.
        nrOfCoins -= amount;
    }

    /**
     * Add an InventoryItem looked up in the accessories collection that's
     * currently in use
     *
     * @param key The name of the item to add
     */
    public void addInventoryItem(String key) {
        // Needs an accessory collection to be set; an unknown key is ignored.
        Accesory accesoire = null;
        if (isFemale()) {
            accesoire = getAccesoireCollection().getAccesoire(key, "female");
        } else {
            accesoire = getAccesoireCollection().getAccesoire(key, "male");
        }
        if (accesoire != null) {
            addInventoryItem(accesoire);
        }
    }

    /**
     * Test if the player has this item inside the inventory
     *
     * @param accesory Reference to the accesory to check
     * @return True if the inventory contains the object
     */
    public boolean hasInventoryItem(Accesory accesory) {
        return inventory.contains(accesory);
    }

    /**
     * Buy the item with the given key: its price is taken from the player's
     * coins and the item is added to the inventory.
     *
     * @param key Key of the item to buy.
     */
    public void buy(String key) {
        Accesory accesoire = null;
        if (isFemale()) {
            accesoire = getAccesoireCollection().getAccesoire(key, "female");
        } else {
            accesoire = getAccesoireCollection().getAccesoire(key, "male");
        }
        if (accesoire != null) {
            // A price that is not a number leaves the coins and the inventory unchanged. Otherwise
            // the item is always added, even when it costs more than the player has, and the
            // balance stops at zero. Example: 3 coins and price 5 gives 0 coins and the item.
            String payment = accesoire.getPrice();
            try {
                int payCost = Integer.parseInt(payment);
                nrOfCoins -= payCost;
                if (nrOfCoins < 0) {
                    nrOfCoins = 0;
                }
                addInventoryItem(accesoire);
            } catch (NumberFormatException e) {
                //Do nothing if we can't parse the parameter
            }

        }
    }

    /**
     * Add score to the given score category.
     *
     * @param audienceUnit Key that identifies the score category
     * @param amount Points that should be added to the category's current score
     */
    public void addScore(String audienceUnit, int amount) {
        Integer score = scores.get(audienceUnit);
        // A category that has no entry yet starts at the given amount.
        if (score == null) {
            score = new Integer(amount);
            scores.put(audienceUnit, score);
        } else {
            score = new Integer(score.intValue() + amount);
            scores.put(audienceUnit, score);
        }
        System.out.println("PlayerType : " + getPlayerType());
    }

    /**
     * Get the current score of the category identified by the given key.
     *
     * @param audienceUnit The name that identifies a score category
     * @return The score
     */
    private int getScorePart(String audienceUnit) {
        Integer i = scores.get(audienceUnit);
        return i != null ? i.intValue() : 0;
    }

    /**
     * Get the total score of all actions the player has taken.
     *
     * @return All added score
     */
    public int getScore() {
        // Bystander points do not count. Example: Bully 3, AssistantBully 1, PositiveDefender 2,
        // NegativeDefender 1 gives 3 - 4 = -1.
        int Bullies = getScorePart("Bully") + getScorePart("AssistantBully");
        int Defenders = getScorePart("PositiveDefender") + getScorePart("NegativeDefender");
        return Defenders - Bullies;
    }

    /**
     * Has the player scored any negative defender points?
     *
     * @return True if the negative defender score is positive
     */
    public boolean isNegativeDefender() {
        return getScorePart("NegativeDefender") > 0;
    }

    /**
     * Get the current type of player based on the scores.
     *
     * @return A string describing the type of player
     */
    public String getPlayerType() {
        int Bullies = Math.abs(getScorePart("Bully"));
        int AssistantBullies = Math.abs(getScorePart("AssistantBully"));
        int PositiveDefenders = getScorePart("PositiveDefender");
        int NegativeDefenders = getScorePart("NegativeDefender");
        int Bystanders = getScorePart("Bystander");
        // Every comparison is strict, so any tie, including all zeros, falls through to
        // "Buitenstaander". Bully counts are taken as absolute values, and the two defender counts
        // are added together.
        if (Bullies > AssistantBullies && Bullies > PositiveDefenders + NegativeDefenders && Bullies > Bystanders) {
            return "Pester";
        } else if (AssistantBullies > Bullies && AssistantBullies > PositiveDefenders + NegativeDefenders && AssistantBullies > Bystanders) {
            return "Assistent";
        } else if (PositiveDefenders + NegativeDefenders > AssistantBullies && PositiveDefenders + NegativeDefenders > Bullies && PositiveDefenders + NegativeDefenders > Bystanders) {
            return "Verdediger";
        } else {
            return "Buitenstaander";
        }
    }

    public static void main(String[] args) {
        // Rotating the X axis by PI/4 around Z should print 45.
        Quaternion Q = new Quaternion();
        Q.fromAngleAxis(FastMath.PI / 4f, Vector3f.UNIT_Z);
        Vector3f v1 = new Vector3f(1, 0, 0);
        Vector3f v2 = Q.mult(v1);
        float angle = FastMath.atan2(v2.y, v2.x);
        System.out.println("Angle : " + angle * FastMath.RAD_TO_DEG);
        System.out.println("Result: " + v2);
    }

    public void setMaleAnimations(ArrayList<Spatial> maleAnimations) {
        this.maleAnimations = maleAnimations;
    }

    public void setFemaleAnimations(ArrayList<Spatial> femaleAnimations) {
        this.femaleAnimations = femaleAnimations;
    }

    /**
     * Move the player to the given location without simulating any move (like if the player walks to that location).
     *
     * @param position The world space position of where the player should warp to
     */
    public void warp(Vector3f position) {
        // Needs a BetterCharacterControl on this node. Unlike setLocation, the walk direction is
        // not cleared.
        getControl(BetterCharacterControl.class).warp(position);
    }
}
