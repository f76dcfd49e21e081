package dae.animation.custom;

import com.jme3.math.Matrix4f;

public class DAEBone {
    public DAEBone(Matrix4f transform, String name, int id) {
    }

    public void addChild(DAEBone child) {
    }
}
