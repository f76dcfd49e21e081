/*
 * Loads a character model, hangs one accessory model on a named bone of its skeleton, and lets
 * keys move, turn and scale the accessory relative to that bone. Other keys turn the whole
 * character about y and toggle a black wireframe view of the character, so the accessory's fit can
 * be judged by eye from the printed values. main creates the application, and simpleInitApp runs
 * once to load both models, attach the accessory, place the camera, register key names and build
 * the wireframe material. onAction then handles mapped key events and calls setWireframe.
 * setWireframe walks the character tree and swaps each Geometry's material, keeping the original
 * in user data so it can be restored.
 */
package zalrotix;

import com.jme3.animation.SkeletonControl;
import com.jme3.app.SimpleApplication;
import com.jme3.input.KeyInput;
import com.jme3.input.controls.ActionListener;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.input.controls.Trigger;
import com.jme3.light.AmbientLight;
import com.jme3.light.DirectionalLight;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.system.AppSettings;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Om te testen of een accessoire goed op zijn bone in een karakter wordt geplaatst
 */
public class AccesoireTester extends SimpleApplication implements ActionListener {

    private String accesoire;
    private Spatial character;
    private Spatial accesoireMesh;
    /**
     * Bone name passed to getAttachmentsNode; the character's skeleton must contain a bone with
     * exactly this name.
     */
    private String bone = "Bip01 Head";
    private float transValue = 0.2f;
    /**
     * Degrees per second for accessory rotation. The character turn uses twice this, 180 degrees
     * per second.
     */
    private float rotValue = 90;
    private float scaleValue = 0.5f;
    /**
     * Current wireframe state. setWireframe compares against it to skip calls that would not
     * change anything.
     */
    public boolean wireframe = false;
    /**
     * Built in simpleInitApp and shared by every Geometry while wireframe is on.
     */
    private Material wireMaterial;
    /**
     * Accumulated character yaw in radians; it is the only angle used for the character's
     * rotation.
     */
    float yRot;
    /**
     * Accumulated accessory Euler angles in radians for x, y and z, rebuilt into a quaternion on
     * every rotation step.
     */
    private float[] angles = new float[3];

    public static void main(String[] args) {

	//Main-methode genoeg een instantie van de klasse te draaien

	AppSettings as = new AppSettings(true);
	// Leaves only SEVERE engine messages on the console so the printed offsets stand out.
	Logger.getLogger("").setLevel(Level.SEVERE);

	as.setResolution(512, 512);
	as.setFullscreen(false);
	as.setVSync(true);
	as.setTitle("AccesoireRenderer");
	as.setSamples(4);
	AccesoireTester app = new AccesoireTester("/Models/Accessories/M_Man_Hoed.j3o");
	app.setShowSettings(false);
	app.setSettings(as);
	app.setPauseOnLostFocus(true);
	app.start();
    }

    public AccesoireTester(String accesoire) {
	this.accesoire = accesoire;
    }

