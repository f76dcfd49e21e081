package dae.repest.level.pathing;

import com.jme3.math.Vector3f;
import dae.repest.level.event.PathSegment;

public class NaturalCharacterPathSegmentXZ implements PathSegment {
    public NaturalCharacterPathSegmentXZ(Vector3f start, Vector3f direction, Vector3f end, Vector3f tangent, float step) {
    }

    public void interpolate(float currentDistance, Vector3f result) {
    }

    public float getSegment(float t, float lookAheadDistance) {
        return 0;
    }

    public void getTangent(float originalDistance, Vector3f tempV) {
    }
}
