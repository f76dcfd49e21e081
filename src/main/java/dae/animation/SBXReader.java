/*
 * Reads a line-based .sbx level description and builds a Level scene from it. load works as a
 * small state machine: a line starting with "Model" opens an entity block, "}" closes it, and
 * key=value lines inside a block set pending values. Those values become a scene object only when
 * the block's "path" key arrives, and the block's class name picks which read helper runs. Between
 * blocks only a camera position and an event manager asset are read. The helpers resolve models
 * through the AssetManager of the AssetInfo, apply degree rotations and positions, and either
 * attach the result to the level or register it through the Level's add methods. The fields
 * currentState, currentZone and currentPhysics carry state between load and the helpers.
 */
package dae.animation;

import com.jme3.asset.AssetInfo;
import com.jme3.asset.AssetLoader;
import com.jme3.asset.AssetNotFoundException;
import com.jme3.asset.ModelKey;
import com.jme3.audio.AudioNode;
import com.jme3.bounding.BoundingBox;
import com.jme3.bounding.BoundingVolume;
import com.jme3.bullet.collision.shapes.BoxCollisionShape;
import com.jme3.bullet.collision.shapes.CollisionShape;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.bullet.util.CollisionShapeFactory;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import dae.animation.custom.Animations;
import dae.repest.level.CameraEntity;
import dae.repest.level.ClothEntity;
import dae.repest.level.Level;
import dae.repest.level.PhysicsType;
import dae.repest.level.SituationEntity;
import dae.repest.level.WaypointEntity;
import dae.repest.level.ZoneEntity;
import dae.repest.level.event.EventManager;
import dae.repest.player.NPC;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Implements the AssetLoader interface to load levels from .sbx files.
 * Reads level data including geometry, environmental sounds, cloth entities,
 * zones, waypoints, and NPCs.
 * 
 */
public class SBXReader implements AssetLoader {

    /**
     * State enum to track what part of the file is being processed.
     */
    enum STATE {
        /**
         * MODEL holds while inside a "Model" block; PROPERTIES holds for level-wide keys between
         * blocks.
         */
        MODEL, PROPERTIES
    }

    /**
     * Starts in PROPERTIES so keys that appear before the first block are read as level settings.
     */
    STATE currentState = STATE.PROPERTIES;
    private String currentZone;
    /**
     * Reset to BoundingBox at each block header and changed by the block's physics key;
     * readGeometry reads it to choose the collision setup.
     */
    PhysicsType currentPhysics = null;
    
