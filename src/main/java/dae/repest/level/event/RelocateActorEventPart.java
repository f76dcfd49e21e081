package dae.repest.level.event;

import com.jme3.math.Vector3f;
import com.jme3.scene.Spatial;

import dae.repest.level.Level;
import dae.repest.level.NPCLocationEntity;
import dae.repest.player.NPC;

/**
 * moves an NPC to a location node in the level.
 */
public class RelocateActorEventPart extends EventPart {

    /**
     * the id of the node to move the npc too
     */
    String nodeToMoveTo;
    /**
     * the id of the actor who will be moved
     */
    String actorId;
    /**
     * Optional override animation. When it is null, a location entity plays its own animation and
     * a plain node plays none.
     */
    String animation;

    /**
     * Creates a new movement event part
     *
     * @param nodeToMoveTo the id of the node the npc should move to
     * @param actorId id of the npc which will be moved
     */
    public RelocateActorEventPart(String nodeToMoveTo, String actorId) {
        this.nodeToMoveTo = nodeToMoveTo;
        this.actorId = actorId;
    }

    /**
     * places the npc at the target node and starts its animation, then
     * finishes this part.
     *
     * @param eventManager the eventmanager containing all events
     * @param source the collection this part belongs to
     */
    @Override
    public void play(EventManager eventManager, PlayableCollection source) {
        Level level = eventManager.getCurrentLevel();
        NPC actor = level.getNPC(actorId);
        Spatial targetNode = null;
        // Ids containing a dot are resolved through findObject. Plain ids are looked up by name
        // under the level's root node.
        if (nodeToMoveTo.contains(".")) {

            targetNode = eventManager.getCurrentLevel().findObject(nodeToMoveTo);
        } else {
            targetNode = level.getRootNode().getChild(nodeToMoveTo);
        }
        // If the actor or the node is missing nothing moves, but the part still finishes below.
        if (actor != null && targetNode != null) {
            if (targetNode instanceof NPCLocationEntity) {

                NPCLocationEntity nle = (NPCLocationEntity) targetNode;
                String nleAnimation = nle.getAnimation();

                actor.enableCharacterControl();
                actor.setCharacterPath(null);
                // Cloned so the 0.7 lift does not move the location entity itself. For example, an
                // entity at y=2.0 places the actor at y=2.7.
                Vector3f location = nle.getLocalTranslation().clone();
                location.y += 0.7f;
                actor.setLocation(location);
                actor.setLocalRotation(nle.getLocalRotation().clone());
                if (animation != null) {
                    actor.activateAnimation(animation);
                } else {
                    actor.activateAnimation(nleAnimation);
                }
                // Refreshes the world transforms so the new placement applies at once.
                actor.updateGeometricState();
            } else {
                // A plain node moves the actor only when its "DisableCharacterControl" user data
                // parses as true. A missing value or any other value leaves the actor where it is.
                String disableCC = targetNode.getUserData("DisableCharacterControl");
                boolean disableCharacterControl = false;
                if (disableCC != null) {
                    disableCharacterControl = Boolean.parseBoolean(disableCC);
                }
                if (disableCharacterControl) {
                    actor.disableCharacterControl();
                    // Unlike the location entity branch, this uses world rotation and world
                    // translation.
                    actor.setLocalRotation(targetNode.getWorldRotation().clone());
                        Vector3f location = targetNode.getWorldTranslation().clone();
                    location.y += 0.7f;
                    actor.setLocation(location);
                    if (animation != null) {
                        actor.activateAnimation(animation);
                    }
                }
            }
        }
        // Finishes right away, so no update loop is needed.
        notifyEventPartFinished();
    }

    public void setAnimation(String animation) {
        this.animation = animation;
    }
}
