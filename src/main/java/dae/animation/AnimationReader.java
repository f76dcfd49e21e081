package dae.animation;

import com.jme3.asset.AssetInfo;
import com.jme3.asset.AssetLoader;
import com.jme3.math.Matrix4f;

import dae.animation.custom.DAEAnimation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads an .anim file: one clip of the DAE skeleton of a GMF model. Plain text, line by line:
 * <pre>
 * fps 30
 * bone Bip01 Spine
 * 1 0 0 0  0 1 0 0  0 0 1 0  0 0.5 0 1
 * </pre>
 * "fps" gives the keys per second (30 when absent), "bone" starts the keys of the named bone and
 * every other line is one key of that bone: its transform relative to the parent bone as 16
 * numbers, column by column like a GMF matrix (the translation is numbers 13 to 15). Empty lines
 * and lines starting with # are skipped. An empty file is a clip that keeps every bone in its
 * bind pose.
 */
public class AnimationReader implements AssetLoader {

    @Override
    public Object load(AssetInfo assetInfo) throws IOException {
        float fps = 30;
        HashMap<String, ArrayList<Matrix4f>> bones = new HashMap<String, ArrayList<Matrix4f>>();
        ArrayList<Matrix4f> keys = null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(assetInfo.openStream(), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("fps ")) {
                    fps = Float.parseFloat(line.substring(4).trim());
                } else if (line.startsWith("bone ")) {
                    keys = new ArrayList<Matrix4f>();
                    bones.put(line.substring(5).trim(), keys);
                } else {
                    String[] numbers = line.split("\\s+");
                    Matrix4f key = new Matrix4f();
                    for (int y = 0; y < 4; y++) {
                        for (int x = 0; x < 4; x++) {
                            key.set(x, y, Float.parseFloat(numbers[y * 4 + x]));
                        }
                    }
                    keys.add(key);
                }
            }
        } finally {
            reader.close();
        }
        HashMap<String, Matrix4f[]> clip = new HashMap<String, Matrix4f[]>();
        for (String bone : bones.keySet()) {
            clip.put(bone, bones.get(bone).toArray(new Matrix4f[0]));
        }
        return new DAEAnimation(fps, clip);
    }
}