    /**
     * Loads a level from an SBX file.
     * Reads the file and processes entities based on their classname attribute.
     * Creates appropriate model representations for each entity type in the level.
     * 
     * @param info Asset information containing the path to the SBX file
     * @return The loaded Level object
     */
    @Override
    public Object load(AssetInfo info) throws IOException {
        // The level takes the asset key's name, and every entity created below is attached to or
        // registered with it.
        Level level = new Level(info.getKey().getName());
        
        // Uses the platform default charset; the finally block closes the reader even when parsing
        // throws.
        InputStreamReader isr = new InputStreamReader(info.openStream());
        BufferedReader br = new BufferedReader(isr);
        String line;
        
        // General fields
        Vector3f rotation = null;
        // These pending values are declared once for the whole file and are not cleared when a new
        // block starts, so a block that omits a key reuses the value from an earlier block; only
        // className, path and currentPhysics are reset on each "Model" line.
        Vector3f scaling = null;
        Vector3f position = null;
        String className = null;
        String path = null;
        String camID = null;
        String type = null;
        String animation = null;
        String eventid = null;
        String nr = null;
        
        // NPC fields
        String actorName = null;
        String actorId = null;
        
        // Cloth fields
        String description = null;
        String mUIFilename = null;
        String fUIFilename = null;
        
        // Audio fields
        int volume = 3;
        // Audio defaults hold until a block sets them: volume 3 becomes 0.3 in readSound, and the
        // empty name is used by any entity whose block has no name key.
        String name = "";
        boolean loop = false;
        
        try {
            while ((line = br.readLine()) != null) {
                line = line.trim();

                // A block header only needs to start with "Model"; the class name defaults to
                // geometry with bounding-box physics until the block's classname and physics keys
                // override them.
                if (line.startsWith("Model")) {
                    className = "geometry";
                    path = null;
                    currentPhysics = PhysicsType.BoundingBox;
                    currentState = STATE.MODEL;
                    continue;
                } else if (line.startsWith("}")) {
                    currentState = STATE.PROPERTIES;
                    continue;
                }

                // Only lines with exactly one "=" are used: "position"="1,2,3" gives two parts,
                // while a line without "=" or a value that contains "=" is skipped.
                String[] words = line.split("=");
                if(words.length != 2){
                    continue;
                }

                String propertyName = words[0];
                String propertyValue = words[1];

                // Stripping drops the first and last character on the assumption that the quotes
                // are paired, so "position" with its quotes becomes position.
                if (propertyName.startsWith("\"")) {
                    propertyName = propertyName.substring(1, propertyName.length() - 1);
                }
                if (propertyValue.startsWith("\"")) {
                    propertyValue = propertyValue.substring(1, propertyValue.length() - 1);
                }
            
                // Keys only record values here; nothing is built until "path" arrives, so a
                // block's classname and every other key it needs must come before its path line.
                if(currentState == STATE.MODEL){
                    // Process different properties based on type
                    if ("position".equals(propertyName)) {
                        position = parseVector3f(propertyValue);
                    } else if ("rotation".equals(propertyName)) {
                        rotation = parseVector3f(propertyValue);
                    } else if ("scale".equals(propertyName)) {
                        scaling = parseVector3f(propertyValue);
                    } else if ("name".equals(propertyName)) {
                        name = propertyValue;
                    } else if ("volume".equals(propertyName)) {
                        // A non-numeric volume throws NumberFormatException, and only the finally
                        // block runs before it leaves load.
                        volume = Integer.parseInt(propertyValue);
                    } else if ("sound".equals(propertyName)) {
                        path = propertyValue;
                    } else if ("loop".equals(propertyName)) {
                        loop = Boolean.parseBoolean(propertyValue);
                    } else if ("nextstate".equals(propertyName)) {
                        currentZone = propertyValue;
                    } else if ("physics".equals(propertyName)) {
                        // valueOf throws IllegalArgumentException for any name that is not a
                        // PhysicsType constant, and load does not catch it.
                        currentPhysics = PhysicsType.valueOf(propertyValue);
                    } else if ("cameraid".equals(propertyName)) {
                        camID = propertyValue;
                    } else if ("type".equals(propertyName)) {
                        type = propertyValue;
                    } else if ("animation".equals(propertyName)) {
                        animation = propertyValue;
                    } else if ("eventid".equals(propertyName)) {
                        eventid = propertyValue;
                    } else if ("chainnr".equals(propertyName)) {
                        eventid = propertyValue;
                    } else if ("nr".equals(propertyName)) {
                        nr = propertyValue;
                    } else if ("actorname".equals(propertyName)) {
                        actorName = propertyValue;
                    } else if ("actorid".equals(propertyName)) {
                        actorId = propertyValue;
                    } else if ("description".equals(propertyName)) {
                        description = propertyValue;
                    } else if ("maleclothbutton".equals(propertyName)) {
                        mUIFilename = propertyValue;
                    } else if ("femaleclothbutton".equals(propertyName)) {
                        fUIFilename = propertyValue;
                    }

                    // Checked apart from the chain above because this key triggers creation; its
                    // value is the model or mesh reference handed to the helper, while sound
                    // blocks use the earlier "sound" value instead.
                    if ("path".equals(propertyName)) {
                        // Create entity
                        if ("geometry".equals(className)) {
                            readGeometry(propertyValue, info, level, rotation, position, name);
                        } else if ("env_soundr".equals(className)) {
                            // A sound block whose "sound" key is missing or comes after its path
                            // only prints a message.
                            if (path != null) {
                                readSound(path, info, level, position, name, volume, loop);
                            } else {
                                System.out.println(propertyValue + " path not found");
                            }
                        } else if ("entitycloth".equals(className)) {
                            // The block's rotation is applied as angles in degrees.
                            readCloth(propertyValue, info, level, rotation, position, name, 
                                    description, mUIFilename, fUIFilename);
                        } else if ("entityinfo".equals(className)) {
                            readZone(propertyValue, info, level, rotation, position, name);
                        } else if ("entitysituation".equals(className)) {
                            readSituation(propertyValue, eventid, info, level, rotation, position, name);
                        } else if ("info_playerstart".equals(className)) {
                            // The player start takes only the block's position; the path value is
                            // ignored.
                            level.setPlayerStartPosition(position);
                        } else if ("info_camera".equals(className)) {
                            readInfoCamera(propertyValue, level, rotation, position, camID, eventid);
                        } else if ("info_waypoint".equals(className)) {
                            readInfoWaypoint(propertyValue, info, level, rotation, position, nr, eventid);
                        } else if ("NPC".equals(className)) {
                            readNPC(propertyValue, actorName, actorId, info, level, rotation, position, type, animation);
                        }
                    } else if ("classname".equals(propertyName)) {
                        // A class name that matches none of the branches above creates nothing
                        // when the path arrives.
                        className = propertyValue;
                    }
                }else if(currentState == STATE.PROPERTIES){
                    // Outside a block only these two keys are read; all other keys are ignored.
                    if ("cameraposition".equals(propertyName)) {
                        level.setCameraPosition(parseVector3f(propertyValue));
                    } else if ("eventmanager".equals(propertyName)) {
                        // The event manager is its own asset, loaded by the value as given,
                        // without the .sbx folder prefix.
                        level.setEventManager(
                                (EventManager) info.getManager().loadAsset(propertyValue));
                    }
                }
            }
        } finally {
            br.close();
        }

        return level;
    }

