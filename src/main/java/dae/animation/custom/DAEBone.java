package dae.animation.custom;

import com.jme3.math.Matrix4f;

import java.util.ArrayList;

/**
 * One bone of a GMF skeleton as GMFReader reads it: its bind transform relative to the parent
 * bone (the root's is relative to the model), its name and its id. The id is the number the
 * BoneIndex buffer of a skinned surface uses for this bone.
 */
public class DAEBone {

    final Matrix4f transform;
    String name;
    final int id;
    final ArrayList<DAEBone> children = new ArrayList<DAEBone>();

    public DAEBone(Matrix4f transform, String name, int id) {
        this.transform = transform;
        this.name = name;
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addChild(DAEBone child) {
        children.add(child);
    }
}
