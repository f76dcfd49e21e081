package dae.repest.level.event;

import com.jme3.math.Vector3f;
import com.jme3.scene.Spatial;
import dae.repest.level.pathing.NaturalCharacterPathSegmentXZ;
import dae.repest.player.Animatable;

import java.util.ArrayList;

/**
 * The way an actor walks for a MoveActorEventPart: its waypoints in order, then the final
 * destination node if one is set. currentSegment indexes the point walked to; each segment runs
 * from where the actor stands, along its forward direction, to that point, arriving toward the
 * point after it. The last arrival faces along the final destination's forward (0,0,-1), else
 * toward the final look-at point, else straight on.
 */
public class CharacterPath {

    private ArrayList<Vector3f> waypoints = new ArrayList<Vector3f>();
    private int currentSegment = 0;
    private String endAnimation;
    private Spatial finalDestination;
    private boolean disableCCForEndPoint;
    private Vector3f finalLookAt;

    public void addWayPoint(Vector3f wp) {
        waypoints.add(wp);
    }

    public void setEndAnimation(String anim) {
        this.endAnimation = anim;
    }

    public String getEndAnimation() {
        return endAnimation;
    }

    public void setFinalDestination(Spatial node) {
        this.finalDestination = node;
    }

    /**
     * Whether the actor's character control is off on the last segment (the walk to the final
     * destination, or to the last waypoint without one).
     */
    public void setDisabledCCForEndPoint(boolean disable) {
        this.disableCCForEndPoint = disable;
    }

    public boolean isDisableCCForEndPoint() {
        return disableCCForEndPoint;
    }

    public void setFinalLookAt(Vector3f lookAt) {
        this.finalLookAt = lookAt;
    }

    private int getPointCount() {
        return waypoints.size() + (finalDestination != null ? 1 : 0);
    }

    private Vector3f getPoint(int index) {
        return index < waypoints.size() ? waypoints.get(index) : finalDestination.getWorldTranslation();
    }

    /**
     * Returns null once past the last segment, or when the path has no points.
     */
    public PathSegment getCurrentSegment(Animatable actor) {
        if (currentSegment < getPointCount()) {
            Vector3f startPos = actor.getWorldTranslation();
            Vector3f endPos = getPoint(currentSegment);
            Vector3f tangent;
            if (currentSegment < getPointCount() - 1) {
                tangent = getPoint(currentSegment + 1).subtract(endPos);
            } else if (finalDestination != null) {
                tangent = finalDestination.getWorldRotation().mult(new Vector3f(0, 0, -1));
            } else if (finalLookAt != null) {
                tangent = finalLookAt.subtract(endPos);
            } else {
                tangent = endPos.subtract(startPos);
            }
            return new NaturalCharacterPathSegmentXZ(startPos, actor.getForwardDirection(), endPos, tangent, 0.01f);
        }
        return null;
    }

    /**
     * This always advances, even past the end, and returns false once no segment is left.
     */
    public boolean nextSegment() {
        currentSegment++;
        return currentSegment < getPointCount();
    }

    public boolean isLastSegment() {
        return currentSegment == getPointCount() - 1;
    }

    /**
     * Always false: a path keeps the player locked when it ends. The event that walked the player
     * (MoveActorEventPart locks it) gives control back with a player movement="free" part.
     */
    public boolean isCharacterUnlockedAtEnd() {
        return false;
    }
}