    /**
     * Parses a Vector3f from a string.
     * Supports both comma-separated and space-separated formats.
     * 
     * @param vectorStr the string representation of the vector
     * @return a Vector3f object
     */
    Vector3f parseVector3f(String vectorStr) {
        // Comma form first: "1,2,3" gives (1,2,3), and any parts past the third are ignored.
        String[] parts = vectorStr.split(",");
        if (parts.length >= 3) {
            float x = Float.parseFloat(parts[0]);
            float y = Float.parseFloat(parts[1]);
            float z = Float.parseFloat(parts[2]);
            return new Vector3f(x, y, z);
        } else {
            // Try space-separated format
            parts = vectorStr.split("\\s+");
            // "1 2 3" has a single comma part, so the whitespace split is used and gives (1,2,3).
            if (parts.length >= 3) {
                float x = Float.parseFloat(parts[0]);
                float y = Float.parseFloat(parts[1]);
                float z = Float.parseFloat(parts[2]);
                return new Vector3f(x, y, z);
            }
        }
        // Fewer than three parts in both forms, as in "1,2", gives (1,1,1); a part that is not a
        // number throws NumberFormatException instead.
        return new Vector3f(1, 1, 1); // Default scale
    }

    /**
     * Creates a geometry from the SBX file data.
     * 
     * @param modelPath path to the model file
     * @param info asset information for loading resources
     * @param level the level to attach the geometry to
     * @param rotation the rotation vector in degrees
     * @param position the position vector
     * @param name the name for the geometry
     */
    void readGeometry(String modelPath, AssetInfo info, Level level,
            Vector3f rotation, Vector3f position, String name) {
        // Clean up model name
        if (modelPath.startsWith("\"")) {
            // Removes one enclosing character from each end, assuming the path came wrapped in
            // quotes.
            modelPath = modelPath.substring(1, modelPath.length() - 1);
        }

        // Load the model
        ModelKey key;
        // A leading slash or backslash makes the path relative to the asset root; otherwise it is
        // appended to the folder of the .sbx key, so "house.j3o" next to "Levels/a.sbx" becomes
        // "Levels/house.j3o".
        if (modelPath.startsWith("/") || modelPath.startsWith("\\")) {
            key = new ModelKey(modelPath.substring(1));
        } else {
            key = new ModelKey(info.getKey().getFolder() + modelPath);
        }

        try {
            // When the asset cannot be located, the block adds nothing and prints nothing.
            if (info.getManager().locateAsset(key) != null) {
                Node model = null;
                try {
                    Object o = info.getManager().loadAsset(key);
                    // A single Geometry is wrapped in a new Node, so the rest of the method can
                    // treat the model as a Node with children.
                    if (o instanceof Node) {
                        model = (Node) o;
                    } else if (o instanceof Geometry) {
                        Geometry g = (Geometry) o;
                        model = new Node();
                        model.attachChild(g);
                    }
                } catch (Exception e) {
                    // A load failure is printed and the block is dropped before anything is
                    // attached to the level.
                    System.out.println("Could not load :" + key.getName());
                    System.out.println(e.getMessage());
                    return;
                }
                // A "physics" value already stored in the model's user data wins over the block's
                // physics key.
                if(model.getUserData("physics") == null)
                    model.setUserData("physics", currentPhysics.toString());
                level.attachChild(model);
                // add bounding box
                if (currentPhysics == PhysicsType.BoundingBox) {
                    BoundingVolume bv = model.getWorldBound();
                    if (bv instanceof BoundingBox) {
                        BoundingBox bb = (BoundingBox) bv;

                        Vector3f extent = new Vector3f();
                        bb.getExtent(extent);
                        
                        // Each child is shifted by the negated box center so the box sits around
                        // the node origin, and the body is then placed at position plus that
                        // center; with center (0,1,0) and position (5,0,0), the children move by
                        // (0,-1,0) and the body goes to (5,1,0).
                        for(Spatial spatial : model.getChildren()){
                            spatial.setLocalTranslation(bb.getCenter().negate());
                        }
                        
                        // The box shape takes half extents, so a model measuring 2 by 2 by 2 gives
                        // an extent of (1,1,1).
                        BoxCollisionShape bcs = new BoxCollisionShape(extent);
                        
                        Quaternion q = new Quaternion();
                        // Converts a copy from degrees to radians, so the shared rotation vector
                        // stays in degrees for any later block that sets no rotation of its own;
                        // no rotation at all gives none. Here the angles keep their sign; the
                        // non-physics branch below negates them.
                        Vector3f radians = rotation == null ? new Vector3f() : rotation.mult(FastMath.DEG_TO_RAD);
                        q.fromAngles(radians.x, radians.y, radians.z);
                        // Mass 0 makes the body static in Bullet.
                        RigidBodyControl body = new RigidBodyControl(bcs, 0f);
                        
                        model.addControl(body);
                        body.setPhysicsLocation(position.add(bb.getCenter()));
                        body.setPhysicsRotation(q);
                    }
                } else if (currentPhysics == PhysicsType.CollisionMesh) {
                	CollisionShape meshShape = CollisionShapeFactory.createMeshShape(model);
                    // The triangle mesh shape is built from the whole model and placed at the
                    // block's position as a static body with mass 0.
                    RigidBodyControl body = new RigidBodyControl(meshShape, 0f);
                    body.setKinematic(false);
                    model.addControl(body);
                    body.setPhysicsLocation(position);
                } else {
                    // Angles are in degrees. They are negated and applied
                    // about x, then y, then z, so 90 becomes -1.5708 radians.
                    if (rotation != null) {
                        model.rotate(-rotation.x * FastMath.DEG_TO_RAD, 0, 0);
                        model.rotate(0, -rotation.y * FastMath.DEG_TO_RAD, 0);
                        model.rotate(0, 0, -rotation.z * FastMath.DEG_TO_RAD);
                    }
                    if (position != null) {
                        model.move(position.x, position.y, position.z);
                    }
                }
                
                // The sitting-place count is stored on the model as a string.
                String nrOfSittingPlaces = model.getUserData("NrOfSittingPlaces");
                if (nrOfSittingPlaces != null) {
                    try {
                        Material orange = new Material(info.getManager(), "Common/MatDefs/Misc/Unshaded.j3md");
                        orange.setColor("Color", ColorRGBA.Orange);
                        Material blue = new Material(info.getManager(), "Common/MatDefs/Misc/Unshaded.j3md");
                        blue.setColor("Color", ColorRGBA.Blue);
                        // The count is trimmed before parsing, so " 2 " gives two places, read
                        // from the user data entries Sit1 and Sit2.
                        createSittingPlaces(model, Integer.parseInt(nrOfSittingPlaces.trim()), orange, blue);
                    } catch (NumberFormatException e) {
                        System.out.println("could not parse : " + nrOfSittingPlaces);
                    }
                }
                // The block's name is set last, after any sitting nodes have been added.
                model.setName(name);
            }
        } catch (AssetNotFoundException e) {
            // The asset name printed is the one from the file, before any folder prefix was added.
            System.out.println("path is not correct : " + modelPath);
        }
    }

