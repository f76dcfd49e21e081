/*
 * Holds one loaded level's scene graph and the registries tied to it: NPCs, triggers, waypoints
 * and quest locations are attached under a single root node, and NPCs, triggers, waypoints and
 * cameras are also indexed by id in hash maps. Game logic is delegated to an EventManager; the
 * level forwards picks, key registration, trigger enter/exit callbacks and throttled update ticks
 * to it, and most forwarding methods do nothing while no manager is set. Navigation data comes
 * either from a prebuilt mesh through setNavigationMesh or from generation out of the node stored
 * by setNavMesh, so setNavMesh must come before GenerateNavMesh. Event updates run only between
 * start and stop.
 */
package dae.repest.level;

import com.jme3.asset.AssetManager;
import com.jme3.asset.AssetNotFoundException;
import com.jme3.audio.AudioNode;
import com.jme3.bullet.BulletAppState;
import com.jme3.bullet.control.CharacterControl;
import com.jme3.collision.CollisionResults;
import com.jme3.input.InputManager;
import com.jme3.math.Quaternion;
import com.jme3.math.Ray;
import com.jme3.math.Vector3f;
import com.jme3.post.filters.FadeFilter;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import dae.navmesh.NavMesh;
import dae.navmesh.util.NavMeshGenerator;
import dae.repest.level.event.EventManager;
import dae.repest.level.event.TriggerListener;
import dae.repest.player.J3ONPC;
import dae.repest.player.NPC;

import de.lessvoid.nifty.Nifty;

import java.util.ArrayList;
import java.util.HashMap;

import jme3tools.optimize.GeometryBatchFactory;

public class Level implements TriggerListener {

    private Vector3f cameraPosition;
    private Vector3f playerStart;
    private Quaternion playerStartRotation;
    private EventManager eventManager;
    /**
     * Target rate of event-manager updates; 30 gives a minimum interval of about 0.033 s between
     * calls made in updateLogicalState.
     */
    private float eventFPS = 30.0f;
    private HashMap<String, CameraEntity> cameraEntities = new HashMap<String, CameraEntity>();
    /**
     * Waypoints added through addWaypointEntity are indexed here by their id.
     */
    private WaypointManager waypointManager = new WaypointManager("standard");
    private HashMap<String, NPC> npcMap = new HashMap<String, NPC>();
    private HashMap<String, TriggerNode> triggerMap = new HashMap<String, TriggerNode>();
    private HashMap<String, J3ONPC> j3onpcMap = new HashMap<String, J3ONPC>();
    private NavMesh navMesh;
    /**
     * Quest markers, kept in a list and also attached under the root node; they can be removed by
     * name or by instance.
     */
    private ArrayList<Spatial> questLocations = new ArrayList<Spatial>();
    /**
     * Becomes current either through addCameraEntity, when the entity is flagged as the start
     * camera, or through setCurrentCamera.
     */
    private CameraEntity currentCameraEntity;
    private Spatial currentCameraTarget;
    public AssetManager assetManager;
    private String levelName;
    private Node levelRootNode = new Node("levelRootNode");
    private BulletAppState physics;
    private FadeFilter fadeFilter;
    private boolean started = false;
    private Spatial radarModel;
    private NPC questNPC = null;
    /**
     * Source geometry for GenerateNavMesh; stays null until setNavMesh is called.
     */
    private Node navMeshNode;

    public void setQuestNPC(NPC questNPC) {
        this.questNPC = questNPC;
    }

    public NPC getQuestNPC() {
        return questNPC;
    }

    /**
     * Shadows start off for the whole level; enableShadows later switches the root to
     * CastAndReceive, which children inherit under jME's default inherit mode.
     */
    public Level(String levelName) {
        this.levelName = levelName;
        levelRootNode.setShadowMode(RenderQueue.ShadowMode.Off);
    }

