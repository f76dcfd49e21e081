package dae.repest.level.pathing;

import com.jme3.math.Vector3f;
import dae.repest.level.event.PathSegment;

/**
 * Cubic Bezier segment in the XZ plane for a walking character: it leaves start along direction
 * and arrives at end along tangent. The control points lie a third of the start-end distance
 * along the two directions, and the whole curve keeps start's height. getSegment walks forward
 * by arc length in fraction steps of the given size.
 */
public class NaturalCharacterPathSegmentXZ implements PathSegment {

    private Vector3f start;
    private Vector3f cp1;
    private Vector3f cp2;
    private Vector3f end;
    private float step;

    public NaturalCharacterPathSegmentXZ(Vector3f start, Vector3f direction, Vector3f end, Vector3f tangent, float step) {
        this.start = new Vector3f(start);
        this.end = new Vector3f(end.x, start.y, end.z);
        this.step = step;
        float reach = this.start.distance(this.end) / 3f;
        // Only the horizontal part of the directions counts; a zero direction puts the control
        // point on the end point itself.
        Vector3f leave = new Vector3f(direction.x, 0, direction.z).normalizeLocal();
        Vector3f arrive = new Vector3f(tangent.x, 0, tangent.z).normalizeLocal();
        cp1 = this.start.add(leave.multLocal(reach));
        cp2 = this.end.subtract(arrive.multLocal(reach));
    }

    public void interpolate(float t, Vector3f result) {
        float i = 1 - t;
        float b0 = i * i * i;
        float b1 = 3 * t * i * i;
        float b2 = 3 * t * t * i;
        float b3 = t * t * t;
        result.set(start.x * b0 + cp1.x * b1 + cp2.x * b2 + end.x * b3,
                start.y,
                start.z * b0 + cp1.z * b1 + cp2.z * b2 + end.z * b3);
    }

    /**
     * Sums chord lengths over fraction steps until lookAheadDistance is covered; the last step is
     * cut back in proportion so the walked distance is not overshot. The result is at most 1.
     */
    public float getSegment(float t, float lookAheadDistance) {
        Vector3f oldPosition = new Vector3f();
        Vector3f curPosition = new Vector3f();
        interpolate(t, oldPosition);
        float traveledDistance = 0;
        while (traveledDistance < lookAheadDistance && t < 1f) {
            float next = Math.min(t + step, 1f);
            interpolate(next, curPosition);
            float length = oldPosition.distance(curPosition);
            if (traveledDistance + length >= lookAheadDistance) {
                return t + (next - t) * (lookAheadDistance - traveledDistance) / length;
            }
            traveledDistance += length;
            t = next;
            oldPosition.set(curPosition);
        }
        return Math.min(t, 1f);
    }

    /**
     * Normalized walking direction at the fraction. Where the curve has no direction the vector is
     * left untouched, so the caller keeps the value it put in.
     */
    public void getTangent(float t, Vector3f tangent) {
        float i = 1 - t;
        float b0 = 3 * i * i;
        float b1 = 6 * i * t;
        float b2 = 3 * t * t;
        float x = (cp1.x - start.x) * b0 + (cp2.x - cp1.x) * b1 + (end.x - cp2.x) * b2;
        float z = (cp1.z - start.z) * b0 + (cp2.z - cp1.z) * b1 + (end.z - cp2.z) * b2;
        if (x * x + z * z > 0) {
            tangent.set(x, 0, z).normalizeLocal();
        }
    }
}
