package dae.animation.custom;

import com.jme3.math.Matrix4f;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The bone tree under a root bone with the pose of one model. Per bone it keeps the current
 * transform in model space (the parent's current transform times the bone's local one) and the
 * skinning matrix, current times inverse bind, indexed by bone id. The bone tree itself is not
 * changed, so copies of one model share it.
 */
public class DAESkeleton {

    final DAEBone root;
    /** Bones with every parent before its children. */
    private final ArrayList<DAEBone> bones = new ArrayList<DAEBone>();
    private final int[] parents;
    private final Matrix4f[] current;
    private final Matrix4f[] inverseBind;
    /** Skinning matrices by bone id. */
    final Matrix4f[] skinning;
    private final HashMap<String, Matrix4f> byName = new HashMap<String, Matrix4f>();

    public DAESkeleton(DAEBone root) {
        this.root = root;
        ArrayList<Integer> parentList = new ArrayList<Integer>();
        bones.add(root);
        parentList.add(-1);
        int maxId = 0;
        for (int i = 0; i < bones.size(); i++) {
            DAEBone bone = bones.get(i);
            maxId = Math.max(maxId, bone.id);
            for (DAEBone child : bone.children) {
                bones.add(child);
                parentList.add(i);
            }
        }
        parents = new int[bones.size()];
        current = new Matrix4f[bones.size()];
        inverseBind = new Matrix4f[bones.size()];
        skinning = new Matrix4f[maxId + 1];
        for (int i = 0; i < bones.size(); i++) {
            parents[i] = parentList.get(i);
            current[i] = new Matrix4f();
            skinning[bones.get(i).id] = new Matrix4f();
            byName.put(bones.get(i).name, current[i]);
        }
        setPose(null, 0);
        for (int i = 0; i < bones.size(); i++) {
            inverseBind[i] = current[i].invert();
        }
    }

    /**
     * Poses the bones at the given time of a clip. A bone the clip has no keys for (or every
     * bone, for a null clip) keeps its bind transform.
     */
    void setPose(DAEAnimation clip, float time) {
        Matrix4f key = new Matrix4f();
        for (int i = 0; i < bones.size(); i++) {
            DAEBone bone = bones.get(i);
            Matrix4f local = bone.transform;
            if (clip != null && clip.getTransform(bone.name, time, key)) {
                local = key;
            }
            if (parents[i] < 0) {
                current[i].set(local);
            } else {
                current[parents[i]].mult(local, current[i]);
            }
            if (inverseBind[i] != null) {
                current[i].mult(inverseBind[i], skinning[bone.id]);
            }
        }
    }

    public Matrix4f getCurrentTransform(String boneName) {
        return byName.get(boneName);
    }
}
