package dae.navmesh;

import com.jme3.math.Vector3f;
import java.util.ArrayList;

public class Path {
    public ArrayList<Waypoint> getWaypoints() {
        return null;
    }

    public static class Waypoint {
        public Vector3f getPosition() {
            return null;
        }
    }
}
