/*
 * Opens a 512 by 512 window that shows one model asset from straight above. Keys nudge the model's
 * position, rotation and scale, and each new value is printed to standard output. main builds the
 * settings and starts the application. The engine then calls simpleInitApp once to set up the
 * camera, lights, model and key mappings, and afterwards calls onAction for mapped key events. The
 * loaded Spatial and the angles array are the state shared between those calls, and onAction
 * returns at once while no model is loaded.
 */
package zalrotix;

import com.jme3.app.SimpleApplication;
import com.jme3.input.KeyInput;
import com.jme3.input.controls.ActionListener;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.input.controls.Trigger;
import com.jme3.light.AmbientLight;
import com.jme3.light.DirectionalLight;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Spatial;
import com.jme3.system.AppSettings;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AccesoireRenderer extends SimpleApplication implements ActionListener {

    /**
     * Asset path that simpleInitApp hands to the asset manager; only the constructor sets it.
     */
    private String accesoire;
    private Spatial accesoireMesh;
    /**
     * Translation speed in world units per second. It is multiplied by tpf, so at 60 frames per
     * second one event moves 0.2 × 0.0167 ≈ 0.0033 units.
     */
    private float transValue = 0.2f;
    /**
     * Rotation speed in degrees per second, converted to radians before use.
     */
    private float rotValue = 180;
    /**
     * Uniform scale change per second, also multiplied by tpf.
     */
    private float scaleValue = 0.5f;
    /**
     * Accumulated Euler angles in radians for x, y and z. Every rotation step rebuilds the whole
     * rotation from this array, so the first rotate key replaces whatever rotation the model had
     * when it was loaded.
     */
    private float[] angles = new float[3];

    public static void main(String[] args) {

	//Main-methode genoeg een instantie van de klasse te draaien

	AppSettings as = new AppSettings(true);
	// Raises the root logger threshold so only SEVERE engine messages reach the console, which
	// keeps the printed transform values readable.
	Logger.getLogger("").setLevel(Level.SEVERE);

	as.setResolution(512,512);
	as.setFullscreen(false);
	as.setVSync(true);
	as.setTitle("AccesoireRenderer");
	// Four samples per pixel for multisample antialiasing.
	as.setSamples(4);
	AccesoireRenderer app = new AccesoireRenderer("/Models/Accessories/M_Man_Armband3.j3o");
	// Skips the settings dialog so the AppSettings built above are used as they are.
	app.setShowSettings(false);
	app.setSettings(as);
	// Rendering and updates pause while the window does not have focus.
	app.setPauseOnLostFocus(true);
	app.start();
    }

    public AccesoireRenderer(String accesoire) {
	this.accesoire = accesoire;
    }

    @Override
    public void simpleInitApp() {

	// setFrustumPerspective takes the field of view in degrees, so 0.7853982 is a view under one
	// degree high. From 30 units above it frames an accessory about 0.4 units across. The near
	// plane is at 1 and the far plane at 100.
	cam.setFrustumPerspective(0.7853982f, (float) speed, 1f, 100f);
	// Opaque white background, so the model shows against a plain field.
	viewPort.setBackgroundColor(new ColorRGBA(1f, 1f, 1f, 1f));

	DirectionalLight dl = new DirectionalLight();
	// Warm light pointing straight down (0, -1, 0) onto the model seen from above.
	dl.setColor(new ColorRGBA(0.97f, 0.91f, 0.69f, 1.0f));
	dl.setDirection(new Vector3f(0.0f, -1.0f, 0.0f).normalizeLocal());
	rootNode.addLight(dl);

	dl = new DirectionalLight();
	dl.setColor(new ColorRGBA(0.65f, 0.65f, 0.78f, 1.0f));
	// Second light with a cool tint. (0, 1, -1) normalizes to about (0, 0.707, -0.707), so it
	// points up and toward -z and lights faces the first light misses.
	dl.setDirection(new Vector3f(0.0f, 1.0f, -1.0f).normalizeLocal());
	rootNode.addLight(dl);

	AmbientLight ambient = new AmbientLight();
	// mult scales all four components, giving 0.4 in red, green, blue and alpha, a soft base level
	// so unlit faces are not black.
	ambient.setColor(new ColorRGBA(1f, 1f, 1f, 1f).mult(0.4f));
	rootNode.addLight(ambient);

	//Laden van een accessoire
	accesoireMesh = assetManager.loadModel(accesoire);
	// The model must be attached to rootNode to be drawn and to receive the lights added there.
	rootNode.attachChild(accesoireMesh);
	//Verplaatsen van de camera
	cam.setLocation(new Vector3f(0, 30, 0));
	// The camera sits on +y and looks straight down, so the view direction is parallel to Y.
	// UNIT_Z is passed as the up vector instead, which puts +z at the top of the screen.
	cam.lookAt(accesoireMesh.getWorldTranslation(), Vector3f.UNIT_Z);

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
	// Registers this object as listener for fifteen names. Only names in this list reach onAction,
	// and each event for them arrives on press and again on release.
	inputManager.addListener(this, new String[]{"xpos", "xneg", "ypos", "yneg", "zpos", "zneg", "rotxpos", "rotypos", "rotzpos", "rotxneg", "rotyneg", "rotzneg", "wireframe", "scaleup", "scaledown"});

    }

    /**
     * isPressed is not checked in the transform branches, so one key tap applies a step on press
     * and another on release. Each step is scaled by tpf, the last frame time, so its size follows
     * the frame rate. Translation, rotation and scale are three separate if-chains, and any name
     * matches at most one branch across them.
     */
    @Override
    public void onAction(String name, boolean isPressed, float tpf) {

	if (accesoireMesh == null) {
	    return; //stoppen als er nog geen accessoire geladen is
	}

	// Each translation branch reads the local translation, changes one component by transValue ×
	// tpf and writes the vector back. For example, x goes from 0 to 0.0033 at 60 frames per
	// second.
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


	// Read for every event, including non-rotation names. When a rotation branch runs, fromAngles
	// overwrites it entirely from the angles array.
	Quaternion modelRotation = accesoireMesh.getLocalRotation();
	if (name.equals("rotxpos")) {
	    // At 60 frames per second this adds 180 × 0.01745 × 0.0167 ≈ 0.052 rad, about 3 degrees,
	    // to the x angle.
	    angles[0] += rotValue * FastMath.DEG_TO_RAD * tpf;
	    modelRotation.fromAngles(angles);
	    accesoireMesh.setLocalRotation(modelRotation);
	    // The angles are printed in degrees, so the printed values can be copied as a bone offset.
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

	// Scale branches change x, y and z by the same amount, keeping proportions. For example, at 60
	// frames per second a scale of 1.0 becomes 1.0083 per scaleup event.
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


    }
}
