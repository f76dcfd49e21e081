package dae.animation;

import com.jme3.animation.AnimControl;
import com.jme3.asset.AssetInfo;
import com.jme3.asset.AssetLoader;
import com.jme3.asset.AssetManager;
import com.jme3.audio.AudioData;
import com.jme3.audio.AudioNode;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import dae.repest.level.CameraEntity;
import dae.repest.level.Level;
import dae.repest.level.NPCLocationEntity;
import dae.repest.level.PhysicsType;
import dae.repest.level.PickableNode;
import dae.repest.level.TriggerNode;
import dae.repest.level.WaypointEntity;
import dae.repest.level.WaypointManager;
import dae.repest.level.event.EventManager;
import dae.repest.player.J3ONPC;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX loader of .scene levels. The root element is not read; each element below it adds one part
 * to the Level, in file order. Vectors are written "[x,y,z]" as WaypointSaver writes them, and a
 * missing vector is (0,0,0). A rotation holds angles in degrees about x, y and z, applied negated
 * and in that order, as SBXReader applies them. Every path is an asset path.
 *
 * <scene>
 *   <player position="[0,0,0]" rotation="[0,0,0]"/>             the player start
 *   <camera id="c_start" position="[..]" rotation="[..]" start="true"/>
 *                                          a CameraEntity; the start camera becomes the current one
 *   <radar path="a.j3o"/>                                        the radar map
 *   <events path="a.event"/>                                     the level's EventManager
 *   <model name="floor" path="a.j3o" physics="CollisionMesh" position="[..]" rotation="[..]"/>
 *                      built by SBXReader.readGeometry; physics is a PhysicsType, BoundingBox when
 *                      absent; a NavMesh model is also the navigation mesh, found by its name
 *   <actor id="a1" name="Jan" path="a.j3o" animations="b.j3o" animation="idle1" position rotation/>
 *                      a J3ONPC on model path, with the animations of model animations, named
 *                      "actor_" + id as SBXReader names its NPCs
 *   <npclocation name="seat1" animation="sitidle" position="[..]" rotation="[..]"/>
 *   <waypoints path="a.waypoints"/>                              every waypoint of the file
 *   <trigger id="t1" min="[..]" max="[..]"/>       a TriggerNode, which takes max as the box size
 *   <coin name="coin1" path="a.j3o" value="1" sound="a.wav" position="[..]"/>
 *                      a spinning PickableNode of Type Coin; the sound plays when it is picked
 *   <sound name="amb" path="a.wav" volume="3" loop="true" position="[..]"/>
 *                      built by SBXReader.readSound; volume in tenths, 3 when absent
 * </scene>
 */
public class SceneReader extends DefaultHandler implements AssetLoader {

    private Level level;
    private AssetInfo info;
    private AssetManager manager;
    private SBXReader sbx = new SBXReader();

    @Override
    public Object load(AssetInfo assetInfo) throws IOException {
        info = assetInfo;
        manager = assetInfo.getManager();
        level = new Level(assetInfo.getKey().getName());
        InputStream stream = assetInfo.openStream();
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
            // do not resolve external entities
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.newSAXParser().parse(stream, this);
        } catch (ParserConfigurationException ex) {
            Logger.getLogger(SceneReader.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (SAXException ex) {
            Logger.getLogger(SceneReader.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } finally {
            stream.close();
        }
        return level;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        String name = atts.getValue("name");
        String path = atts.getValue("path");
        Vector3f position = vector(atts, "position");
        if ("player".equals(qName)) {
            level.setPlayerStartPosition(position);
            level.setPlayerStartRotation(rotation(atts));
        } else if ("camera".equals(qName)) {
            CameraEntity camera = new CameraEntity(atts.getValue("id"), position, rotation(atts));
            camera.setAsStartCam(Boolean.parseBoolean(atts.getValue("start")));
            level.addCameraEntity(camera);
        } else if ("radar".equals(qName)) {
            level.setRadarModel(manager.loadModel(path));
        } else if ("events".equals(qName)) {
            level.setEventManager((EventManager) manager.loadAsset(path));
        } else if ("model".equals(qName)) {
            String physics = atts.getValue("physics");
            sbx.currentPhysics = physics != null ? PhysicsType.valueOf(physics) : PhysicsType.BoundingBox;
            // The leading slash makes readGeometry take the path from the asset root.
            sbx.readGeometry("/" + path, info, level, vector(atts, "rotation"), position, name);
            if (sbx.currentPhysics == PhysicsType.NavMesh) {
                level.setNavigationMesh(level.getChild(name));
            }
        } else if ("actor".equals(qName)) {
            String id = atts.getValue("id");
            J3ONPC actor = new J3ONPC((Node) manager.loadModel(path), name, id);
            actor.copyAnimControl(manager.loadModel(atts.getValue("animations")).getControl(AnimControl.class));
            actor.createChannel();
            actor.activateAnimation(atts.getValue("animation"));
            actor.setName("actor_" + id);
            actor.setLocalRotation(rotation(atts));
            // Through the character control, which otherwise pulls the actor back to the origin.
            actor.setLocation(position);
            level.addNPC(actor);
            actor.createBillboard(manager);
        } else if ("npclocation".equals(qName)) {
            NPCLocationEntity location = new NPCLocationEntity(name, atts.getValue("animation"));
            location.setLocalTranslation(position);
            location.setLocalRotation(rotation(atts));
            level.attachChild(location);
        } else if ("waypoints".equals(qName)) {
            WaypointManager waypoints = (WaypointManager) manager.loadAsset(path);
            for (WaypointEntity waypoint : waypoints.getWaypoints()) {
                level.addWaypointEntity(waypoint);
            }
        } else if ("trigger".equals(qName)) {
            String id = atts.getValue("id");
            level.addTrigger(id, new TriggerNode(id, vector(atts, "min"), vector(atts, "max")));
        } else if ("coin".equals(qName)) {
            PickableNode coin = new PickableNode(true);
            coin.setName(name);
            coin.attachChild(manager.loadModel(path));
            coin.setUserData("Type", "Coin");
            coin.setUserData("Value", atts.getValue("value"));
            // Placed and updated first: createTrigger reads the world bound, and the trigger is
            // created where the coin lies.
            coin.setLocalTranslation(position);
            coin.updateGeometricState();
            coin.createTrigger();
            String sound = atts.getValue("sound");
            if (sound != null) {
                coin.setSound(new AudioNode(manager, sound, AudioData.DataType.Buffer));
            }
            level.attachChild(coin);
        } else if ("sound".equals(qName)) {
            String volume = atts.getValue("volume");
            sbx.readSound(path, info, level, position, name, volume != null ? Integer.parseInt(volume) : 3,
                    Boolean.parseBoolean(atts.getValue("loop")));
        }
    }

    private Vector3f vector(Attributes atts, String name) {
        String value = atts.getValue(name);
        // Drops the brackets before SBXReader parses the numbers.
        return value != null ? sbx.parseVector3f(value.substring(1, value.length() - 1)) : new Vector3f();
    }

    private Quaternion rotation(Attributes atts) {
        Vector3f angles = vector(atts, "rotation").multLocal(-FastMath.DEG_TO_RAD);
        // The same order as SBXReader's rotate calls: about x, then y, then z.
        return new Quaternion().fromAngles(angles.x, 0, 0)
                .multLocal(new Quaternion().fromAngles(0, angles.y, 0))
                .multLocal(new Quaternion().fromAngles(0, 0, angles.z));
    }
}
