/*
 * Moves an actor along waypoints. play resolves the actor ("0" is the player, otherwise an NPC of
 * the current level). The path setup then starts the actor's animation, applies free or locked
 * movement, and hands the actor a CharacterPath through the listed waypoints, with an end
 * animation and either an end node or a look-at point. update reports the step finished at once
 * when waiting is off or the last waypoint was not found; otherwise it waits until the actor
 * leaves its path. The createPathToLocation helpers build single curve segments from positions.
 */
package dae.repest.level.event;

import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import dae.repest.level.WaypointEntity;
import dae.repest.player.Animatable;
import dae.repest.player.Player;

public class MoveActorEventPart extends EventPart {

    private String actorId;
    private String waypointId;
    private String animation;
    private String lookAtActorId;
    private String lookAtNodeId;
    private String endNode;
    private String movement;
    private boolean hide;
    private boolean loop;
    private String endanimation = "idle1";
    private Node toMove;
    private Animatable animatable;
    private WaypointEntity target;
    private CharacterPath characterPath;
    private boolean waitForPathFinished = false;
    private String[] wayPointIds;
    private EventManager manager;
    int currentWayPoint = 0;

    public MoveActorEventPart(String actorId, String targetNodeId, String waypointId, String animation, String endanimation, String movement, boolean loop, boolean hide, boolean noWait) {
        this.actorId = actorId;
        this.waypointId = waypointId;
        if (waypointId != null) {
            // Ids are split on commas without trimming, so "a,b" gives two ids and "a, b" looks up
            // " b".
            wayPointIds = waypointId.split(",");
        }
        this.animation = animation;
        // A null or empty end animation keeps the default idle1, so endanimation is never null
        // after construction.
        if (endanimation != null && endanimation.length() > 0) {
            this.endanimation = endanimation;
        }
        this.hide = hide;
        this.loop = loop;
        // noWait is inverted here, so by default update waits for the actor to leave its path.
        this.waitForPathFinished = !noWait;
        this.movement = movement;
    }

    @Override
    public void play(EventManager manager, PlayableCollection parent) {


        toMove = null;
        if ("0".equals(actorId)) {
            toMove = Player.getInstance();
            // The player is locked only when there are waypoints; other actors change movement
            // only through the movement setting.
            if (waypointId != null) {
                Player.getInstance().lockMovement();
            }
        } else {
            toMove = manager.getCurrentLevel().getNPC(actorId);
        }
        // manager must be set before createWalkSpline, which reads the current level through it.
        this.manager = manager;
        createWalkSpline();
        
    }
    
    private void createWalkSpline() {
        // An actor that was not found, or is not Animatable, gets no animation and no path.
        if (this.toMove != null && this.toMove instanceof Animatable) {

            Animatable a = (Animatable) this.toMove;
            this.animatable = a;
            if (animation != null) {
                if(this.endanimation == null) {
                    a.activateAnimation(animation);
                } else {
                a.activateAnimation(animation, endanimation, loop);
                }
            }
            if(this.movement != null) {
                if("free".equals(movement)) {
                    a.unlockMovement();
                } else if("locked".equals(movement)) {
                    a.lockMovement();
                }
            }
            
            if(this.waypointId != null) {
               this.characterPath = new CharacterPath();
                for(int i = 0; i < wayPointIds.length; i++) {
                // target is overwritten for each id, so after the loop it holds the lookup for the
                // last id. Missing ids are left out of the path, and a missing last id makes
                // update finish at once.
                target = this.manager.getCurrentLevel().getWaypointEntity(this.wayPointIds[i]);

                if (target != null) {
                    characterPath.addWayPoint(target.getWorldTranslation());

                }
                }
                characterPath.setEndAnimation(this.endanimation);
                // An end node takes precedence over any look-at target.
                if (endNode != null) {

                    Spatial goToEndNode = this.manager.getCurrentLevel().findObject(endNode);
                    if (goToEndNode != null) {
                        String disableCC = goToEndNode.getUserData("DisableCharacterControl");
                        // The node's DisableCharacterControl user data is parsed as text, so any
                        // value other than true (ignoring case), or an absent value, gives false.
                        boolean disable = (disableCC != null ? Boolean.parseBoolean(disableCC) : false);
                        characterPath.setFinalDestination(goToEndNode);
                        
                        characterPath.setDisabledCCForEndPoint(disable);

                    }
                } else {
                    Node lookAt = null;
                    if (lookAtActorId != null) {
                        // In this field the player is named "player", unlike the "0" used for
                        // actorId.
                        if ("player".equals(lookAtActorId)) {
                            lookAt = Player.getInstance();
                        } else {
                            lookAt = this.manager.getCurrentLevel().getNPC(lookAtActorId);
                        }
                        if(lookAt != null) {
                        characterPath.setFinalLookAt(lookAt.getWorldTranslation());
                        }
                    } else if(lookAtNodeId != null) {
                    Spatial lookAtNode = this.manager.getCurrentLevel().getRootNode().getChild(lookAtNodeId);
                    if(lookAtNode != null) {
                        characterPath.setFinalLookAt(lookAtNode.getWorldTranslation());
                    }
                    }

                }

                a.setCharacterPath(characterPath);
            }
        }
    }

