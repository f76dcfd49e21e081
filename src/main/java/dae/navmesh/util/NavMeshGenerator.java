package dae.navmesh.util;

import com.jme3.scene.Mesh;

public class NavMeshGenerator {
    public void setCellSize(float v) {
    }

    public void setCellHeight(float v) {
    }

    public void setMaxTraversableStep(float v) {
    }

    public void setTraversableAreaBorderSize(float v) {
    }

    public void setUseConservativeExpansion(boolean v) {
    }

    public Mesh optimize(Mesh mesh) {
        return null;
    }
}
