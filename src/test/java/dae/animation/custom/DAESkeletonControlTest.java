/*
 * Builds tiny GMF model files byte by byte and checks that GMFReader loads them into a node
 * carrying a DAESkeletonControl. It also checks that the control plays clips from an animation
 * description onto both the bones and the skinned vertices. assets writes the shared two-bone
 * model and returns an asset manager with the GMF, anim and desc loaders. load adds animation set
 * "t" from test.desc and returns the live position buffer, which the tests read again after each
 * logical update. Every buffer is little-endian and is built only from the GMF constants imported
 * from GMFReader, ints and floats.
 */
package dae.animation.custom;

import static dae.animation.GMFReader.*;
import static org.junit.Assert.assertEquals;

import com.jme3.asset.AssetManager;
import com.jme3.asset.DesktopAssetManager;
import com.jme3.asset.plugins.ClasspathLocator;
import com.jme3.asset.plugins.FileLocator;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.VertexBuffer;

import dae.animation.AnimationReader;
import dae.animation.AnimationsLoader;
import dae.animation.GMFReader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DAESkeletonControlTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes "Characters/NPC meshes/a.gmf" under root: bone "root" (id 0) at the origin with
     * bone "child" (id 1) one up, and a surface whose vertex (0,0,0) follows root and (0,2,0)
     * follows child. Returns an asset manager that finds it, with the loaders RePest registers.
     */
    public static AssetManager assets(File root) throws Exception {
        // 1000 bytes is room enough; only the first b.position() bytes reach the file.
        ByteBuffer b = ByteBuffer.allocate(1000).order(ByteOrder.LITTLE_ENDIAN);
        ints(b, 0, 0, 0, 64, GMF_NODE, 2, 0);
        matrix(b, 0);
        // First bone with id 0 and a properties block naming it "root", then a second bone with a
        // matrix one unit up, id 1 and the name "child".
        ints(b, GMF_BONE, 2, 0);
        matrix(b, 0);
        ints(b, 0);
        name(b, "root");
        ints(b, GMF_BONE, 1, 0);
        matrix(b, 1);
        ints(b, 1);
        name(b, "child");
        // Two vertex positions: (0,0,0) and (0,2,0).
        ints(b, GMF_SURFACE, 3, 0, GMF_VERTEXARRAY, 0, 0, 2, GMF_POSITION, GMF_FLOAT, 3);
        b.putFloat(0).putFloat(0).putFloat(0).putFloat(0).putFloat(2).putFloat(0);
        // Bone indices are four unsigned bytes per vertex, which is one little-endian int per
        // vertex. The value 0 puts bone 0 in vertex 0's first slot, and the value 1 puts bone 1 in
        // vertex 1's first slot; the other three slots stay 0.
        ints(b, GMF_VERTEXARRAY, 0, 0, 2, GMF_BONEINDICE, GMF_UNSIGNED_BYTE, 4, 0, 1);
        // Likewise, each vertex's first weight byte is 255, the largest unsigned byte, and its
        // other three are 0, so each vertex follows one bone only.
        ints(b, GMF_VERTEXARRAY, 0, 0, 2, GMF_BONEWEIGHT, GMF_UNSIGNED_BYTE, 4, 255, 255);
        File file = new File(root, "Characters/NPC meshes/a.gmf");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array(), 0, b.position());
        }
        AssetManager assets = new DesktopAssetManager(true);
        assets.registerLocator(null, ClasspathLocator.class);
        assets.registerLocator(root.getPath(), FileLocator.class);
        assets.registerLoader(GMFReader.class, "gmf");
        assets.registerLoader(AnimationReader.class, "anim");
        assets.registerLoader(AnimationsLoader.class, "desc");
        return assets;
    }

    /**
     * Writes each value as a 4-byte int at the buffer's current position.
     */
    private static void ints(ByteBuffer b, int... values) {
        for (int value : values) {
            b.putInt(value);
        }
    }

    /**
     * Writes sixteen floats: a unit 3x3 part in the first three rows, then y in the fourteenth
     * place and 1 in the last. The plain 0 ints read back as float 0 because
     * Float.floatToIntBits(0f) is 0. A y of 1 is read back below as the child's m13.
     */
    private static void matrix(ByteBuffer b, float y) {
        ints(b, Float.floatToIntBits(1), 0, 0, 0, 0, Float.floatToIntBits(1), 0, 0, 0, 0, Float.floatToIntBits(1), 0, 0);
        b.putFloat(y).putFloat(0).putFloat(1);
    }

    /**
     * A properties block with one entry: the NUL-terminated key "name" followed by the
     * NUL-terminated value.
     */
    private static void name(ByteBuffer b, String name) {
        ints(b, GMF_PROPERTIES, 0, 0, 1);
        b.put(("name\0" + name + "\0").getBytes());
    }

    /**
     * Set by load and read by the tests after it returns.
     */
    private Node model;
    private DAESkeletonControl control;

    private FloatBuffer load() throws Exception {
        AssetManager assets = assets(tmp.getRoot());
        model = (Node) assets.loadModel("Characters/NPC meshes/a.gmf");
        control = model.getControl(DAESkeletonControl.class);
        // test.desc comes from the classpath; the clips played below are looked up only after set
        // "t" is added.
        Animations animations = (Animations) assets.loadAsset("dae/animation/custom/test.desc");
        control.addAnimationSet(animations.getAnimationSet("t"));
        // The first child's mesh position buffer. Updates write the skinned positions into it, so
        // the tests read the same buffer after each update instead of loading again.
        return ((Geometry) model.getChild(0)).getMesh().getFloatBuffer(VertexBuffer.Type.Position);
    }

    @Test
    public void clipMovesChildBoneAndSkin() throws Exception {
        FloatBuffer position = load();
        control.activateAnimation("wave");
        model.updateLogicalState(0.5f);
        // halfway: child turned 45 degrees about z and moved 0.5 along z
        assertEquals(0.5f, control.getSkeleton().getCurrentTransform("child").m23, 1e-5f);
        // Worked check: child pivots at (0,1,0), and vertex (0,2,0) sits one unit above it. Turned
        // 45 degrees about z, that offset becomes (-0.7071, 0.7071), which gives (-0.7071,
        // 1.7071), and z is 0.5.
        assertEquals(-0.7071f, position.get(3), 1e-4f);
        assertEquals(1.7071f, position.get(4), 1e-4f);
        assertEquals(0.5f, position.get(5), 1e-4f);
        // Vertex 0 follows root, which the clip leaves in place, so its y stays 0.
        assertEquals(0f, position.get(1), 1e-5f);
    }

    @Test
    public void endClipLoopsAfterClipPlayedOnce() throws Exception {
        FloatBuffer position = load();
        control.activateAnimation("wave", "rest");
        // 0.6 s is still inside the one-second wave clip.
        model.updateLogicalState(0.6f);
        assertEquals("wave", control.getActiveAnimation());
        // At 1.2 s wave has played once, so the end clip rest has taken over.
        model.updateLogicalState(0.6f);
        assertEquals("rest", control.getActiveAnimation());
        // An unknown name changes nothing, and rest stays active.
        control.activateAnimation("unknown");
        model.updateLogicalState(1.5f);
        assertEquals("rest", control.getActiveAnimation());
        // 1.5 s into the one second clip: looped back to its middle
        assertEquals(-0.7071f, position.get(3), 1e-4f);
    }

    /** A child bone before its parent's name, a color array, 32-bit indices and float weights all load. */
    @Test
    public void gmfReaderLoadsEveryArrayKindAndBoneOrder() throws Exception {
        ByteBuffer b = ByteBuffer.allocate(1000).order(ByteOrder.LITTLE_ENDIAN);
        ints(b, 0, 0, 0, 64, GMF_NODE, 2, 0);
        matrix(b, 0);
        ints(b, GMF_BONE, 2, 0);
        matrix(b, 0);
        // Root's id 0 is followed directly by the child bone, so root's name block arrives only
        // after child's.
        ints(b, 0, GMF_BONE, 1, 0);
        matrix(b, 1);
        ints(b, 1);
        name(b, "child");
        name(b, "root");
        // Three vertices: (0,0,0), (0,2,0) and (1,0,0).
        ints(b, GMF_SURFACE, 5, 0, GMF_VERTEXARRAY, 0, 0, 3, GMF_POSITION, GMF_FLOAT, 3);
        b.putFloat(0).putFloat(0).putFloat(0).putFloat(0).putFloat(2).putFloat(0).putFloat(1).putFloat(0).putFloat(0);
        // One int of four colour bytes per vertex, with 7 in the first byte.
        ints(b, GMF_VERTEXARRAY, 0, 0, 3, GMF_COLOR, GMF_UNSIGNED_BYTE, 4, 7, 7, 7);
        // One triangle with indices 0, 2, 1 as 32-bit ints, so the index buffer is an IntBuffer
        // whose second entry is 2.
        ints(b, GMF_INDICEARRAY, 0, 0, 3, GMF_TRIANGLES, GMF_UNSIGNED_INT, 0, 2, 1);
        ints(b, GMF_VERTEXARRAY, 0, 0, 3, GMF_BONEINDICE, GMF_UNSIGNED_BYTE, 4, 0, 1, 0);
        ints(b, GMF_VERTEXARRAY, 0, 0, 3, GMF_BONEWEIGHT, GMF_FLOAT, 4);
        // Four float weights per vertex: vertex 0 entirely on its first bone, vertex 1 split 0.5
        // and 0.5, vertex 2 entirely on its first bone.
        for (float w : new float[]{1, 0, 0, 0, .5f, .5f, 0, 0, 1, 0, 0, 0}) {
            b.putFloat(w);
        }
        File file = new File(tmp.getRoot(), "Models/b.gmf");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Arrays.copyOf(b.array(), b.position()));
        AssetManager assets = assets(tmp.getRoot());
        Node loaded = (Node) assets.loadModel("Models/b.gmf");
        // child still gets its matrix although its name came before root's; m13 is the 1 written
        // as y.
        assertEquals(1f, loaded.getControl(DAESkeletonControl.class).getSkeleton().getCurrentTransform("child").m13, 1e-6f);
        Mesh mesh = ((Geometry) loaded.getChild(0)).getMesh();
        assertEquals(2, ((IntBuffer) mesh.getBuffer(VertexBuffer.Type.Index).getData()).get(1));
        FloatBuffer weights = mesh.getFloatBuffer(VertexBuffer.Type.BoneWeight);
        // 3 vertices times 4 weights gives 12 entries, and index 5 is vertex 1's second weight,
        // 0.5.
        assertEquals(12, weights.limit());
        assertEquals(.5f, weights.get(5), 0f);
    }
}