    @Override
    public void update(float tpf) {


        // animatable is set whenever target is non-null, because both are assigned by the same
        // path setup.
        if (target != null) {
            if (!waitForPathFinished) {
                this.notifyEventPartFinished();
                
            } else if (!animatable.isOnPath()) {
                
                this.notifyEventPartFinished();
            }
        } else {
            this.notifyEventPartFinished();
        }
    }

    /**
     * Builds a segment from the actor's position to startFrom. The arguments go as the position, a
     * point 0.2 of the forward direction ahead of it, a point one unit short of startFrom along
     * the startFrom-to-endAt direction, and startFrom. Example: an actor at (0,0,0) facing
     * (0,0,1), with startFrom (0,0,10) and endAt (0,0,20), gives (0,0,0.2) and (0,0,9).
     */
    public CharacterPathSegment createPathToLocation(Animatable a, Vector3f startFrom, Vector3f endAt) {

        Vector3f point1 = a.getForwardDirection();
        point1.multLocal(0.2f);

        Vector3f startLoc = new Vector3f(a.getWorldTranslation());
        // add with a store argument writes startLoc plus point1 into point1 and leaves startLoc as
        // the position.
        startLoc.add(point1, point1);

        Vector3f normalEnd = endAt.subtract(startFrom);
        normalEnd.normalizeLocal();

        Vector3f point2 = startFrom.subtract(normalEnd);

        return new CharacterPathSegment(startLoc, point1, point2, startFrom);
    }

    /**
     * Segment from startFrom to endAt whose first handle lies 0.2 toward endAt. Example: startFrom
     * (0,0,0) and endAt (0,0,5) give point2 (0,0,0.2).
     */
    public CharacterPathSegment createPathToLocation(Animatable a, Vector3f startFrom, Vector3f endAt, Vector3f nextTo) {

        Vector3f point2 = endAt.subtract(startFrom);
        point2.normalizeLocal();
        point2.multLocal(0.2f);
        // The result goes into point2, so startFrom stays unchanged.
        startFrom.add(point2, point2);
        Vector3f point3 = nextTo.subtract(endAt);
        point3.normalizeLocal();
        point3.multLocal(0.2f);
        // point1 lies 0.2 before endAt, on the line on to nextTo: endAt (0,0,5), nextTo (3,0,5)
        // gives (-0.2,0,5), so the curve arrives heading for nextTo.
        Vector3f point1 = endAt.subtract(point3);

        return new CharacterPathSegment(startFrom, point2, point1, endAt);
    }

    public void setLookAtActorId(String lookAtActorId)
    {
        this.lookAtActorId = lookAtActorId;
    }

    public void setEndNode(String endNode)
    {
        this.endNode = endNode;
    }

    public void setLookAtNodeId(String lookAtNodeId)
    {
        this.lookAtNodeId = lookAtNodeId;
    }
}
