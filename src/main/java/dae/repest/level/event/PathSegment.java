package dae.repest.level.event;

import com.jme3.math.Vector3f;

/**
 * Curve piece sampled by a fraction along it, which getSegment advances by a distance; results go
 * into the passed vector.
 */
public interface PathSegment {
    public void interpolate(float fraction, Vector3f result);
    public float getSegment(float t, float lookAheadDistance);
    public void getTangent(float fraction, Vector3f tangent);
}