    /**
     * Creates sitting place approximations in the geometry.
     */
    public void createSittingPlaces(Node geom, int nrOfSittingPlaces,
            Material mat1, Material mat2) {
        // Numbering starts at 1, so every entry from Sit1 up to SitN must be present on the node
        // as a string.
        for (int i = 1; i <= nrOfSittingPlaces; i++) {
            String dataName = "Sit" + i;
            String data = geom.getUserData(dataName);
            // Each entry holds two wrapped vectors separated by ";", and the first and last
            // characters of each part are dropped, so "(1,0,2);(0,0,-1)" gives position (1,0,2)
            // and dir (0,0,-1).
            String[] coords = data.split(";");
            Vector3f position = parseVector3f(coords[0].substring(1, coords[0].length() - 1));
            Vector3f dir = parseVector3f(coords[1].substring(1, coords[1].length() - 1));
            // The seat is moved 0.3 along dir: (1,0,2) with dir (0,0,-1) becomes (1,0,1.7); mult
            // returns a new vector, so dir itself is unchanged.
            position.addLocal(dir.mult(0.3f));

            Node dummy = new Node();
            dummy.setName(dataName);
            // The signed yaw that turns -z onto dir. For example, dir (0,0,-1) gives 0, (-1,0,0)
            // gives pi/2 and (1,0,0) gives -pi/2.
            dummy.rotate(0, FastMath.atan2(-dir.x, -dir.z), 0);
            dummy.setLocalTranslation(position);
            geom.attachChild(dummy);
            // Refreshes world transforms and bounds after each new dummy is attached.
            geom.updateGeometricState();
        }
    }

