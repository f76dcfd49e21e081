package dae.animation.custom;

import com.jme3.math.Matrix4f;

public class DAESkeleton {
    public DAESkeleton(DAEBone root) {
    }

    public Matrix4f getCurrentTransform(String boneName) {
        return null;
    }
}
