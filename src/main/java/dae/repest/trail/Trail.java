/*
 * Moves a particle emitter along a smoothed path between two points found on a level's navmesh,
 * leaving a cyan particle trail behind it. SetLevel must run first to build the pathfinder. Fire
 * then computes the path, passes its waypoints to SmoothPath and starts emission. Update, called
 * each frame, advances the emitter until the path ends or MaxDist is passed, then stops emission
 * and waits particlesLifeTime before finished() reports true. Without a navmesh, or when the path
 * is incomplete, Fire does nothing.
 */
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

import java.util.ArrayList;

public class Trail 
{
	/**
	 * Fraction of the smoothed path already covered, from 0 to 1; it is passed to
	 * SmoothPath.Interp as the global parameter.
	 */
	private float percent = 0;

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
	SmoothPath myPath = new SmoothPath();
	

	
   //Particle emitter
   private ParticleEmitter trail_emit = new ParticleEmitter("Emitter", ParticleMesh.Type.Triangle, 1000);

   /**
    * Stays null until SetLevel finds a navmesh, and Fire returns early while it is null.
    */
   private NavMeshPathfinder pathFinder;

   public void SetLevel(Level level) {

       if(level.GetNavMesh()!=null){
         pathFinder = new NavMeshPathfinder(level.GetNavMesh());
         pathFinder.setEntityRadius(0.1f);
         System.out.println("Navmesh creation succesfull");
       } else {
         System.out.println("No navmesh found");
       }
   }
   
   public Trail(AssetManager assetManager, Node rootNode)
   {
		trail_emit.setGravity(0,0,0);
		trail_emit.setImagesX(15);
        trail_emit.setLowLife(particlesLifeTime);
        trail_emit.setHighLife(particlesLifeTime); 
		trail_emit.setStartSize(particleSize);
		trail_emit.setEndSize(particleSize);
		trail_emit.setLocalTranslation(0, 0, 0);
		trail_emit.setParticlesPerSec(0);  //no particles until the trail is fired
		trail_emit.setStartColor(ColorRGBA.Cyan);
		trail_emit.setEndColor(ColorRGBA.BlackNoAlpha);
		Material mat_red = new Material(assetManager, "Common/MatDefs/Misc/Particle.j3md");
		mat_red.setTexture("Texture", assetManager.loadTexture("Effects/Smoke/Smoke.png"));
		trail_emit.setMaterial(mat_red);

		//add emitter to the given node
		rootNode.attachChild(trail_emit);
   }
   
   
   public void Fire(Vector3f startPos, Vector3f endPos)
   {
      if(pathFinder==null){
          return;
      }

      pathFinder.warp(startPos);
      boolean isComplete = pathFinder.computePath(endPos);
      if (!isComplete) {
          return;
      }

      System.out.println("Fire");
	  showing = true;
	  percent = 0;
	  
	  //Create smooth path through the navmesh waypoints
	  ArrayList<Vector3f> path = new ArrayList<Vector3f>();
      ArrayList<Path.Waypoint> waypoints=pathFinder.getPath().getWaypoints();
      // Starts at index 1, so the first waypoint is left out of the smoothed path.
      for(int i=1;i<waypoints.size();i++){
          path.add(waypoints.get(i).getPosition());
      }
	  myPath.Create(path);
	  trail_emit.setParticlesPerSec(50);
   }
   
   public boolean finished()
   {
		return !showing;
   }
   
   public void Update(float tpf)
   {
	   if (!showing) return;
	   
	   // Linger phase: emission is already off, and showing stays true until the last particles
	   // have had time to die.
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
		  float dist = myPath.getLength();
          // Dividing by the path length makes the emitter cover Speed units per second, whatever
          // the path length. For example, with length 10, Speed 5 and tpf 0.1, percent grows by
          // 0.05 and currDist becomes 0.5.
          percent += (Speed / dist) * tpf;
		  float currDist = dist * percent;
		  // Falls from 1 to 0 as currDist nears MaxDist, so particle lifetime (col + 1) shrinks
		  // from 2 to 1 second. At currDist 5 it is 0.75, which gives a lifetime of 1.75.
		  float col = 1 - currDist / MaxDist;
		  
		  // Either limit ends the run: emission stops and extraTime begins the linger countdown.
		  if (percent >= 1 || currDist > MaxDist)
		  {
			  percent = 0;
			  extraTime = particlesLifeTime;
			  trail_emit.setParticlesPerSec(0);
		  }
		  else
		  {
				 //track particles' lifetime
				 trail_emit.setLowLife(col + 1);
				 trail_emit.setHighLife(col + 1);
				 //track particles' position
				 trail_emit.setLocalTranslation(myPath.Interp(percent)); 
		  }
	   } 
   }
   
}
