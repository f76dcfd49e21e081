/*
 * Drives one game camera each frame, from a stored start pose, an orbit angle about the Y axis and
 * a target node. updateCamera snaps to the start pose on its first call or after reset(), then
 * turns the orbit angle and hands off to fixedLookAt. In follow mode fixedLookAt orbits the node's
 * "camPos" user-data point. It casts three rays against the level root to pull the camera in front
 * of walls, lifts it when a wall is very close and eases it toward the result. Aim eases when the
 * target node changes. SetLevel must be called before follow mode runs, because the rays use
 * currentLevel.
 */
package dae.repest.level;

import com.jme3.collision.CollisionResult;
import com.jme3.collision.CollisionResults;
import com.jme3.input.MouseInput;
import com.jme3.math.Quaternion;
import com.jme3.math.Ray;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import dae.repest.player.InputHandler;

public class CameraEntity {

    private Vector3f translation;
    private Quaternion rotation;
    private String cameraId;
    /**
     * When true, fixedLookAt also moves the camera; when false it only turns it.
     */
    private boolean follow;
    private Vector3f lookVector = new Vector3f();
    private Vector3f targetVector = new Vector3f();
    /**
     * Orbit angle in radians about world Y, applied to the node's camPos offset.
     */
    private float camRot = 0;
    /**
     * Change added to camRot on the current frame.
     */
    private float camOffsetX = 0;
    /**
     * False until updateCamera has applied the stored start pose; reset() clears it.
     */
    private boolean startTranslationSet = false;
    private Vector3f forward = new Vector3f();
    private Vector3f right = new Vector3f();
    private Spatial prevLookatNode = null;
    /**
     * Set when the look target switches to a different node; the aim then eases instead of
     * snapping.
     */
    private boolean transition = false;
    private Level currentLevel = null;
    /**
     * Smoothed camera position, kept apart from the camera because interpolateLocal changes it in
     * place.
     */
    private Vector3f actualCamPos = new Vector3f();
    private boolean startCam = false;
    /**
     * When true, the orbit angle drifts toward -π and mouse input is ignored.
     */
    private boolean facePlayer;
    
    public void setStartRot(float f) {
        this.camRot = f;
    }

    public CameraEntity(String cameraNodeName, Vector3f translation) {
        this.cameraId = cameraNodeName;
        this.translation = translation;
        this.rotation = Quaternion.IDENTITY;
    }

    public CameraEntity(String cameraNodeName, Vector3f translation, Quaternion rotation) {
        this.cameraId = cameraNodeName;
        this.translation = translation;
        this.rotation = rotation;
    }

    /**
     * The next updateCamera call will snap back to the stored translation and rotation.
     */
    public void reset() {
        this.startTranslationSet = false;
    }

    public Vector3f getTranslation() {
        return this.translation;
    }

    public Quaternion getRotation() {
        return this.rotation;
    }

    public String getCameraId() {
        return this.cameraId;
    }

    public void SetLevel(Level level) {
        this.currentLevel = level;
    }

    public void updateCamera(Camera cam, Spatial lookatNode, float tpf) {
        
        if(!startTranslationSet) 
        {
            cam.setLocation(this.translation);
            cam.setRotation(rotation);
            // Cloning keeps the in-place interpolation below from changing the stored start
            // translation.
            this.actualCamPos = this.translation.clone();
            this.startTranslationSet = true;
        }
        else
        {
            // Cloning means later in-place interpolation does not alter the vector that
            // cam.getLocation() returned.
            this.actualCamPos = cam.getLocation().clone();
        }
        
        if(this.facePlayer)
        {
            // Moves camRot 2% of the remaining way toward -π per call. From camRot 0 the offset is
            // about -0.0628, so camRot becomes -0.0628 and keeps converging.
            this.camOffsetX = ((float)-Math.PI - this.camRot) * 0.02f;
        }
        else
        {
            // While the right mouse button is held, horizontal mouse motion times -3 turns the orbit
            // and the mouse is held fixed. Otherwise the rotation stays unchanged.
            if(InputHandler.GetKey(MouseInput.BUTTON_RIGHT))
            {
                this.camOffsetX = -InputHandler.GetMouseX()*3;
                InputHandler.SetMouseFixed(true);
            }
            else
            {
                this.camOffsetX = 0;
                InputHandler.SetMouseFixed(false);            
            }
        }
        
        this.camRot += this.camOffsetX;
        
        this.fixedLookAt(cam, lookatNode, tpf);
    }

