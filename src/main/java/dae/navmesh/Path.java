package dae.navmesh;

import com.jme3.math.Vector3f;
import java.util.ArrayList;

/**
 * A path over a NavMesh as NavMeshPathfinder found it: the start, one point on every cell edge
 * the path crosses, and the goal.
 */
public class Path {

    private final ArrayList<Waypoint> waypoints = new ArrayList<Waypoint>();

    public ArrayList<Waypoint> getWaypoints() {
        return waypoints;
    }

    void addWaypoint(Vector3f position) {
        waypoints.add(new Waypoint(position));
    }

    public static class Waypoint {

        private final Vector3f position;

        Waypoint(Vector3f position) {
            this.position = position;
        }

        public Vector3f getPosition() {
            return position;
        }
    }
}