    @Override
    public void simpleInitApp() {

	// 45 degree vertical field of view; the aspect ratio comes from the window, 512 / 512 = 1.
	cam.setFrustumPerspective(45f, (float) cam.getWidth() / cam.getHeight(), 1f, 100f);
	viewPort.setBackgroundColor(new ColorRGBA(1f, 1f, 1f, 1f));

	DirectionalLight dl = new DirectionalLight();
	dl.setColor(new ColorRGBA(0.97f, 0.91f, 0.69f, 1.0f));
	dl.setDirection(new Vector3f(0.0f, -1.0f, 0.0f).normalizeLocal());
	rootNode.addLight(dl);

	dl = new DirectionalLight();
	dl.setColor(new ColorRGBA(0.65f, 0.65f, 0.78f, 1.0f));
	dl.setDirection(new Vector3f(0.0f, 1.0f, -1.0f).normalizeLocal());
	rootNode.addLight(dl);

	AmbientLight ambient = new AmbientLight();
	ambient.setColor(new ColorRGBA(1f, 1f, 1f, 1f).mult(0.4f));
	rootNode.addLight(ambient);

	//Laden van een karakter
	character = assetManager.loadModel("Characters/Male/Character1/character1.j3o");
	// The character is attached to rootNode. The accessory is not attached there directly; it
	// joins the scene through the bone attachments node below.
	rootNode.attachChild(character);

	//Laden van een accessoire	
	accesoireMesh = assetManager.loadModel(accesoire);
	SkeletonControl skeletonControl = character.getControl(SkeletonControl.class);
	// Needs the character model to carry a SkeletonControl, otherwise this line throws a
	// NullPointerException. getAttachmentsNode returns a node that follows the named bone, so the
	// transform that onAction sets on the accessory is an offset from that bone.
	Node attachments = skeletonControl.getAttachmentsNode(bone);
	attachments.attachChild(accesoireMesh); //accessoire toevoegen aan zijn juiste bone

	//Verplaatsen van de camera
	cam.setLocation(new Vector3f(15, 10, 15));
	// The camera is placed diagonally in front of and above the character, with Y as up, aimed at
	// the accessory's world position.
	cam.lookAt(accesoireMesh.getWorldTranslation(), Vector3f.UNIT_Y);

	//Bewegingen voor de onAction-methode : Kijk voor lijst met mooiere namen : com.jme3.input.KeyInput
	inputManager.addMapping("xpos", new Trigger[]{new KeyTrigger(KeyInput.KEY_O)});
	inputManager.addMapping("xneg", new Trigger[]{new KeyTrigger(KeyInput.KEY_P)});
	inputManager.addMapping("ypos", new Trigger[]{new KeyTrigger(KeyInput.KEY_K)});
	inputManager.addMapping("yneg", new Trigger[]{new KeyTrigger(KeyInput.KEY_L)});
	inputManager.addMapping("zpos", new Trigger[]{new KeyTrigger(KeyInput.KEY_B)});
	inputManager.addMapping("zneg", new Trigger[]{new KeyTrigger(KeyInput.KEY_N)});
	inputManager.addMapping("rotxpos", new Trigger[]{new KeyTrigger(KeyInput.KEY_U)});
	inputManager.addMapping("rotxneg", new Trigger[]{new KeyTrigger(KeyInput.KEY_I)});
	inputManager.addMapping("rotypos", new Trigger[]{new KeyTrigger(KeyInput.KEY_H)});
	inputManager.addMapping("rotyneg", new Trigger[]{new KeyTrigger(KeyInput.KEY_J)});
	inputManager.addMapping("rotzpos", new Trigger[]{new KeyTrigger(KeyInput.KEY_C)});
	inputManager.addMapping("rotzneg", new Trigger[]{new KeyTrigger(KeyInput.KEY_V)});
	inputManager.addMapping("scaleup", new Trigger[]{new KeyTrigger(KeyInput.KEY_F9)});
	inputManager.addMapping("scaledown", new Trigger[]{new KeyTrigger(KeyInput.KEY_F8)});
	inputManager.addMapping("wireframe", new Trigger[]{new KeyTrigger(KeyInput.KEY_F10)});
	// F7 and F6 turn the whole character so the accessory can be checked from other sides.
	inputManager.addMapping("rzcpos", new Trigger[]{new KeyTrigger(KeyInput.KEY_F7)});
	inputManager.addMapping("rzcneg", new Trigger[]{new KeyTrigger(KeyInput.KEY_F6)});
	// Seventeen names are registered; each fires onAction on press and on release.
	inputManager.addListener(this, new String[]{"xpos", "xneg", "ypos", "yneg", "zpos", "zneg", "rotxpos", "rotypos", "rotzpos", "rotxneg", "rotyneg", "rotzneg", "wireframe", "scaleup", "scaledown", "rzcpos", "rzcneg"});

	wireMaterial = new Material(assetManager, "/Common/MatDefs/Misc/Unshaded.j3md");
	// Wireframe is set in the additional render state, so every Geometry using this material draws
	// only its edges.
	wireMaterial.getAdditionalRenderState().setWireframe(true);
	wireMaterial.setColor("Color", ColorRGBA.Black);
	// Face culling is off so back-facing triangles draw their edges too, showing the full mesh
	// through the model.
	wireMaterial.getAdditionalRenderState().setFaceCullMode(RenderState.FaceCullMode.Off);

	flyCam.setMoveSpeed(10f); //Moeten ervoor zorgen dat wanneer je rond wilt vliegen dit wat sneller gaat

    }

