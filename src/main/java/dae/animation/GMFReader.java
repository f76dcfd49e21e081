/*
 * Loads a binary, little-endian GMF model as a jME asset and returns a Node with one Geometry per
 * surface, plus a skeleton control when a bone hierarchy was read. load resets part of the parse
 * state and reads a five-int header. It then walks a tree of chunks, each child starting with an
 * int type code, and the mesh, surface, bone, property and array readers recurse into their
 * children. Fields carry state between the readers: a surface creates currentMesh, its vertex and
 * index arrays fill it, and the surface then wraps it in a Geometry using whatever currentName,
 * currentMaterial and currentTransform earlier chunks left behind. No reader uses a chunk size to
 * resynchronise, so each must consume exactly its own bytes or every later read shifts.
 */
package dae.animation;

import com.jme3.asset.AssetInfo;
import com.jme3.asset.AssetKey;
import com.jme3.asset.AssetLoader;
import com.jme3.asset.AssetNotFoundException;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Matrix4f;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.VertexBuffer;
import com.jme3.scene.shape.Sphere;
import com.jme3.texture.Texture;

import dae.animation.custom.DAEBone;
import dae.animation.custom.DAESkeleton;
import dae.animation.custom.DAESkeletonControl;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One instance keeps its parse state in fields, so a load must finish before another load starts
 * on the same instance.
 */
public class GMFReader implements AssetLoader {

    /**
     * Component type codes, read from vertex and index array headers; ReadGMFSemanticData and
     * SkipGMFSemanticData turn them into byte sizes of 1, 2, 4 or 8.
     */
    public static final int GMF_BYTE = 1;
    public static final int GMF_UNSIGNED_BYTE = 2;
    public static final int GMF_SHORT = 3;
    public static final int GMF_UNSIGNED_SHORT = 4;
    public static final int GMF_HALF = 5;
    public static final int GMF_INT = 6;
    public static final int GMF_UNSIGNED_INT = 7;
    public static final int GMF_FLOAT = 8;
    public static final int GMF_DOUBLE = 9;
    /**
     * Chunk type codes, read as the first int of every child before the matching reader is chosen.
     */
    public static final int GMF_FILE = 0x01;
    public static final int GMF_NODE = 0x02;
    public static final int GMF_MESH = 0x03;
    public static final int GMF_BONE = 0x04;
    public static final int GMF_VERTEXARRAY = 0x05;
    public static final int GMF_INDICEARRAY = 0x06;
    public static final int GMF_PROPERTIES = 0x07;
    public static final int GMF_ANIMATIONKEYS = 0x08;
    public static final int GMF_AABB = 0x09;
    public static final int GMF_SURFACE = 0x0a;
    /**
     * Vertex array semantics, which choose the reader in ReadGMFVertexArray; any value not listed
     * there is passed over.
     */
    public static final int GMF_POSITION = 0x00000001;
    public static final int GMF_NORMAL = 0x00000002;
    public static final int GMF_TEXTURE_COORD = 0x00000003;
    public static final int GMF_COLOR = 0x00000004;
    public static final int GMF_TANGENT = 0x00000005;
    public static final int GMF_BINORMAL = 0x00000006;
    public static final int GMF_BONEINDICE = 0x00000007;
    public static final int GMF_BONEWEIGHT = 0x00000008;
    /**
     * Primitive codes for index arrays, of which only GMF_TRIANGLES is turned into a mesh index
     * buffer.
     */
    public static final int GMF_POINTS = 0x0001;
    public static final int GMF_LINE_STRIP = 0x0002;
    public static final int GMF_LINE_LOOP = 0x0003;
    public static final int GMF_LINES = 0x0004;
    public static final int GMF_TRIANGLE_STRIP = 0x0005;
    public static final int GMF_TRIANGLE_FAN = 0x0006;
    public static final int GMF_TRIANGLES = 0x0007;
    public static final int GMF_QUAD_STRIP = 0x0008;
    public static final int GMF_QUADS = 0x0009;
    public static final int GMF_POLYGON = 0x000A;
    /**
     * Counts the surfaces turned into geometries. load never resets it, so it keeps counting
     * across loads.
     */
    int m_NrOfObjects;
    /**
     * Set by each load and used to resolve material and texture names against the model's folder
     * and asset manager.
     */
    private AssetInfo currentInfo;
    /**
     * Set by a "material" property and applied to every later surface until another material
     * replaces it, so a surface without its own material reuses the previous one.
     */
    private Material currentMaterial;
    /**
     * Created fresh by each surface; the vertex and index array readers write into whichever mesh
     * is current.
     */
    private Mesh currentMesh;
    /**
     * Set by a "name" property and read by later surfaces and bones. It is not cleared between
     * them or between loads.
     */
    private String currentName;
    /**
     * The root returned by load; every surface geometry is attached here.
     */
    private Node meshes = new Node();
    private DAESkeleton currentSkeleton;
    /**
     * The last top-level bone whose properties child was read; load builds the skeleton from it.
     */
    private DAEBone rootBone;
    /**
     * Set by a node header or a mesh header with a nonzero flag, and applied to every surface read
     * afterwards.
     */
    Matrix4f currentTransform;
    /**
     * Suffix counter for the root node's name; it is not reset by load.
     */
    private int id = 0;
    private Material boneMaterial;
    /**
     * Set for each surface before the bind pose check, and again when a bone index array is read.
     */
    private boolean skinned = false;
    /**
     * Eight-byte scratch buffer shared by the fixed-size readers; 8 is the widest value read, a
     * double.
     */
    private ByteBuffer bb = ByteBuffer.allocate(8);
    private final byte[] tempBuffer = new byte[8];
    /**
     * Holds the characters of the string being read. It starts at 1000 and doubles whenever a
     * string fills it.
     */
    char[] textbuffer = new char[1000];
    /**
     * Origin and unit axes that convertMatrixToBindTransform sends through a bone matrix.
     */
    private Vector3f boneOrigin = new Vector3f(0, 0, 0);
    private Vector3f boneAxis = new Vector3f(1, 0, 0);
    private Vector3f boneAxis2 = new Vector3f(0, 0, 1);