    /**
     * Builds navMesh by batching navMeshNode's geometry into one mesh and running that mesh
     * through NavMeshGenerator. The generator is configured with the cell size, cell height,
     * maximum traversable step, border size and conservative-expansion flag set just below.
     */
    public void GenerateNavMesh(){
        float cellSize = 0.1f;
        float cellHeight = 0.5f;
        float minY = 0.0f;
        float maxTrav = 0.5f;
        float maxSlope = 45.0f;
        int minimumRegion = 0;
        float border = 0.1f;
        int maxEdge = 1;
        boolean useConservative = false;
        int mergeRegion = 1;
        int numVertexPerPoly = 3;
        float distField = 20.0f;
        float maxDisField = 10.0f;
        int minVerCount = 3;
        float contourSimpFactor = 0.1f;
        float detailSampleDist = 0.1f;
        NavMeshGenerator nav = new NavMeshGenerator();
        nav.setCellSize(cellSize);
        nav.setCellHeight(cellHeight);
        nav.setMaxTraversableStep(maxTrav);
        nav.setTraversableAreaBorderSize(border);
        nav.setUseConservativeExpansion(useConservative);

        System.out.println("Optimizing : " + navMeshNode);
        // With no source node the method returns before creating anything, so any earlier navMesh
        // is kept.
        if (navMeshNode == null) {
            return;
        }
        // GeometryBatchFactory merges geometries that share a material, so a node that collapses
        // to one child means all of its geometry ended up in a single mesh.
        Spatial opt = GeometryBatchFactory.optimize(navMeshNode);
        Mesh mesh = null;

        if (opt instanceof Node) {

            Node n2 = (Node) opt;
            // Only a batch with exactly one Geometry child is accepted. Several children, for
            // example from two materials, or a non-geometry child abort the method without
            // touching navMesh.
            if (n2.getChildren().size() == 1) {
                Spatial child = n2.getChild(0);
                if (!(child instanceof Geometry)) {
                    return;
                }
                mesh = ((Geometry) child).getMesh();

            } else {
                System.out.println("Not optimized");

                return;

            }
        }
        // navMesh is replaced before generation runs, so on failure the level holds a fresh,
        // never-loaded NavMesh rather than the previous one.
        navMesh = new NavMesh();
        System.out.println("Generating NavMesh Geometry...");
        // A null result signals that generation failed, and the empty NavMesh is left in place.
        Mesh navigationMesh = nav.optimize(mesh);
        if (navigationMesh != null) {
            System.out.println("Navmesh Geometry Generated!");
            System.out.println("Loading NavMesh...");
            navMesh.loadFromMesh(navigationMesh);
            System.out.println("NavMesh Loaded!");
        } else {
            System.out.println("Generating NavMesh Geometry Failed!");
        }

    }