    public void fixedLookAt(Camera cam, Spatial lookatNode, float tpf) {
        
        // No transition starts on the first target, or after a null target, because prevLookatNode
        // is null then.
        if(this.prevLookatNode != null)
        {
            if(this.prevLookatNode != lookatNode)
            {
                this.transition = true;
            }
        }
        
        this.prevLookatNode = lookatNode;

        // Fills lookVector with the camera's current direction, the starting point of the eased
        // aim.
        cam.getDirection(lookVector); 
        
        if (lookatNode != null) {

            // The optional camOffset user data shifts the aim point away from the node's world
            // position.
            Vector3f camOffset = lookatNode.getUserData("camOffset");

            Vector3f lookPoint;
            
            if(camOffset != null) 
            {
                lookPoint = lookatNode.getWorldTranslation().add(camOffset);
            }
            else
            {
                lookPoint = lookatNode.getWorldTranslation();
            }
            Vector3f camPos;

            if(this.follow)
            {
                //the margins which the camera always keeps to the walls
                float margin = 0.2f;

                //get the desired camera position, given by the original cam pos
                camPos = lookatNode.getUserData("camPos");
                Vector3f camWorldPos = new Vector3f();
                // camPos is in the node's local space; the world point minus the node's local
                // translation gives the orbit offset.
                lookatNode.localToWorld(camPos, camWorldPos);
                
                Vector3f relCamPos = camWorldPos.subtract(lookatNode.getLocalTranslation());

                //this is the maximum distance the camera can have to the player
                float maxCameraDistance = relCamPos.length() + margin;

                //maximum hideout distance:
                //hide as close as this to the capsule
                float maxHideOutDistance = 0.4f;

                //rotate the relative cam pos by the current camera rotation
                Vector3f newCamPosUpDown = lookPoint.add(new Quaternion().fromAngleAxis(camRot, Vector3f.UNIT_Y).mult(relCamPos));

                //offset points left and right of the look point, used to also catch side collisions
                Vector3f viewDirection =  newCamPosUpDown.subtract(lookPoint).normalize(); 
                // Side rays start 0.3 units on either side of the look point, perpendicular to the
                // view and to Y, so walls grazing the camera's sides are also caught.
                Vector3f rightVector = viewDirection.cross(Vector3f.UNIT_Y).normalize().mult(0.3f);
                Vector3f lookPointLeft;
                lookPointLeft = lookPoint.add(rightVector);
                Vector3f lookPointRight = lookPoint.subtract(rightVector); 

                //now cast rays to the desired new camera position, and test for the closest collisions
                Ray leftVector = new Ray(lookPointLeft, viewDirection); 
                leftVector.setLimit(maxCameraDistance);
                Ray rightVector2 = new Ray(lookPointRight, viewDirection);
                rightVector2.setLimit(maxCameraDistance);
                Ray centerVector = new Ray(lookPoint, viewDirection); 
                centerVector.setLimit(maxCameraDistance);

                CollisionResults resultsLeft = new CollisionResults();
                CollisionResults resultsRight = new CollisionResults();
                CollisionResults resultsCenter = new CollisionResults();

                currentLevel.getRootNode().collideWith(leftVector, resultsLeft);
                currentLevel.getRootNode().collideWith(rightVector2, resultsRight);
                currentLevel.getRootNode().collideWith(centerVector, resultsCenter);

                // Distances are compared squared to avoid square roots. Starting at the limit
                // squared means no hit leaves the camera at the wanted spot.
                float distanceMinSquared;
                float distanceSquared;
                distanceMinSquared = maxCameraDistance*maxCameraDistance;

                // Hits on characters, accessories or camera-ignored geometry are skipped, so the
                // player's own body never pulls the camera in.
                CollisionResult closestLeft = GetClosestNonCharacterCollision(resultsLeft);
                CollisionResult closestRight = GetClosestNonCharacterCollision(resultsRight);
                CollisionResult closestCenter = GetClosestNonCharacterCollision(resultsCenter);

                if (closestLeft != null) {
                    distanceSquared = (closestLeft.getContactPoint().subtract(lookPointLeft)).lengthSquared();
                    distanceMinSquared = Math.min(distanceMinSquared, distanceSquared);
                }
                if(closestRight != null) {
                    distanceSquared = (closestRight.getContactPoint().subtract(lookPointRight)).lengthSquared();
                    distanceMinSquared = Math.min(distanceMinSquared, distanceSquared);
                }
                if(closestCenter != null) {
                    distanceSquared = (closestCenter.getContactPoint().subtract(lookPoint)).lengthSquared();
                    distanceMinSquared = Math.min(distanceMinSquared, distanceSquared);
                }
                
                //only if we have a cam collision we want to do anything
                if (distanceMinSquared < maxCameraDistance*maxCameraDistance) {
                    //distance to the closest collision, minus the margin
                    float closestDistance = (float) Math.sqrt(distanceMinSquared) - margin;
                    //swap the direction backwards to a vector
                    Vector3f closestPointAfterMargin = viewDirection.mult(closestDistance);
                    newCamPosUpDown = lookPoint.add(closestPointAfterMargin);
                        float closestDistanceMultiplier = 1.2f;
                        //very close collision: move the camera up
                        if(distanceMinSquared < maxHideOutDistance*maxHideOutDistance) {
                            float d = maxHideOutDistance;
                            float cosAngle = (float)Math.cos(viewDirection.angleBetween(Vector3f.UNIT_Y));
                            float a = 1;
                            float b = -2.0f*closestDistance*cosAngle;
                            float c = (closestDistance*closestDistance - d*d);
                            float det = b*b - 4*a*c;
                            if(det >= 0) {
                                float t1 = (-b + (float)Math.sqrt(det)) / (2.0f * a);
                                float t2 = (-b - (float)Math.sqrt(det)) / (2.0f * a);
                                newCamPosUpDown.addLocal(new Vector3f(0, t1 * closestDistanceMultiplier, 0));
                            }
                        }           
                }
                
                //aktuelle kamera position vector wird gelerped mit dem neuen teil
                this.actualCamPos = this.actualCamPos.interpolateLocal(newCamPosUpDown, Math.min(1f, 0.1f));
                cam.setLocation(this.actualCamPos);
            }

            //instead of setting the lookAt stuff directly, we want to lerp there
            targetVector = lookPoint.subtract(this.actualCamPos);
            targetVector.normalizeLocal();
            
            if(this.transition)
            {
                // The rate is 0.1·tpf·60, which is 0.1 per frame at 60 fps. The transition ends
                // once the aim is within 0.005 radians of the target.
                lookVector = lookVector.interpolateLocal(targetVector, Math.min(1f, 0.1f * tpf * 60));
                if(lookVector.angleBetween(targetVector) < 0.005)
                {
                    this.transition = false;
                }
            }
            else
            {
                lookVector = targetVector;
            }
            
            lookVector.normalizeLocal();
            cam.lookAtDirection(lookVector, Vector3f.UNIT_Y);
            
            // Forward is flattened onto the XZ plane for ground movement. Right is forward × Y, so
            // a forward of (0,0,-1) gives a right of (1,0,0).
            forward = cam.getDirection().clone();
            forward.y= 0;
            forward.normalizeLocal();
            right = forward.cross(Vector3f.UNIT_Y);
            right.normalizeLocal();
        }
    }
    
