/*
 * Builds a character customization scene as a Level, all within the constructor. It lights the
 * root node and gives the CustomizablePlayer instance base models, prototype idle models and three
 * extra variants per gender. It then attaches that player with an accessory collection, places it
 * at the level's start pose, sets a fixed camera and finally calls start.
 */
package dae.repest.gui;

import com.jme3.asset.AssetManager;
import com.jme3.asset.ModelKey;
import com.jme3.light.AmbientLight;
import com.jme3.light.DirectionalLight;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import dae.repest.level.CameraEntity;
import dae.repest.level.Level;
import dae.repest.player.AccesoryCollection;
import dae.repest.player.CustomizablePlayer;

public class CustomizeLevel extends Level {

    public CustomizeLevel(AssetManager assetManager, String levelName) {
        super(levelName);
        this.assetManager = assetManager;
        // The sun direction (1, -0.2, 1) has length about 1.428, so it normalizes to roughly
        // (0.70, -0.14, 0.70), a light falling slightly downward along the x/z diagonal.
        DirectionalLight sun = new DirectionalLight();
        sun.setColor(ColorRGBA.White);
        sun.setDirection(new Vector3f(1, -0.2f, 1).normalizeLocal());

        Node rootNode = getRootNode();
        rootNode.addLight(sun);

        // Ambient light, white scaled by 0.8, lights every surface under the root node evenly,
        // including faces turned away from the sun.
        AmbientLight ambient = new AmbientLight();
        ambient.setColor(ColorRGBA.White.mult(0.8f));
        rootNode.addLight(ambient);

        CustomizablePlayer player = CustomizablePlayer.getInstance();
        Node femaleModel = (Node) assetManager.loadAsset(new ModelKey("Characters/Female/Character1/character1.j3o"));
        Node maleModel = (Node) assetManager.loadAsset(new ModelKey("Characters/Male/Character1/character1b.j3o"));
        Spatial protoFemale = assetManager.loadAsset(new ModelKey("Characters/Prototype/Female/idle2.j3o"));
        Spatial protoMale = assetManager.loadAsset(new ModelKey("Characters/Prototype/Male/idle2.j3o"));
        // Male arguments come first in both pairs: maleModel and protoMale are male, femaleModel and
        // protoFemale are female.
        player.initialize(maleModel, femaleModel, protoMale, protoFemale);

        Node model2_1 = (Node) assetManager.loadAsset(new ModelKey("Characters/Male/Character1/character2.j3o"));
        Node model2_2 = (Node) assetManager.loadAsset(new ModelKey("Characters/Male/Character1/character3.j3o"));
        Node model2_3 = (Node) assetManager.loadAsset(new ModelKey("Characters/Male/Character1/character4.j3o"));
        player.addMaleOption(model2_1);
        player.addMaleOption(model2_2);
        player.addMaleOption(model2_3);

        Node model1_1 = (Node) assetManager.loadAsset(new ModelKey("Characters/Female/Character1/character2.j3o"));
        Node model1_2 = (Node) assetManager.loadAsset(new ModelKey("Characters/Female/Character1/character3.j3o"));
        Node model1_3 = (Node) assetManager.loadAsset(new ModelKey("Characters/Female/Character1/character4.j3o"));
        player.addFemaleOption(model1_1);
        player.addFemaleOption(model1_2);
        player.addFemaleOption(model1_3);
        
        // The animation is activated and female option 0 is chosen only after all models and
        // options are registered with the player.
        player.activateAnimation("idle2");
        player.selectFemaleOption(0);
        

        // Attaching the player to this level's root node puts it under both lights added above.
        this.getRootNode().attachChild(player);
        
        // The loaded asset is cast to AccesoryCollection, so a loader returning any other type for
        // this path throws ClassCastException here.
        AccesoryCollection accesoryCollection = (AccesoryCollection) assetManager.loadAsset("Models/Accessories/accesories.ad");

        player.setAccesoryCollection(accesoryCollection);
        
        // The start pose is stored on the level first and then read back to place the player.
        this.setPlayerStartPosition(new Vector3f(-1.5f, -0.25f, -2.1123846f));
        this.setPlayerStartRotation(new Quaternion(0.0f, 0.77162457f, -0.0f, -0.6360783f));
        
        player.setLocalTranslation(this.getPlayerStartPosition());
        player.setLocalRotation(this.getPlayerStartRotation());

        
        Vector3f cameraLocation = new Vector3f(-3, 0.9f, -2.550000f);
        Quaternion cameraRotation = new Quaternion(5.677656e-08f, 0.64944804f, 6.647681e-08f, 0.76040596f);
        this.setCurrentCamera(new CameraEntity("customize",cameraLocation, cameraRotation));
        
        // start is called last, once lights, player, accessories, start pose and camera are all
        // set.
        start();
    }
    
    
}