    public NavMesh GetNavMesh() {
        return navMesh;

    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public String getLevelName() {
        return levelName;
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    public void setCameraPosition(Vector3f cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public Vector3f getCameraPosition() {
        return cameraPosition;
    }

    public void setPlayerStartPosition(Vector3f playerStart) {
        this.playerStart = playerStart;
    }

    public Vector3f getPlayerStartPosition() {
        return playerStart;
    }

    public void setPlayerStartRotation(Quaternion playerStartRotation) {
        this.playerStartRotation = playerStartRotation;
    }

    public Quaternion getPlayerStartRotation() {
        return playerStartRotation;
    }

    /**
     * Indexed by key, so a duplicate key replaces the earlier entry. If several entities carry the
     * start-camera flag, the last one added becomes current.
     */
    public void addCameraEntity(CameraEntity ce) {
        cameraEntities.put(ce.getKey(), ce);
        if (ce.isStartCam()) {
            currentCameraEntity = ce;
        }
    }

    public CameraEntity getCameraEntity(String key) {
        return cameraEntities.get(key);
    }

    public void addWaypointEntity(WaypointEntity e) {
        // Attached under the root so it is rendered and can be hit by collideWith.
        waypointManager.addWaypointEntity(e);
        levelRootNode.attachChild(e);
    }

    public WaypointEntity getWaypointEntity(String waypointId) {
        return waypointManager.getWaypointEntity(waypointId);
    }

    /**
     * A duplicate id replaces the map entry, but the earlier node stays attached. The NPC's
     * CharacterControl joins the physics space only if setPhysics was already called; NPCs added
     * before that get no physics.
     */
    public void addNPC(NPC npc) {
        this.npcMap.put(npc.getId(), npc);
        levelRootNode.attachChild(npc);
        CharacterControl control = npc.getControl(CharacterControl.class);
        if (control != null && physics != null) {
            physics.getPhysicsSpace().add(control);
        }
    }

    public void setPhysics(BulletAppState b) {
        this.physics = b;
    }

    public NPC getNPC(String id) {
        return npcMap.get(id);
    }

    /**
     * Links the manager back to this level; a null argument throws here because it is
     * dereferenced.
     */
    public void setEventManager(EventManager eventManager) {
        this.eventManager = eventManager;
        this.eventManager.setCurrentLevel(this);

    }

    /**
     * Sets this level as the manager's current one again before firing the loaded notification.
     */
    public void notifyLevelLoaded() {
        if (eventManager != null) {
            eventManager.setCurrentLevel(this);
            eventManager.notifyLevelLoaded();
        }

    }
    private float elapsedEventTime = 0.0f;

    /**
     * Frame time accumulates only while the level is started and has a manager. Once it exceeds
     * 1/eventFPS, the whole accumulated time goes to the manager and the counter resets. At 100
     * fps (tpf 0.01), the fourth frame reaches 0.04 > 0.0333, so update(0.04) is called.
     */
    public void updateLogicalState(float tpf) {
        if (eventManager != null && started) {
            elapsedEventTime += tpf;
            if (elapsedEventTime > 1.0f / eventFPS) {
                eventManager.update(elapsedEventTime);
                elapsedEventTime = 0.0f;
            }
        }
    }

    /**
     * The camera is reset only when switching to a different entity, so selecting the current
     * camera again keeps its state. SetLevel runs on every call.
     */
    public void setCurrentCamera(CameraEntity ce) {
        if (ce != currentCameraEntity) {
            System.out.println("Resetting camera");
            ce.reset();
        }
        currentCameraEntity = ce;
        ce.SetLevel(this);
    }

    public CameraEntity getCurrentCamera() {
        return currentCameraEntity;
    }

    public void setCurrentCameraTarget(Spatial target) {
        this.currentCameraTarget = target;
    }

    public Spatial getCurrentCameraTarget() {
        return currentCameraTarget;
    }

    public void setNifty(Nifty nifty) {
        if (eventManager != null) {
            eventManager.setNifty(nifty);
        }
    }

    public void entityPicked(Entity entity) {
        if (eventManager != null) {
            eventManager.notifyEntityPicked(entity);
        }
    }

    public void setParentEventManager(EventManager eventManager) {
        if (this.eventManager != null) {
            this.eventManager.setParentEventManager(eventManager);
        }
    }

    public void registerKeyEvents(InputManager inputManager) {
        if (eventManager != null) {
            eventManager.registerKeyEvents(inputManager);
        }
    }

    public void unregisterKeyEvents(InputManager inputManager) {
        if (eventManager != null) {
            eventManager.unregisterKeyEvents(inputManager);
        }
    }

    public void setAssetManager(AssetManager as) {
        this.assetManager = as;
    }

    /**
     * Returns null, after printing a message, when the asset is missing or building the AudioNode
     * throws a NullPointerException, so callers must check for null.
     */
    public AudioNode loadSound(String name) {
        AudioNode as = null;
        try {
            as = new AudioNode(assetManager, name);
        } catch (AssetNotFoundException ex) {
            System.out.println("sound " + name + " not found");

        } catch (NullPointerException ex) {
            System.out.println("sound " + name + " not found");
        }

        return as;
    }

    /**
     * jME's Node.getChild searches all descendants by name, not just direct children.
     */
    public Spatial getChild(String id) {
        return levelRootNode.getChild(id);
    }

    public void attachChild(Node node) {
        levelRootNode.attachChild(node);
    }

    public void remove() {
        levelRootNode.removeFromParent();
    }

    public void collideWith(Ray r, CollisionResults results) {
        levelRootNode.collideWith(r, results);
    }

    public Node getRootNode() {
        return levelRootNode;
    }

    public WaypointManager getWaypointManager() {
        return waypointManager;
    }

    public AssetManager getAssetManager() {
        return assetManager;
    }

    /**
     * Walks a dot-separated path one segment at a time. For "house.door", "house" is looked up
     * under the root, then "door" under that result. Each lookup is recursive, so segments need
     * not be direct children. The method returns null as soon as a segment is missing or the
     * current spatial is not a Node.
     */
    public Spatial findObject(String name) {
        String[] names = name.split("\\.");
        for (int i = 0; i < names.length; i++) {
            System.out.println(names[i]);
        }
        Spatial s = getRootNode();
        for (int i = 0; i < names.length; i++) {
            System.out.println("Trying to find : " + names[i]);
            if (!(s instanceof Node)) {
                return null;
            }
            s = ((Node) s).getChild(names[i]);
            if (s == null) {
                return null;
            }

        }
        return s;
    }

    public void enableShadows() {
        levelRootNode.setShadowMode(RenderQueue.ShadowMode.CastAndReceive);
    }

    public void setAsFollowCam(boolean use) {
        if (currentCameraEntity != null) {
            currentCameraEntity.setAsFollowCam(use);
        }
    }

    public Iterable<NPC> getNPCs() {
        return npcMap.values();
    }

    /**
     * Registers the level as the trigger's listener, so enter and exit callbacks route into the
     * event manager. An event manager must therefore be set before any trigger fires, because the
     * callbacks below do not check for null.
     */
    public void addTrigger(String triggerId, TriggerNode triggerNode) {
        triggerMap.put(triggerId, triggerNode);
        levelRootNode.attachChild(triggerNode);
        triggerNode.addTriggerListener(this);
    }

    public Iterable<TriggerNode> getTriggers() {
        return triggerMap.values();
    }

    /**
     * Forwarded to the event manager by trigger id, together with whatever user object overlapped.
     */
    public void triggerEntered(TriggerNode node, Object collided) {
        System.out.println("Trigger entered :" + node.getTriggerId() + "," + collided);
        eventManager.triggerEntered(node.getTriggerId(), collided);
    }

    public void triggerExited(TriggerNode node, Object collided) {
        System.out.println("Trigger exited :" + node.getTriggerId() + "," + collided);
        eventManager.triggerExited(node.getTriggerId(), collided);
    }

    public FadeFilter getFadeFilter() {
        return fadeFilter;
    }

    public void setFadeFilter(FadeFilter fadeFilter) {
        this.fadeFilter = fadeFilter;
    }

    /**
     * Fades are no-ops until a FadeFilter has been supplied.
     */
    public void fadeIn() {
        if (fadeFilter != null) {
            fadeFilter.fadeIn();
        }
    }

    public void fadeOut() {
        if (fadeFilter != null) {
            fadeFilter.fadeOut();
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void setRadarModel(Spatial radarModel) {
        this.radarModel = radarModel;
    }

    public Spatial getRadarModel() {
        return radarModel;
    }

    public void addQuestLocation(Spatial spatial) {
        questLocations.add(spatial);
        attachChild(spatial);
    }

    /**
     * Matches by spatial name, detaches only the first match from the scene and drops it from the
     * list. Unknown ids change nothing.
     */
    public void removeQuestLocation(String id) {
        Spatial toRemove = null;
        for (Spatial s : questLocations) {
            if (s.getName().equals(id)) {
                s.removeFromParent();
                toRemove = s;
                break;
            }
        }
        if (toRemove != null) {
            questLocations.remove(toRemove);
        }
    }

    /**
     * Removes the instance from the list and detaches it from its parent even if the list never
     * held it.
     */
    public void removeQuestLocation(Spatial toRemove) {
        questLocations.remove(toRemove);
        toRemove.removeFromParent();
    }

    public Iterable<Spatial> getQuestLocations() {
        return questLocations;
    }

    public int getNumQuestLocations() {
        return questLocations.size();
    }

    public void attachChild(Spatial spatial) {
        levelRootNode.attachChild(spatial);
    }
    
    /**
     * Only stores the source node; the mesh is built later, when GenerateNavMesh is called.
     */
    public void setNavMesh(Node nav){
        this.navMeshNode = nav;
    }

    /**
     * Loads a prebuilt navigation mesh directly. A Node must have a Geometry as its first child,
     * and any other spatial must itself be a Geometry. navMesh is replaced first, so null input
     * leaves an empty NavMesh.
     */
    public void setNavigationMesh(Spatial geometry) {
        navMesh = new NavMesh();
        System.out.println("Loading NavMesh Geometry...");
        if (geometry != null) {
            if (geometry instanceof Node) {
                System.out.println("Spatial is a node");
                Node n = (Node) geometry;
                Geometry g = (Geometry) n.getChild(0);
                Mesh mesh = g.getMesh();
                navMesh.loadFromMesh(mesh);

            } else {
                System.out.println("Spatial is a geometry");
                Geometry g = (Geometry) geometry;
                Mesh mesh = g.getMesh();
                navMesh.loadFromMesh(mesh);
            }

            System.out.println("NavMesh Loaded!");
        } else {
            System.out.println("Generating NavMesh Geometry Failed!");
        }

    }
}
