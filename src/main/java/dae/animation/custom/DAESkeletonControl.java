package dae.animation.custom;

import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.SceneGraphVisitorAdapter;
import com.jme3.scene.VertexBuffer;
import com.jme3.scene.control.AbstractControl;
import com.jme3.math.Matrix4f;
import com.jme3.util.clone.Cloner;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Plays clips on the skeleton of a GMF model; GMFReader puts it on the model's root node. Every
 * update advances the active clip, poses the skeleton from its keys and skins the meshes below:
 * each vertex of a mesh with a bind pose is its BindPosePosition (and BindPoseNormal) moved by up
 * to four bones, BoneIndex giving the bone ids and BoneWeight their weights. The clip is looped,
 * or played once and followed by a looped end clip.
 */
public class DAESkeletonControl extends AbstractControl {

    private DAESkeleton skeleton;
    private ArrayList<AnimationSet> sets = new ArrayList<AnimationSet>();
    private String activeName;
    private DAEAnimation active;
    private String endName;
    private float time;

    public DAESkeletonControl(DAESkeleton skeleton) {
        this.skeleton = skeleton;
    }

    public void addAnimationSet(AnimationSet set) {
        // an actor type missing from the .desc gives no set
        if (set != null) {
            sets.add(set);
        }
    }

    /**
     * Loops the named clip. A name none of the sets knows leaves the current clip playing.
     */
    public void activateAnimation(String name) {
        activateAnimation(name, null);
    }

    /**
     * Plays the named clip once, then loops endName.
     */
    public void activateAnimation(String name, String endName) {
        for (AnimationSet set : sets) {
            DAEAnimation clip = set.getAnimation(name);
            if (clip != null) {
                active = clip;
                activeName = name;
                this.endName = endName;
                time = 0;
                return;
            }
        }
    }

    public String getActiveAnimation() {
        return activeName;
    }

    public DAESkeleton getSkeleton() {
        return skeleton;
    }

    @Override
    protected void controlUpdate(float tpf) {
        if (active == null) {
            return;
        }
        time += tpf;
        if (time > active.length) {
            if (endName != null) {
                String end = endName;
                endName = null;
                activateAnimation(end);
            }
            // still over the end: loop
            if (time > active.length) {
                time = active.length > 0 ? time % active.length : 0;
            }
        }
        skeleton.setPose(active, time);
        spatial.depthFirstTraversal(new SceneGraphVisitorAdapter() {
            @Override
            public void visit(Geometry geometry) {
                skin(geometry.getMesh());
            }
        });
    }

    private void skin(Mesh mesh) {
        VertexBuffer bindPosition = mesh.getBuffer(VertexBuffer.Type.BindPosePosition);
        if (bindPosition == null) {
            return;
        }
        FloatBuffer bindPos = (FloatBuffer) bindPosition.getData();
        VertexBuffer position = mesh.getBuffer(VertexBuffer.Type.Position);
        FloatBuffer pos = (FloatBuffer) position.getData();
        VertexBuffer bindNormal = mesh.getBuffer(VertexBuffer.Type.BindPoseNormal);
        VertexBuffer normal = mesh.getBuffer(VertexBuffer.Type.Normal);
        FloatBuffer bindNorm = bindNormal != null ? (FloatBuffer) bindNormal.getData() : null;
        FloatBuffer norm = bindNormal != null ? (FloatBuffer) normal.getData() : null;
        ByteBuffer indices = (ByteBuffer) mesh.getBuffer(VertexBuffer.Type.BoneIndex).getData();
        FloatBuffer weights = (FloatBuffer) mesh.getBuffer(VertexBuffer.Type.BoneWeight).getData();
        int vertices = bindPos.limit() / 3;
        for (int v = 0; v < vertices; v++) {
            float x = bindPos.get(v * 3), y = bindPos.get(v * 3 + 1), z = bindPos.get(v * 3 + 2);
            float px = 0, py = 0, pz = 0;
            float nx = 0, ny = 0, nz = 0;
            for (int k = v * 4; k < v * 4 + 4; k++) {
                float w = weights.get(k);
                if (w == 0) {
                    continue;
                }
                Matrix4f m = skeleton.skinning[indices.get(k) & 0xff];
                px += w * (m.m00 * x + m.m01 * y + m.m02 * z + m.m03);
                py += w * (m.m10 * x + m.m11 * y + m.m12 * z + m.m13);
                pz += w * (m.m20 * x + m.m21 * y + m.m22 * z + m.m23);
                if (bindNorm != null) {
                    float bx = bindNorm.get(v * 3), by = bindNorm.get(v * 3 + 1), bz = bindNorm.get(v * 3 + 2);
                    nx += w * (m.m00 * bx + m.m01 * by + m.m02 * bz);
                    ny += w * (m.m10 * bx + m.m11 * by + m.m12 * bz);
                    nz += w * (m.m20 * bx + m.m21 * by + m.m22 * bz);
                }
            }
            pos.put(v * 3, px).put(v * 3 + 1, py).put(v * 3 + 2, pz);
            if (bindNorm != null) {
                norm.put(v * 3, nx).put(v * 3 + 1, ny).put(v * 3 + 2, nz);
            }
        }
        position.updateData(pos);
        if (bindNorm != null) {
            normal.updateData(norm);
        }
    }

    /**
     * A copy of the model (loaded models are copies of the cached one) gets its own pose and its
     * own list of sets; bones and clips are shared.
     */
    @Override
    public void cloneFields(Cloner cloner, Object original) {
        super.cloneFields(cloner, original);
        skeleton = new DAESkeleton(skeleton.root);
        sets = new ArrayList<AnimationSet>(sets);
    }

    @Override
    protected void controlRender(RenderManager rm, ViewPort vp) {
    }
}