    public GMFReader() {

        // ByteBuffer defaults to big-endian, so every value decoded through bb depends on this
        // order being set here first.
        bb.order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * The 4 bytes go into bb at position 0 and are decoded with an absolute get; for example,
     * bytes 01 00 00 00 give 1.
     */
    public int ReadInt(InputStream input) throws IOException {
        // The relative put writes at the current position, so it is moved back to 0 before each
        // value is stored.
        bb.position(0);
        readFully(input, tempBuffer, 4);
        bb.put(tempBuffer, 0, 4);
        return bb.getInt(0);
    }

    public short ReadShort(InputStream input) throws IOException {
        bb.position(0);
        readFully(input, tempBuffer, 2);
        bb.put(tempBuffer, 0, 2);
        return bb.getShort(0);
    }

    public float ReadFloat(InputStream input) throws IOException {
        bb.position(0);
        readFully(input, tempBuffer, 4);
        bb.put(tempBuffer, 0, 4);
        return bb.getFloat(0);
    }

    public double ReadDouble(InputStream input) throws IOException {
        bb.position(0);
        readFully(input, tempBuffer, 8);
        bb.put(tempBuffer, 0, 8);
        return bb.getDouble(0);
    }

    /**
     * Unlike the other readers this does not throw at end of stream; it returns -1 there.
     */
    public int ReadByte(InputStream input) throws IOException {
        return input.read();
    }

    /**
     * Reads bytes up to a zero byte or the end of the stream and maps each byte straight to one
     * char. The terminator is consumed but not stored, so "ab\0" gives "ab" and a leading zero
     * gives an empty string.
     */
    public String ReadAsciiString(InputStream input) throws IOException {
        int index = 0;
        int b;
        while ((b = input.read()) != 0 && b != -1) {
            if (index == textbuffer.length) {
                // Doubles the capacity when full, for example from 1000 to 2000 characters,
                // keeping what was read so far.
                textbuffer = Arrays.copyOf(textbuffer, index * 2);
            }
            textbuffer[index++] = (char) b;
        }
        return new String(textbuffer, 0, index);
    }

    /**
     * Returns count times components times bytesPerComponent; for example, 10 vertices of 3 floats
     * at 4 bytes give 120. It throws when a count is negative or the product would pass
     * Integer.MAX_VALUE, and with a bytesPerComponent of 0 it returns 0.
     */
    private static int byteCount(int count, int components, int bytesPerComponent) throws IOException {
        // The product is taken in long so that two large ints cannot wrap around before the limit
        // check.
        long size = (long) count * components;
        if (count < 0 || components < 0
                || (bytesPerComponent > 0 && size > Integer.MAX_VALUE / bytesPerComponent)) {
            throw new IOException("Invalid element data size: " + count + " x " + components);
        }
        return (int) (size * bytesPerComponent);
    }

    /**
     * The bytes are read rather than skipped: a buffered stream's skip stops at the end of its
     * buffer, so it may pass fewer bytes than asked.
     */
    public void Skip(InputStream input, int nrbytesskipped) throws IOException {
        readFully(input, new byte[nrbytesskipped], nrbytesskipped);
    }

    /**
     * Reads exactly length bytes, however the stream hands them out. A file that ends first throws
     * EOFException.
     */
    private static void readFully(InputStream input, byte[] buffer, int length) throws IOException {
        // DataInputStream keeps no buffer of its own, so wrapping the stream for each call takes
        // no bytes beyond the requested length.
        new DataInputStream(input).readFully(buffer, 0, length);
    }

    @Override
    public Object load(AssetInfo assetInfo) throws IOException {
        // Only the bone, skeleton and root node are reset here. currentName, currentMaterial,
        // currentTransform, id and m_NrOfObjects keep their values from an earlier load on this
        // instance.
        rootBone=null;
        currentSkeleton = null;
        meshes = new Node();
        currentInfo = assetInfo;
        // Most reads take 1 to 8 bytes, so buffering avoids one read on the asset stream for each
        // value.
        InputStream input = new BufferedInputStream(assetInfo.openStream());
        try {
            // These four header ints are not used; reading them only moves the stream to the root
            // object type.
            int filesize = ReadInt(input);
            int unknown = ReadInt(input);
            int nrbytesskipped = ReadInt(input);
            int sixtyfour = ReadInt(input);
            int objecttype = ReadInt(input);
            // A mesh root reads its own child count and optional matrix inside ReadGMFMesh.
            if (objecttype == GMF_MESH) {
                ReadGMFMesh(input);
            } else if (objecttype == GMF_NODE) {
                // A node root has a child count, an unused int and a matrix, and that matrix
                // becomes currentTransform for the surfaces below it.
                int nrchildren = ReadInt(input);
                int unknown1 = ReadInt(input);
                currentTransform = ReadMatrix(input);
                for (int i = 0; i < nrchildren; i++) {
                    int childtype = ReadInt(input);
                    // The dispatch here matches ReadGMFMesh. GMF_NODE and unknown child types
                    // consume only their type int.
                    switch (childtype) {
                        case GMF_NODE: {
                            /* NO SUCH THING */ }
                        break;
                        case GMF_MESH: {
                            ReadGMFMesh(input);
                        }
                        break;
                        case GMF_BONE: {
                            ReadGMFBone(input);
                        }
                        break;
                        case GMF_PROPERTIES: {
                            ReadGMFProperties(input);
                        }
                        break;
                        case GMF_ANIMATIONKEYS: {
                            ReadGMFAnimationKeys(input);
                        }
                        break;
                        case GMF_SURFACE: {
                            ReadGMFSurface(input);
                        }
                        break;
                        default: {
                        }
                    }
                }
            }
        } catch (IOException ex) {
            // A truncated or unreadable model fails its load instead of returning a part of it.
            Logger.getLogger(GMFReader.class.getName()).log(Level.SEVERE, null, ex);
            // Logged and then rethrown, so the caller still sees the failure.
            throw ex;
        } finally {
            // Closed in finally, so the asset stream is released after both a successful and a
            // failed parse.
            input.close();
        }
        // Runs after every surface is attached, so the root's bound covers all of their geometry.
        meshes.updateModelBound();
        meshes.setUserData("TranslationRoot", true);
        // A skeleton control is added only when some bone's properties child set rootBone; without
        // bones the Node carries meshes only.
        if (rootBone != null) {
            currentSkeleton = new DAESkeleton(rootBone);
            DAESkeletonControl control = new DAESkeletonControl(currentSkeleton);
            meshes.addControl(control);
        }
        return meshes;
    }

    /**
     * Reads a child count and a flag int; a nonzero flag means a matrix follows, which replaces
     * currentTransform. When the flag is 0 the previous transform stays in force. Children are
     * dispatched like the node root's, nested meshes recurse, and the result is always true.
     */
    private boolean ReadGMFMesh(InputStream input) throws IOException {
        int nrchildren = ReadInt(input);
        int unknown1 = ReadInt(input);
        if (unknown1 != 0) {
            currentTransform = ReadMatrix(input);
        }
        for (int i = 0; i < nrchildren; i++) {
            int childtype = ReadInt(input);
            switch (childtype) {
                case GMF_NODE: {
                    /* NO SUCH THING */ }
                break;
                case GMF_MESH: {
                    ReadGMFMesh(input);
                }
                break;
                case GMF_BONE: {
                    ReadGMFBone(input);
                }
                break;
                case GMF_PROPERTIES: {
                    ReadGMFProperties(input);
                }
                break;
                case GMF_ANIMATIONKEYS: {
                    ReadGMFAnimationKeys(input);
                }
                break;
                case GMF_SURFACE: {
                    ReadGMFSurface(input);
                }
                break;
                default: {
                }
            }
        }
        return true;
    }

    boolean ReadGMFFile() {
        return false;
    }

    /**
     * This reduces a material value to a bare file name. For example, "abstract::tex\skin.tga"
     * becomes "tex\skin.tga", then "skin.tga", then "skin.dds". The 10 is the length of
     * "abstract::".
     */
    static String fileName(String value) {
        int abstractIndex = value.indexOf("abstract::");
        if (abstractIndex >= 0) {
            // Keeps only what follows the marker.
            value = value.substring((abstractIndex + 10));
        }
        int slash = value.lastIndexOf("/");
        // The tests use > 0, so a separator at index 0 is kept; "/skin.tga" stays "/skin.tga"
        // before the extension change.
        if (slash > 0) {
            value = value.substring(slash + 1);
        }
        int backslash = value.lastIndexOf("\\");
        if (backslash > 0) {
            value = value.substring(backslash + 1);
        }
        // The test is case-sensitive, so "SKIN.TGA" is returned unchanged. replace changes every
        // ".tga" in the name, not only the last one.
        if (value.endsWith("tga")) {
            value = value.replace(".tga", ".dds");
        }
        return value;
    }

    /**
     * Reads three header ints, the third being the pair count, then that many key and value
     * strings, each ended by a zero byte. Only "material" and "name" have an effect; other keys
     * are read and dropped.
     */
    boolean ReadGMFProperties(InputStream input) throws IOException {
        int token = ReadInt(input);
        int unknown1 = ReadInt(input);
        int nrproperties = ReadInt(input);
        for (int i = 0; i < nrproperties; i++) {
            String key = ReadAsciiString(input);
            String value = ReadAsciiString(input);
            if ("material".equals(key)) {
                // The folder comes from the model's own asset key, so names resolve next to the
                // model file first.
                String currentDirectory = currentInfo.getKey().getFolder();
                String materialfile = currentDirectory + fileName(value);
                // A name that reduces to .dds becomes a lit material with the texture as diffuse
                // map, so an original ".tga" reference takes this path too.
                if (materialfile.toLowerCase().endsWith(".dds")) {
                    currentMaterial = new Material(currentInfo.getManager(), "Common/MatDefs/Light/Lighting.j3md");
                    // White ambient keeps lit surfaces from going black where only ambient light
                    // reaches them.
                    currentMaterial.setColor("Ambient", ColorRGBA.White);
                    Texture mytexture = loadTexture(currentInfo, value);
                    if (mytexture != null) {
                        currentMaterial.setTexture("DiffuseMap", mytexture);
                        // Mirrored repeat lets texture coordinates outside 0..1 tile by reflection
                        // rather than clamp.
                        currentMaterial.getTextureParam("DiffuseMap").getTextureValue().setWrap(Texture.WrapMode.MirroredRepeat);
                    }
                } else {
                    // Any other extension is loaded as a material asset: first from the model's
                    // folder, then from "Materials/" plus the raw value. If neither exists,
                    // currentMaterial keeps its earlier value.
                    AssetKey keymaterial = new AssetKey(materialfile);
                    try {
                        if (currentInfo.getManager().locateAsset(keymaterial) != null) {
                            currentMaterial = currentInfo.getManager().loadMaterial(materialfile);
                        } else {
                            materialfile = "Materials/" + value;
                            keymaterial = new AssetKey(materialfile);
                            if (currentInfo.getManager().locateAsset(keymaterial) != null) {
                                currentMaterial = currentInfo.getManager().loadMaterial(materialfile);
                            }
                        }
                    } catch (AssetNotFoundException anf) {
                        System.out.println("Not found : " + materialfile);
                    }
                }
            }
            // The name is stored for the next surface and read by the bone readers right after
            // this call returns.
            if ("name".equals(key)) {
                currentName = value;
            }
        }
        return true;
    }

    /**
     * Looks for the texture in the model's folder, then under "Textures/", and returns null when
     * neither exists. The message is printed whenever the first lookup fails, even if the second
     * one succeeds.
     */
    public Texture loadTexture(AssetInfo assetInfo, String name) {
        //get current directory of the loader instance
        String directory = assetInfo.getKey().getFolder();
        AssetKey keytexture = new AssetKey(directory + name);
        Texture mytexture;
        if (assetInfo.getManager().locateAsset(keytexture) != null) {
            mytexture = assetInfo.getManager().loadTexture(directory + name);

        } else {
            System.out.println("Could not load texture : " + name);
            name = "Textures/" + name;
            keytexture = new AssetKey(name);
            if (assetInfo.getManager().locateAsset(keytexture) != null) {
                mytexture = assetInfo.getManager().loadTexture(name);
            } else {
                mytexture = null;
            }
        }
        return mytexture;

    }

    private boolean ReadGMFSurface(InputStream input) throws IOException {
        // Each surface starts a new mesh, so its vertex and index arrays must be children of this
        // surface to reach the geometry.
        currentMesh = new Mesh();
        // The header is a child count and an unused int; vertex arrays, index arrays and
        // properties are read in the order they appear.
        int nrchildren = ReadInt(input);
        int unknown2 = ReadInt(input);
        for (int i = 0; i < nrchildren; i++) {
            int childtype = ReadInt(input);
            switch (childtype) {
                case GMF_NODE: {
                    /* NO SUCH THING */ }
                break;
                case GMF_VERTEXARRAY: {
                    ReadGMFVertexArray(input);
                }
                break;
                case GMF_INDICEARRAY: {
                    ReadGMFIndexArray(input);
                }
                break;
                case GMF_PROPERTIES: {
                    ReadGMFProperties(input);
                }
                break;
                default: {
                }
            }
        }
        // Set right before the test, so every surface gets a bind pose and a limit of four
        // weights, matching the four components per vertex given to the bone buffers.
        skinned = true;
        if (skinned) {
            currentMesh.generateBindPose(true);
            currentMesh.setMaxNumWeights(4);
        }
        m_NrOfObjects++;

        // Computes the bound from the positions now in the mesh; a surface with no position array
        // has nothing to bound.
        currentMesh.updateBound();

        Geometry m_Object = new Geometry(currentName, currentMesh);
        if (currentMaterial != null) {
            m_Object.setMaterial(currentMaterial);
        }
        // Only rotation and translation are taken from the matrix; any scale in it is not applied.
        // rotate and move act on a new geometry, so they set its transform outright.
        if (currentTransform != null) {
            m_Object.rotate(currentTransform.toRotationQuat());
            m_Object.move(currentTransform.toTranslationVector());
        }
        if (currentName != null) {
            m_Object.setName(currentName);
            // The root node is renamed at every named surface, so the last one wins: surfaces
            // "body" then "head" with id starting at 0 leave the root named "head_part_1".
            meshes.setName(currentName + "_part_" + id++);
            m_Object.setQueueBucket(RenderQueue.Bucket.Opaque);
        }
        meshes.attachChild(m_Object);
        return true;

    }

    /**
     * The header holds six ints. componenttype is used by the bone index and weight paths and to
     * pass over the data of unused semantics.
     */
    boolean ReadGMFVertexArray(InputStream input) throws IOException {
        // nrelementdata is the vertex count and componentsizeelements the number of components per
        // vertex. The five float readers below assume 4-byte components whatever componenttype
        // says.
        int unknown1 = ReadInt(input);
        int unknown2 = ReadInt(input);
        int nrelementdata = ReadInt(input);
        int semantic = ReadInt(input);
        int componenttype = ReadInt(input);
        int componentsizeelements = ReadInt(input);
        // read the values
        switch (semantic) {
            // Each semantic gets its own buffer type on currentMesh, so a second array of the same
            // semantic replaces the first.
            case GMF_POSITION:
                ReadGMFPositionData(input, nrelementdata, componentsizeelements);
                break;
            case GMF_NORMAL:
                ReadGMFNormalData(input, nrelementdata, componentsizeelements);
                break;
            case GMF_TEXTURE_COORD:
                ReadGMFTexCoordData(input, nrelementdata, componentsizeelements);
                break;
            case GMF_TANGENT:
                ReadGMFTangentData(input, nrelementdata, componentsizeelements);
                break;
            case GMF_BINORMAL:
                ReadGMFBinormalData(input, nrelementdata, componentsizeelements);
                break;
            case GMF_BONEINDICE:
                ReadGMFSemanticData(input, VertexBuffer.Type.BoneIndex, componenttype, nrelementdata, componentsizeelements);
                skinned = true;
                break;
            case GMF_BONEWEIGHT:
                ReadGMFSemanticData(input, VertexBuffer.Type.BoneWeight, componenttype, nrelementdata, componentsizeelements);
                break;
            default:
                // Semantics not used here, such as colors, are passed over.
                SkipGMFSemanticData(input, null, componenttype, nrelementdata, componentsizeelements);
        }
        return true;

    }

    /**
     * Only triangle lists of unsigned 16-bit or 32-bit indices become the mesh index buffer, with 3
     * indices per triangle. Other index arrays are passed over.
     */
    boolean ReadGMFIndexArray(InputStream input) throws IOException {
        // The header is two unused ints, the index count, the primitive code and the component
        // type; no per-index component count is stored.
        int unknown1 = ReadInt(input);
        int unknown2 = ReadInt(input);
        int nrelementdata = ReadInt(input);
        int semantic = ReadInt(input);
        int componenttype = ReadInt(input);
        if ((semantic == GMF_TRIANGLES) && (componenttype == GMF_UNSIGNED_SHORT)) {
            // nrelementdata counts indices, not triangles; for example, 3 triangles give 9
            // indices, which at 2 bytes each are 18 bytes.
            ByteBuffer bb = ByteBuffer.allocateDirect(byteCount(nrelementdata, 1, 2));
            bb.order(ByteOrder.LITTLE_ENDIAN);
            byte[] buffer = new byte[bb.capacity()];
            readFully(input, buffer, buffer.length);
            bb.put(buffer);
            // rewind sets the position back to 0 after the put, so the views made below cover the
            // whole data.
            bb.rewind();
            short maxshort = Short.MIN_VALUE;
            short minshort = Short.MAX_VALUE;
            ShortBuffer sb=bb.asShortBuffer();
            while(sb.hasRemaining()) {
                short next=sb.get();
                if (next>maxshort) {
                    maxshort=next;
                }
                if (next<minshort) {
                    minshort=next;
                }
            }
            // The view keeps the little-endian order set above, and 3 components per element makes
            // each index triple one triangle.
            currentMesh.setBuffer(VertexBuffer.Type.Index, 3, bb.asShortBuffer());
        } else if ((semantic == GMF_TRIANGLES) && (componenttype == GMF_UNSIGNED_INT)) {
            ByteBuffer bb = ByteBuffer.allocateDirect(byteCount(nrelementdata, 1, 4));
            bb.order(ByteOrder.LITTLE_ENDIAN);
            byte[] buffer = new byte[bb.capacity()];
            readFully(input, buffer, buffer.length);
            bb.put(buffer);
            bb.rewind();
            currentMesh.setBuffer(VertexBuffer.Type.Index, 3, bb.asIntBuffer());
        } else {
            // An element size of 1 skips exactly one index per element; for example, 10
            // unsigned-short line indices skip 20 bytes.
            SkipGMFSemanticData(input, VertexBuffer.Type.Index, componenttype, nrelementdata, 1);
        }
        return true;

    }

    void ReadGMFPositionData(InputStream input, int nrelementdata, int componentsizeelements) throws IOException {
        // The byte count is vertices times components times 4; for example, 100 vertices of 3
        // floats are 1200 bytes.
        ByteBuffer bb = ByteBuffer.allocateDirect(byteCount(nrelementdata, componentsizeelements, 32 / 8));
        bb.order(ByteOrder.LITTLE_ENDIAN);
        byte[] buffer = new byte[bb.capacity()];
        readFully(input, buffer, buffer.length);
        bb.put(buffer);
        bb.rewind();
        FloatBuffer fb = bb.asFloatBuffer();
        VertexBuffer vb = new VertexBuffer(VertexBuffer.Type.Position);
        // The buffer is declared with 3 components however many the file gives, so the data is
        // taken as xyz triples.
        vb.setupData(VertexBuffer.Usage.Dynamic, 3, VertexBuffer.Format.Float, fb);
        currentMesh.setBuffer(vb);
    }

    void ReadGMFNormalData(InputStream input, int nrelementdata, int componentsizeelements) throws IOException {
        ByteBuffer bb = ByteBuffer.allocateDirect(byteCount(nrelementdata, componentsizeelements, 32 / 8));
        bb.order(ByteOrder.LITTLE_ENDIAN);
        byte[] buffer = new byte[bb.capacity()];
        readFully(input, buffer, buffer.length);
        bb.put(buffer);
        bb.rewind();
        FloatBuffer fb = bb.asFloatBuffer();
        VertexBuffer vb = new VertexBuffer(VertexBuffer.Type.Normal);
        vb.setupData(VertexBuffer.Usage.Dynamic, 3, VertexBuffer.Format.Float, fb);
        currentMesh.setBuffer(vb);
    }

    void ReadGMFBinormalData(InputStream input, int nrelementdata, int componentsizeelements) throws IOException {
        ByteBuffer bb = ByteBuffer.allocateDirect(byteCount(nrelementdata, componentsizeelements, 32 / 8));
        bb.order(ByteOrder.LITTLE_ENDIAN);
        byte[] buffer = new byte[bb.capacity()];
        readFully(input, buffer, buffer.length);
        bb.put(buffer);
        bb.rewind();
        FloatBuffer fb = bb.asFloatBuffer();
        VertexBuffer vb = new VertexBuffer(VertexBuffer.Type.Binormal);
        vb.setupData(VertexBuffer.Usage.Dynamic, 3, VertexBuffer.Format.Float, fb);
        currentMesh.setBuffer(vb);
    }

    void ReadGMFTangentData(InputStream input, int nrelementdata, int componentsizeelements) throws IOException {
        ByteBuffer bb = ByteBuffer.allocateDirect(byteCount(nrelementdata, componentsizeelements, 32 / 8));
        bb.order(ByteOrder.LITTLE_ENDIAN);
        byte[] buffer = new byte[bb.capacity()];
        readFully(input, buffer, buffer.length);
        bb.put(buffer);
        bb.rewind();
        FloatBuffer fb = bb.asFloatBuffer();
        VertexBuffer vb = new VertexBuffer(VertexBuffer.Type.Tangent);
        vb.setupData(VertexBuffer.Usage.Dynamic, 3, VertexBuffer.Format.Float, fb);
        currentMesh.setBuffer(vb);
    }

    void ReadGMFTexCoordData(InputStream input, int nrelementdata, int componentsizeelements) throws IOException {
        ByteBuffer bb = ByteBuffer.allocateDirect(byteCount(nrelementdata, componentsizeelements, 32 / 8));
        bb.order(ByteOrder.LITTLE_ENDIAN);
        byte[] buffer = new byte[bb.capacity()];
        readFully(input, buffer, buffer.length);
        bb.put(buffer);
        bb.rewind();
        FloatBuffer fb = bb.asFloatBuffer();
        // flip the V coordinate, the second component, of every texture coordinate
        for (int v = 1; v < fb.limit(); v += componentsizeelements) {
            fb.put(v, 1 - fb.get(v));
        }
        // The absolute puts leave the position alone, but rewinding makes sure the mesh sees the
        // buffer from its first float.
        fb.rewind();
        // This overload is given the file's component count, so 2- or 3-component texture
        // coordinates keep their layout.
        currentMesh.setBuffer(VertexBuffer.Type.TexCoord, componentsizeelements, fb);
    }

    /**
     * Reads bone indices or bone weights for the current mesh. The byte size per component comes
     * from componenttype, and a code outside the list gives 0 so no bytes are read.
     */
    void ReadGMFSemanticData(InputStream input, VertexBuffer.Type bufferType, int componenttype, int nrelements, int elementsize) throws IOException {
        int sizeperelement = 0;
        switch (componenttype) {
            case GMF_BYTE:
                sizeperelement = 1;
                break;
            case GMF_UNSIGNED_BYTE:
                sizeperelement = 1;
                break;
            case GMF_SHORT:
                sizeperelement = 2;
                break;
            case GMF_UNSIGNED_SHORT:
                sizeperelement = 2;
                break;
            case GMF_HALF:
                sizeperelement = 2;
                break;
            case GMF_INT:
                sizeperelement = 4;
                break;
            case GMF_UNSIGNED_INT:
                sizeperelement = 4;
                break;
            case GMF_FLOAT:
                sizeperelement = 4;
                break;
            case GMF_DOUBLE:
                sizeperelement = 8;
                break;
        }
        // Reads every component at its stored width before any conversion, so the stream ends up
        // just past this array.
        byte[] bytes = new byte[byteCount(nrelements, elementsize, sizeperelement)];
        readFully(input, bytes, bytes.length);
        if (bufferType == VertexBuffer.Type.BoneWeight) {
            // One weight per component; for example, 100 vertices with 4 unsigned-byte weights
            // give 400 bytes and 400 weights.
            float[] weights = new float[byteCount(nrelements, elementsize, 1)];
            ByteBuffer raw = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            // Float weights are taken as they are. Integer weights are scaled to 0..1: a byte from
            // 0..255, so 255 becomes 1.0 and 128 about 0.502, a short from 0..65535.
            for (int k = 0; k < weights.length; k++) {
                if (componenttype == GMF_FLOAT) {
                    weights[k] = raw.getFloat();
                } else if (sizeperelement == 2) {
                    weights[k] = (raw.getShort() & 0xffff) / 65535.0f;
                } else {
                    weights[k] = (raw.get() & 0xff) / 255.0f;
                }
            }
            VertexBuffer vb = new VertexBuffer(bufferType);
            FloatBuffer fb = FloatBuffer.allocate(weights.length);
            fb.put(weights);
            fb.rewind();
            fb.rewind();
            // Four weights per vertex, matching setMaxNumWeights(4) in the surface reader. CpuOnly
            // keeps the data off the GPU.
            vb.setupData(VertexBuffer.Usage.CpuOnly, 4, VertexBuffer.Format.Float, fb);
            currentMesh.setBuffer(vb);

        } else {
            VertexBuffer vb = new VertexBuffer(bufferType);
            // The raw bytes are copied unchanged into a heap buffer and declared as four unsigned
            // bytes per vertex, one byte per bone index.
            ByteBuffer indices = ByteBuffer.allocate(bytes.length);
            indices.order(ByteOrder.LITTLE_ENDIAN);
            indices.put(bytes);
            indices.rewind();
            indices.rewind();
            vb.setupData(VertexBuffer.Usage.CpuOnly, 4, VertexBuffer.Format.UnsignedByte, indices);

            currentMesh.setBuffer(vb);
        }
    }

    /**
     * Skips nrelements times elementsize components at the width given by componenttype; for
     * example, 50 vertices of 3 floats skip 600 bytes. bufferType is not used, and a code outside
     * the list skips nothing.
     */
    void SkipGMFSemanticData(InputStream input, VertexBuffer.Type bufferType, int componenttype, int nrelements, int elementsize) throws IOException {
        switch (componenttype) {
            case GMF_BYTE:
                Skip(input, nrelements * elementsize);
                break;
            case GMF_UNSIGNED_BYTE:
                Skip(input, nrelements * elementsize);
                break;
            case GMF_SHORT:
                Skip(input, 2 * nrelements * elementsize);
                break;
            case GMF_UNSIGNED_SHORT:
                Skip(input, 2 * nrelements * elementsize);
                break;
            case GMF_HALF:
                Skip(input, 2 * nrelements * elementsize);
                break;
            case GMF_INT:
                Skip(input, 4 * nrelements * elementsize);
                break;
            case GMF_UNSIGNED_INT:
                Skip(input, 4 * nrelements * elementsize);
                break;
            case GMF_FLOAT:
                Skip(input, 4 * nrelements * elementsize);
                break;
            case GMF_DOUBLE:
                Skip(input, 8 * nrelements * elementsize);
                break;
        }
    }

    /**
     * Reads a top-level bone: child count, an unused int, the bind matrix and the bone id, then
     * children. The bone becomes rootBone only when its properties child supplies its name. Child
     * bones attach to this bone, before or after its properties, and a later top-level bone
     * replaces rootBone.
     */
    private boolean ReadGMFBone(InputStream input) throws IOException {
        int nrchildren = ReadInt(input);
        int unknown1 = ReadInt(input);
        Matrix4f transform = ReadMatrix(input);
        int boneid = ReadInt(input);
        // The bone is built with a null parent and the id stored in the file.
        DAEBone bone = new DAEBone(transform, null, boneid);
        for (int i = 0; i < nrchildren; i++) {
            int childtype = ReadInt(input);
            switch (childtype) {
                case GMF_NODE: {
                    /* NO SUCH THING */ }
                break;
                case GMF_VERTEXARRAY: {
                    /* NO SUCH THING */ }
                break;
                case GMF_INDICEARRAY: {
                    /* NO SUCH THING */ }
                break;
                case GMF_BONE: {
                    // Nested bones go to the two-argument reader, which attaches them to this
                    // bone.
                    ReadGMFBone(bone, input);

                }
                break;
                case GMF_ANIMATIONKEYS: {
                    ReadGMFAnimationKeys(input);
                }
                break;
                case GMF_PROPERTIES: {
                    ReadGMFProperties(input);
                    // Uses currentName as ReadGMFProperties left it, so properties without a
                    // "name" key give the bone the previous name.
                    bone.setName(currentName);
                    rootBone = bone;
                }
                break;
                default: {
                }
            }
        }
        return true;

    }

    /**
     * Reads a nested bone under parentbone. The bone takes its name from its GMF_PROPERTIES child
     * and is attached to parentbone then; its own child bones may come before or after that.
     */
    private boolean ReadGMFBone(DAEBone parentbone, InputStream input) throws IOException {
        int nrchildren = ReadInt(input);
        int unknown1 = ReadInt(input);
        Matrix4f transform = ReadMatrix(input);
        int boneid = ReadInt(input);
        DAEBone myBone = new DAEBone(transform, null, boneid);
        for (int i = 0; i < nrchildren; i++) {
            int childtype = ReadInt(input);
            switch (childtype) {
                case GMF_NODE: {
                    /* NO SUCH THING */ }
                break;
                case GMF_VERTEXARRAY: {
                    /* NO SUCH THING */ }
                break;
                case GMF_INDICEARRAY: {
                    /* NO SUCH THING */ }
                break;
                case GMF_BONE: {
                    // Recursion makes each nested bone the parent of the bones inside it, however
                    // deep the chain goes.
                    ReadGMFBone(myBone, input);

                }
                break;
                case GMF_ANIMATIONKEYS: {
                    ReadGMFAnimationKeys(input);
                }
                break;
                case GMF_PROPERTIES: {
                    ReadGMFProperties(input);
                    // The name is set before the bone is attached, for the same reason as in the
                    // top-level reader.
                    myBone.setName(currentName);
                    parentbone.addChild(myBone);
                }
                break;
                default: {
                }
            }
        }
        return true;

    }

    /**
     * Fills the two output objects in place rather than returning new ones. bindTranslation gets
     * the matrix translation, and the final toRotationQuat call sets bindRotation from the
     * matrix's rotation part.
     */
    public void convertMatrixToBindTransform(Matrix4f transform, Quaternion bindRotation, Vector3f bindTranslation) {
        Vector3f targetPoint = transform.mult(boneOrigin);
        Vector3f nBone = transform.mult(boneAxis).subtract(targetPoint);
        Vector3f axis = boneAxis.cross(nBone);
        float angle = FastMath.acos(nBone.dot(boneAxis));
        bindRotation.fromAngleAxis(angle, axis);
        transform.toTranslationVector(bindTranslation);
        transform.toRotationQuat(bindRotation);
    }

    /**
     * Reads 16 floats with x changing fastest, so each group of four fills one column: the file is
     * column-major, and the fourth group supplies column 3, where the translation sits.
     */
    private Matrix4f ReadMatrix(InputStream input) throws IOException {
        Matrix4f transform = new Matrix4f();
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                transform.set(x, y, ReadFloat(input));
            }
        }
        return transform;
    }

    /**
     * Reads three ints, the third being the key count, then one 64-byte matrix per key; for
     * example, 10 keys take 640 bytes. The matrices are only read to move past them.
     */
    private boolean ReadGMFAnimationKeys(InputStream input) throws IOException {
        int unknown = ReadInt(input);
        int unknown1 = ReadInt(input);
        int nrkeys = ReadInt(input);
        for (int i = 0; i < nrkeys; i++) {
            Matrix4f matrix = ReadMatrix(input);
        }
        return true;

    }

    /**
     * Attaches two spheres to the root: a larger one at the bone origin turned by the matrix
     * rotation, and a smaller one at the matrix applied to (0.1, 0, 0), which marks the bone's x
     * direction. Both use boneMaterial and currentName.
     */
    private void addVisualizedBone(Matrix4f transform) {
        Sphere sphere = new Sphere(12, 12, 0.01f);
        Geometry originMarker = new Geometry(currentName, sphere);
        originMarker.setMaterial(boneMaterial);
        originMarker.setLocalTranslation(transform.toTranslationVector());
        originMarker.setLocalRotation(transform.toRotationMatrix());
        Sphere sphere1 = new Sphere(6, 6, .005f);
        Geometry sphere1Geom = new Geometry(currentName, sphere1);
        sphere1Geom.setMaterial(boneMaterial);
        Vector3f xOffset = new Vector3f(0.1f, 0, 0);
        sphere1Geom.move(transform.mult(xOffset));
        meshes.attachChild(originMarker);
        meshes.attachChild(sphere1Geom);

    }
}