    /**
     * Walks the hits in the order getCollision returns them. It returns the first hit whose parent
     * node is not flagged IsCharacter or IsAccessory and whose geometry is flagged neither
     * IsAccessory nor IgnoreCamera. Flags are strings read with Boolean.parseBoolean, so a missing
     * flag counts as false. It returns null for null results or when every hit is filtered out.
     */
    CollisionResult GetClosestNonCharacterCollision(CollisionResults result) {
      CollisionResult col;
      Node geom;
      if(result == null) 
      {
          return null;
      }
      
      for(int i = 0; i < result.size(); i++) {
        col = result.getCollision(i);
        geom = col.getGeometry().getParent();
        String flag = geom.getUserData("IsCharacter");
        if(!(flag != null ? Boolean.parseBoolean(flag) : false)) {
           flag = geom.getUserData("IsAccessory");
           if(!(flag != null ? Boolean.parseBoolean(flag) : false)) {
            flag = col.getGeometry().getUserData("IsAccessory");
            if(!(flag != null ? Boolean.parseBoolean(flag) : false)) {
            flag = col.getGeometry().getUserData("IgnoreCamera");
            if(!(flag != null ? Boolean.parseBoolean(flag) : false)) {
                     return col;
            }
           }
          }   
        }
      }
      return null;
    }

    public Vector3f getForward() {
        return this.forward;
    }

    public Vector3f getRight() {
        return this.right;
    }

    public String getKey() {
        return this.cameraId;
    }

    public void setAsFollowCam(boolean follow) {
        this.follow = follow;
    }
    
    /**
     * Pulls the orbit a quarter of the way back toward angle 0; camRot 2.0 becomes 1.5.
     */
    public void decreaseCameraRotation() {
    	this.camRot *= .75f;
    }

    public void setAsStartCam(boolean val)
    {
        // Only stored here and read back by isStartCam.
        this.startCam = val;
    }

    public boolean isStartCam()
    {
        return this.startCam;
    }

    public void setFacePlayer(boolean facePlayer) {
        this.facePlayer = facePlayer;
    }
}