    /**
     * Creates a sound from the SBX file data.
     */
    void readSound(String path, AssetInfo info, Level level,
            Vector3f position, String name, int volume, boolean loop) {
        if (path.startsWith("\"")) {
            path = path.substring(1, path.length() - 1);
        }
        // mp3 paths are skipped, and no audio node is added for them.
        if (path.toLowerCase().endsWith("mp3")) {
            return;
        }
        // The path is used as an asset name without the .sbx folder prefix; false loads the sound
        // as a buffer rather than streaming it.
        AudioNode audio = new AudioNode(info.getManager(), path, false);
        audio.setLooping(loop);  // activate continuous playing
        audio.setPositional(true);
        audio.setLocalTranslation(position);
        // Volume is on a scale of tenths: 3 becomes 0.3 and 10 becomes 1.0.
        audio.setVolume(volume / 10.0f);
        audio.setName(name);
        level.attachChild(audio);
    }

    /**
     * Creates a cloth entity from the SBX file data.
     */
    private void readCloth(String path, AssetInfo info, Level level,
            Vector3f rotation, Vector3f position, String name,
            String description, String maleUITexture, String femaleUITexture) {

        // Every cloth block uses the same fixed marker model, cast to Node, inside a ClothEntity
        // that carries the name, description and the two UI texture names.
        Node geom = (Node) info.getManager().loadAsset(new ModelKey("Entities/Entity_Cloth.gmf"));
        ClothEntity model = new ClothEntity();
        model.attachChild(geom);
        level.attachChild(model);

        // Uses the same negated degree rotation as the non-physics geometry case, applied about x,
        // then y, then z.
        if (rotation != null) {
            model.rotate(-rotation.x * FastMath.DEG_TO_RAD, 0, 0);
            model.rotate(0, -rotation.y * FastMath.DEG_TO_RAD, 0);
            model.rotate(0, 0, -rotation.z * FastMath.DEG_TO_RAD);
        }
        if (position != null) {
            model.move(position.x, position.y, position.z);
        }
        System.out.println("Setting name to : " + name);
        model.setName(name);
        model.setDescription(description);
        model.setMaleUITexture(maleUITexture);
        model.setFemaleUITexture(femaleUITexture);
    }

    /**
     * Creates a zone entity from the SBX file data.
     */
    private void readZone(String path, AssetInfo info, Level level,
            Vector3f rotation, Vector3f position, String name) {

        Node geom = (Node) info.getManager().loadAsset(new ModelKey("Entities/Entity_Info.gmf"));
        // currentZone holds the last "nextstate" value seen and load never resets it, so a zone
        // block without nextstate takes the previous zone's value.
        ZoneEntity model = new ZoneEntity(currentZone);
        model.attachChild(geom);
        level.attachChild(model);

        if (rotation != null) {
            model.rotate(-rotation.x * FastMath.DEG_TO_RAD, 0, 0);
            model.rotate(0, -rotation.y * FastMath.DEG_TO_RAD, 0);
            model.rotate(0, 0, -rotation.z * FastMath.DEG_TO_RAD);
        }
        if (position != null) {
            model.move(position.x, position.y, position.z);
        }
        geom.setName(name);
    }