    @Override
    public void onAction(String name, boolean isPressed, float tpf) {

	if (accesoireMesh == null && !isPressed) {
	    return; //stoppen als er nog geen accessoire geladen is
	}

	if (name.equals("xpos")) { //x naar +
	    Vector3f tempVector = accesoireMesh.getLocalTranslation();
	    tempVector.x = tempVector.x + transValue * tpf;
	    accesoireMesh.setLocalTranslation(tempVector);
	    System.out.println("New local translation:" + accesoireMesh.getLocalTranslation());
	} else if (name.equals("xneg")) { //x naar -
	    Vector3f tempVector = accesoireMesh.getLocalTranslation();
	    tempVector.x = tempVector.x - transValue * tpf;
	    accesoireMesh.setLocalTranslation(tempVector);
	    System.out.println("New local translation:" + accesoireMesh.getLocalTranslation());
	} else if (name.equals("ypos")) { //y naar +
	    Vector3f tempVector = accesoireMesh.getLocalTranslation();
	    tempVector.y = tempVector.y + transValue * tpf;
	    accesoireMesh.setLocalTranslation(tempVector);
	    System.out.println("New local translation:" + accesoireMesh.getLocalTranslation());
	} else if (name.equals("yneg")) { //y naar -
	    Vector3f tempVector = accesoireMesh.getLocalTranslation();
	    tempVector.y = tempVector.y - transValue * tpf;
	    accesoireMesh.setLocalTranslation(tempVector);
	    System.out.println("New local translation:" + accesoireMesh.getLocalTranslation());
	} else if (name.equals("zpos")) { //z naar +
	    Vector3f tempVector = accesoireMesh.getLocalTranslation();
	    tempVector.z = tempVector.z + transValue * tpf;
	    accesoireMesh.setLocalTranslation(tempVector);
	    System.out.println("New local translation:" + accesoireMesh.getLocalTranslation());
	} else if (name.equals("zneg")) { //z naar -
	    Vector3f tempVector = accesoireMesh.getLocalTranslation();
	    tempVector.z = tempVector.z - transValue * tpf;
	    accesoireMesh.setLocalTranslation(tempVector);
	    System.out.println("New local translation:" + accesoireMesh.getLocalTranslation());
	}

	// Fetched for every event. The rotation branches below overwrite it completely from the angles
	// array.
	Quaternion modelRotation = accesoireMesh.getLocalRotation();
	if (name.equals("rotxpos")) {
	    // At 60 frames per second this adds 90 × 0.01745 × 0.0167 ≈ 0.026 rad, about 1.5 degrees,
	    // to the x angle.
	    angles[0] += rotValue * FastMath.DEG_TO_RAD * tpf;
	    modelRotation.fromAngles(angles);
	    accesoireMesh.setLocalRotation(modelRotation);
	    System.out.println("New local rotation:" + angles[0] * FastMath.RAD_TO_DEG + "," + angles[1] * FastMath.RAD_TO_DEG + "," + angles[2] * FastMath.RAD_TO_DEG);
	} else if (name.equals("rotxneg")) { //x naar -
	    angles[0] -= rotValue * FastMath.DEG_TO_RAD * tpf;
	    modelRotation.fromAngles(angles);
	    accesoireMesh.setLocalRotation(modelRotation);
	    System.out.println("New local rotation:" + angles[0] * FastMath.RAD_TO_DEG + "," + angles[1] * FastMath.RAD_TO_DEG + "," + angles[2] * FastMath.RAD_TO_DEG);
	} else if (name.equals("rotypos")) { //y naar +
	    angles[1] += rotValue * FastMath.DEG_TO_RAD * tpf;
	    modelRotation.fromAngles(angles);
	    accesoireMesh.setLocalRotation(modelRotation);
	    System.out.println("New local rotation:" + angles[0] * FastMath.RAD_TO_DEG + "," + angles[1] * FastMath.RAD_TO_DEG + "," + angles[2] * FastMath.RAD_TO_DEG);
	} else if (name.equals("rotyneg")) { //y naar -
	    angles[1] -= rotValue * FastMath.DEG_TO_RAD * tpf;
	    modelRotation.fromAngles(angles);
	    accesoireMesh.setLocalRotation(modelRotation);
	    System.out.println("New local rotation:" + angles[0] * FastMath.RAD_TO_DEG + "," + angles[1] * FastMath.RAD_TO_DEG + "," + angles[2] * FastMath.RAD_TO_DEG);
	} else if (name.equals("rotzpos")) { //z naar +
	    angles[2] += rotValue * FastMath.DEG_TO_RAD * tpf;
	    modelRotation.fromAngles(angles);
	    accesoireMesh.setLocalRotation(modelRotation);
	    System.out.println("New local rotation:" + angles[0] * FastMath.RAD_TO_DEG + "," + angles[1] * FastMath.RAD_TO_DEG + "," + angles[2] * FastMath.RAD_TO_DEG);
	} else if (name.equals("rotzneg")) { //z naar -
	    angles[2] -= rotValue * FastMath.DEG_TO_RAD * tpf;
	    modelRotation.fromAngles(angles);
	    accesoireMesh.setLocalRotation(modelRotation);
	    System.out.println("New local rotation:" + angles[0] * FastMath.RAD_TO_DEG + "," + angles[1] * FastMath.RAD_TO_DEG + "," + angles[2] * FastMath.RAD_TO_DEG);
	}

	// Scale changes x, y and z by the same amount, for example from 1.0 to 1.0083 per event at 60
	// frames per second.
	if (name.equals("scaleup")) {
	    Vector3f tempVector = accesoireMesh.getLocalScale();
	    tempVector.addLocal(scaleValue * tpf, scaleValue * tpf, scaleValue * tpf);
	    accesoireMesh.setLocalScale(tempVector);
	    System.out.println("New local scale:" + tempVector);
	} else if (name.equals("scaledown")) {
	    Vector3f tempVector = accesoireMesh.getLocalScale();
	    tempVector.subtractLocal(scaleValue * tpf, scaleValue * tpf, scaleValue * tpf);
	    accesoireMesh.setLocalScale(tempVector);
	    System.out.println("New local scale:" + tempVector);
	}

	if (name.equals("rzcpos")) {
	    // rotValue × 2 gives 180 degrees per second, about 0.052 rad per event at 60 frames per
	    // second. A fresh Quaternion is built from yRot alone, so the character's x and z rotation
	    // stay zero.
	    yRot = yRot + rotValue * 2 * FastMath.DEG_TO_RAD * tpf;
	    Quaternion rot = new Quaternion();
	    rot.fromAngles(0, yRot, 0);
	    character.setLocalRotation(rot);
	} else if (name.equals("rzcneg")) {
	    yRot = yRot - rotValue * 2 * FastMath.DEG_TO_RAD * tpf;
	    Quaternion rot = new Quaternion();
	    rot.fromAngles(0, yRot, 0);
	    character.setLocalRotation(rot);
	}


	if (name.equals("wireframe")) {
	    // Reacting only on press means a tap, which sends both press and release, toggles once
	    // instead of twice.
	    if (isPressed == true) {
		setWireframe(!wireframe);
	    }
	}
    }

