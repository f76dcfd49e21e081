package dae.navmesh;

import com.jme3.math.Vector3f;

public class NavMeshPathfinder {
    public NavMeshPathfinder(NavMesh navMesh) {
    }

    public void setEntityRadius(float radius) {
    }

    public void warp(Vector3f position) {
    }

    public boolean computePath(Vector3f goal) {
        return false;
    }

    public Path getPath() {
        return null;
    }
}
