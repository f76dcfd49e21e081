package dae.animation.custom;

import com.jme3.math.Matrix4f;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.util.Map;

/**
 * One clip of a DAE skeleton, as AnimationReader reads it: per bone name the key transforms,
 * relative to the parent bone like the bind transforms, spaced 1/framesPerSecond seconds apart.
 * The clip lasts until the last key of its longest bone.
 */
public class DAEAnimation {

    private final float framesPerSecond;
    private final Map<String, Matrix4f[]> keys;
    final float length;

    public DAEAnimation(float framesPerSecond, Map<String, Matrix4f[]> keys) {
        this.framesPerSecond = framesPerSecond;
        this.keys = keys;
        int frames = 1;
        for (Matrix4f[] boneKeys : keys.values()) {
            frames = Math.max(frames, boneKeys.length);
        }
        length = (frames - 1) / framesPerSecond;
    }

    /**
     * Stores the bone's transform at the given time, between the two keys around it (translation
     * interpolated linearly, rotation spherically). Returns false when the clip has no keys for
     * the bone.
     */
    boolean getTransform(String bone, float time, Matrix4f store) {
        Matrix4f[] boneKeys = keys.get(bone);
        if (boneKeys == null || boneKeys.length == 0) {
            return false;
        }
        float frame = time * framesPerSecond;
        int index = (int) frame;
        if (index >= boneKeys.length - 1) {
            store.set(boneKeys[boneKeys.length - 1]);
            return true;
        }
        float t = frame - index;
        Vector3f translation = boneKeys[index].toTranslationVector()
                .interpolateLocal(boneKeys[index + 1].toTranslationVector(), t);
        Quaternion rotation = new Quaternion().slerp(boneKeys[index].toRotationQuat(),
                boneKeys[index + 1].toRotationQuat(), t);
        store.loadIdentity();
        store.setRotationQuaternion(rotation);
        store.setTranslation(translation);
        return true;
    }
}