    /**
     * Returns early when already in the requested state. Without this guard, a second switch-on
     * would store wireMaterial as OriginalMaterial and the real material could not be restored.
     */
    public void setWireframe(boolean wireframe) {

	if (this.wireframe == wireframe) {
	    return;
	}

	// The cast requires the loaded character to be a Node; a model that loads as a single Geometry
	// would throw ClassCastException. The field is updated only after the walk finishes.
	setWireFrameRecursively((Node) character, wireframe);
	this.wireframe = wireframe;
    }

    /**
     * Depth-first walk over the children. Geometries get their material swapped and Nodes are
     * recursed into; other Spatial kinds are passed over.
     */
    private void setWireFrameRecursively(Node object, boolean wireframe) {
	for (Spatial child : object.getChildren()) {
	    if (child instanceof Geometry) {
		Geometry geom = (Geometry) child;
		if (wireframe) {
		    // The current material is saved under a fixed key before the swap, so switching off
		    // can put it back.
		    geom.setUserData("OriginalMaterial", geom.getMaterial());
		    geom.setMaterial(wireMaterial);
		} else {
		    // The key is missing on a Geometry that was never switched, such as one added while
		    // wireframe was on. That Geometry keeps its current material.
		    Material origMaterial = geom.getUserData("OriginalMaterial");
		    if (origMaterial != null) {
			geom.setMaterial(origMaterial);
		    }
		}
	    } else if (child instanceof Node) {
		setWireFrameRecursively((Node) child, wireframe);
	    }
	}
    }
}