    /**
     * Creates a situation entity from the SBX file data.
     */
    private void readSituation(String path, String eventid, AssetInfo info, 
            Level level, Vector3f rotation, Vector3f position, String name) {

        Node geom = (Node) info.getManager().loadAsset(new ModelKey("Entities/Entity_Situation.gmf"));
        SituationEntity situation = new SituationEntity();
        // clone(false) attaches a copy that shares the materials of the loaded template.
        situation.attachChild(geom.clone(false));
        situation.setEventId(eventid);
        // Gives the situation a reference back to the level that contains it.
        situation.setParentLevel(level);
        level.attachChild(situation);
        // A situation takes only the block's position; no rotation is applied to it.
        if (position != null) {
            situation.move(position.x, position.y, position.z);
        }
        
        geom.setName(name);
    }

    /**
     * Creates a camera entity from the SBX file data.
     */
    private void readInfoCamera(String path, Level level, Vector3f rotation, 
            Vector3f position, String camID, String eventid) {
        // A camera is registered with the level by id and position only, and no node is attached
        // for it.
        level.addCameraEntity(new CameraEntity(camID, position));
    }

    /**
     * Creates a waypoint entity from the SBX file data.
     */
    public void readInfoWaypoint(String path, AssetInfo info, Level level, 
            Vector3f rotation, Vector3f position, String nr, String eventid) {
        // The waypoint is identified by the block's nr value.
        WaypointEntity wp = new WaypointEntity(nr);

        if (rotation != null) {
            wp.rotate(-rotation.x * FastMath.DEG_TO_RAD, 0, 0);
            wp.rotate(0, -rotation.y * FastMath.DEG_TO_RAD, 0);
            wp.rotate(0, 0, -rotation.z * FastMath.DEG_TO_RAD);
        }
        if (position != null) {
            wp.move(position.x, position.y, position.z);
        }
        // The billboard is created after the transform, and the waypoint is registered through
        // addWaypointEntity rather than attached directly.
        wp.createBillboard(info.getManager());
        level.addWaypointEntity(wp);
    }

    /**
     * Creates an NPC from the SBX file data.
     */
    private void readNPC(String meshName, String actorName,
            String actorId, AssetInfo info, Level level, Vector3f rotation,
            Vector3f position, String type, String animation) {

        // Mesh names resolve under a fixed folder, so "guard.j3o" becomes "Characters/NPC
        // meshes/guard.j3o".
        String path = "Characters/NPC meshes/" + meshName;      
        
        // Loaded outside the try, so if the descriptor is missing, its exception ends the whole
        // load instead of only this block.
        Animations desc = (Animations) info.getManager().loadAsset("Characters/Animations/Animations.desc");
        ModelKey key = new ModelKey(path);
        
        try {
            if (info.getManager().locateAsset(key) != null) {
                Node geom = (Node) info.getManager().loadAsset(key);
                // Marks the mesh with the physics value "NONE" in its user data before it is
                // wrapped.
                geom.setUserData("physics", "NONE");
                NPC model = new NPC(geom, actorName, actorId);
                model.setName("actor_" + actorId);
                // type selects the animation set from the descriptor, and animation then names the
                // clip to activate from that set.
                model.setAnimationSet(desc.getAnimationSet(type));
                model.activateAnimation(animation);
                
                if (rotation != null) {
                    model.rotate(-rotation.x * FastMath.DEG_TO_RAD, 0, 0);
                    model.rotate(0, -rotation.y * FastMath.DEG_TO_RAD, 0);
                    model.rotate(0, 0, -rotation.z * FastMath.DEG_TO_RAD);
                }
                if (position != null) {
                    model.move(position.x, position.y, position.z);
                }
                
                level.addNPC(model);
		// The billboard is created after the NPC has been added to the level and fully
		// transformed.
		model.createBillboard(info.getManager());
            }
        } catch (AssetNotFoundException e) {
            System.out.println("path is not correct : " + path);
        }
    }
}
