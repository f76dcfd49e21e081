/*
 * Holds what is needed to bind a geometry to a named bone of a character: the bone name, a local
 * offset and rotation, and a transformation matrix built once from the two.
 */
package dae.repest.player;

import com.jme3.math.Matrix4f;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;

/**
 * Nodige informatie om een object te kunnen binden aan een bot van een 
 * karakter.
 */
public class BoneFollower {
    
    private Geometry geo;
    private String boneName;
    private Vector3f localTranslation;
    private Quaternion localRotation;
    private Matrix4f transformation;
    
    public BoneFollower(Geometry geo, String boneName, Vector3f localTranslation, Quaternion localRotation) {
        this.geo = geo;
        this.boneName = boneName;
        this.localTranslation = localTranslation;
        this.localRotation = localRotation;
        // The matrix is filled only here. Later changes to the vector or quaternion passed in are
        // not reflected in it, because Matrix4f copies their values.
        transformation = new Matrix4f();
        transformation.setRotationQuaternion(localRotation);
        transformation.setTranslation(localTranslation);
    }
    
    public Geometry getGeometry() {
        return geo;
    }
    
    public String getBoneName() {
        return boneName;
    }
    
    /**
     * The getters return the stored objects themselves, not copies.
     */
    public Vector3f getLocalTranslation() {
        return localTranslation;
    }
    
    public Quaternion getLocalRotation() {
        return localRotation;
    }
    
    public Matrix4f getTransformation() {
        return transformation;
    }    
}
