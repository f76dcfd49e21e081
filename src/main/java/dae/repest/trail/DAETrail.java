package dae.repest.trail;

import com.jme3.asset.AssetManager;
import com.jme3.effect.ParticleEmitter;
import com.jme3.effect.ParticleMesh;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import dae.navmesh.NavMeshPathfinder;
import dae.navmesh.Path;
import dae.repest.level.Level;
import dae.repest.level.event.PathSegment;
import dae.repest.player.Animatable;

import java.util.ArrayList;

import zalrotix.RePest;

/**
 * Moves a particle emitter along a navmesh path, one segment at a time. Fire starts it, Update
 * advances it each frame, and finished turns true only after the last particles have had time to
 * fade.
 */
public class DAETrail 
{
	//Max trail length
	public float MaxDist = 20;

	//Trail speed
	public float Speed = 5;

	//particleSize
	public float particleSize = 0.1f;

	public float particlesLifeTime = 0.5f;

	//extra timer
	private float extraTime = 0;

	//Are we currently showing? 
	private boolean showing = false;

	//And path
    private TrailPath myPath=new TrailPath();

	private PathSegment currentSegment;
	private float t;

	//Path interpolation store
	private Vector3f splineStore = new Vector3f();
	private Vector3f tangentStore = new Vector3f();
	
   //Particle emitter
   private ParticleEmitter trail_emit;

   private NavMeshPathfinder pathFinder;

   private Animatable character;
   
    private Level level;

   /**
    * A pathfinder is built only when the level has a navmesh. Without one, an earlier pathfinder
    * stays in place.
    */
   public void SetLevel(Level level) {

       if(level.GetNavMesh()!=null){
         pathFinder = new NavMeshPathfinder(level.GetNavMesh());
         pathFinder.setEntityRadius(0.5f);
         System.out.println("Navmesh creation succesfull");
       } else {
         System.out.println("No navmesh found");
       }

        this.level=level;
   }

   private Node waypointNode = new Node();

   
   public DAETrail(AssetManager assetManager, Node rootNode)
   {
            //Create the particle emiiter
		    trail_emit = new ParticleEmitter("Emitter", ParticleMesh.Type.Triangle, 1000);
		    trail_emit.setGravity(0,0,0);
		    trail_emit.setImagesX(15);
            // Lifetime and size are read from the fields only here. Changing particleSize after
            // construction has no effect.
            trail_emit.setLowLife(particlesLifeTime); 
            trail_emit.setHighLife(particlesLifeTime); 
		    trail_emit.setStartSize(particleSize);
		    trail_emit.setEndSize(particleSize);
		    trail_emit.setLocalTranslation(0, 0, 0); 
		    trail_emit.setParticlesPerSec(0);  //no particles until the trail is fired
		    trail_emit.setStartColor(ColorRGBA.Orange);
		    trail_emit.setEndColor(ColorRGBA.BlackNoAlpha);
		     
		    Material mat_red;
		    if ( RePest.getInstance().isOpenGL2()) {
		    	mat_red = new Material(assetManager, "Common/MatDefs/Misc/Particle.j3md");
		    	mat_red.setTexture("Texture", assetManager.loadTexture("Effects/Smoke/Smoke.dds"));
		    	
		    } else {
		    	mat_red = assetManager.loadMaterial("Materials/DAETrail.j3m");
		    }
		    trail_emit.setMaterial(mat_red);
		     
		    //add emitter and waypoint node to the given node
		    rootNode.attachChild(trail_emit);
            
            rootNode.attachChild(waypointNode);
   }
   
   
   /**
    * The caller's startPos and endPos are raised by 0.1 in place. If there is no pathfinder or no
    * complete path, the current trail state is left unchanged, but the character is still
    * replaced.
    */
   public void Fire(Animatable player, Vector3f startPos, Vector3f endPos)
   {
       character = player;

      if(pathFinder==null){
          return;
      }

      startPos.y+=0.1f;
      endPos.y+=0.1f;
      pathFinder.warp(startPos);
      boolean isComplete = pathFinder.computePath(endPos);
      if (!isComplete) {
          return;
      }

      showing = true;
      myPath = new TrailPath();

      currentSegment = null;

      t = 0;
      // A trail fired again while the last one still lingers starts moving at once.
      extraTime = 0;

      ArrayList<Path.Waypoint> waypoints=pathFinder.getPath().getWaypoints();
      // The first waypoint is skipped unless only the goal would be left (TrailPath needs two).
      // Each remaining one is copied one unit higher, so the pathfinder's own vectors stay unchanged.
      for(int i=waypoints.size()>2?1:0;i<waypoints.size();i++){
          final Vector3f p = waypoints.get(i).getPosition();
          myPath.addWayPoint(new Vector3f(p.x,p.y+1,p.z));
      } 

	  trail_emit.setParticlesPerSec(50);
   }
   
   public boolean finished()
   {
		return !showing;
   }
   
   public void Update(float tpf)
   {
	   if (!showing) return;
	   
	   if (extraTime > 0)
	   {
		  extraTime -= tpf;
		  if (extraTime <= 0)
		  {
			  showing = false;
		  }
	   }
	   else
	   {
            // This is the distance to advance this frame. For example, Speed 5 at tpf 0.016 gives
            // 0.08.
            float dist = Speed * tpf;
			// This uses t from the previous frame, since getCurrentTranslation updates it
			// afterwards. For t between 0 and 1 the lifetime runs from 1 to 2 seconds.
			trail_emit.setLowLife(t + 1);
			trail_emit.setHighLife(t + 1);
			trail_emit.setLocalTranslation(getCurrentTranslation(dist));
	   } 
   }

        private Vector3f getCurrentTranslation(float distance) {
		        //Check for path sement
		        if (myPath != null)
		        {

                    // The first segment starts along the character's forward direction, so Fire
                    // must have run first. At least two stored waypoints are needed, or
                    // getCurrentSegment returns null.
                    if (currentSegment == null) {
                       currentSegment=myPath.getCurrentSegment(character.getForwardDirection());
                    }
		            t = currentSegment.getSegment(t,distance);


		            //Interpolate position on the current segment
		            currentSegment.interpolate(t,splineStore);

		            if (t >= 1)
		            {
                        //Switch to next path segment
                        if(myPath.nextSegment()) {

		                    // The tangent is read before currentSegment is replaced, so the next
		                    // segment starts in the direction the old one ended.
		                    currentSegment.getTangent(t,tangentStore);
                            currentSegment = myPath.getCurrentSegment(tangentStore);
		                    t = 0;
		                }
		                else
		                {
                           // At the end of the path, emission stops and a linger phase as long
                           // as the last particles' lifetime begins. Later calls keep returning
                           // the last position.
                           myPath = null;
			               currentSegment = null;
			               t = 0;
			               extraTime = trail_emit.getHighLife();
			               trail_emit.setParticlesPerSec(0);
		                }
                    }		
                }

	            // The same splineStore instance is returned on every call, and its contents change
	            // on the next call.
	            return splineStore;


		}
    
}
