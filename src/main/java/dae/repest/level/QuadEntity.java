/*
 * A textured quad geometry whose material is loaded from the given asset path and queued in the
 * transparent bucket, so it is drawn after opaque geometry.
 */
package dae.repest.level;

import com.jme3.asset.AssetManager;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.shape.Quad;

public class QuadEntity extends Geometry {

    public QuadEntity(AssetManager assetManager, float width, float height, String mat) {
        setMesh(new Quad(width, height, true));
        setMaterial(assetManager.loadMaterial(mat));
        setQueueBucket(RenderQueue.Bucket.Transparent);
    }
}
