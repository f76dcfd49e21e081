package dae.navmesh;

import com.jme3.scene.Mesh;

public class NavMesh {
    public void loadFromMesh(Mesh mesh) {
    }
}
