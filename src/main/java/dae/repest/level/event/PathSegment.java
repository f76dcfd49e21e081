package dae.repest.level.event;

import com.jme3.math.Vector3f;

/**
 * Curve piece sampled by distance; results go into the passed vector.
 */
public interface PathSegment {
    public void interpolate(float currentDistance, Vector3f result);
    public float getSegment(float t, float lookAheadDistance);
    public void getTangent(float originalDistance, Vector3f tempV);
}
