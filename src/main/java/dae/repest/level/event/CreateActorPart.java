/*
 * Spawns an NPC from a mesh asset. It loads the model from a fixed NPC mesh folder and wraps it in
 * an NPC with an animation set chosen by type and a starting animation. It optionally places the
 * NPC at a named level object, then adds it to the level and gives it a billboard. A missing mesh
 * means no actor is created, but the part finishes in every case.
 */
package dae.repest.level.event;

import com.jme3.asset.AssetManager;
import com.jme3.asset.AssetNotFoundException;
import com.jme3.asset.ModelKey;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import dae.animation.custom.Animations;
import dae.repest.level.Level;
import dae.repest.player.NPC;

public class CreateActorPart extends EventPart{

	private String actorid;
	private String actorName; //name of the character
	private String type;
	private String animation;
	private String startLocationNode;
	private String pathToMesh;
	
	public CreateActorPart(String actorid, String actorName, String type,String animation, String startLocationNode, String pathToMesh) {
		this.actorid = actorid;
		this.actorName = actorName;
		this.type = type;
		this.animation = animation;
		this.startLocationNode = startLocationNode;
		this.pathToMesh = pathToMesh;
	}
	@Override
	public void play(EventManager eventManager, PlayableCollection collection) {
		System.out.println("Creating a new actor");
		Level level = eventManager.getCurrentLevel();
		
		AssetManager manager = level.getAssetManager();
		
		// pathToMesh is relative to the NPC mesh folder, e.g. "guard.j3o" becomes "Characters/NPC
		// meshes/guard.j3o".
		String path = "Characters/NPC meshes/"+this.pathToMesh;
		
		// The animation description is loaded on every play, before the mesh is checked and
		// outside the try block.
		Animations animations = (Animations) manager.loadAsset("Characters/Animations/Animations.desc");

		ModelKey key = new ModelKey(path);
		try {
			
			// A null from locateAsset skips creation silently, while the catch handles a failure
			// during loading.
			if(manager.locateAsset(key) != null) {
				Node npcNode = (Node) manager.loadAsset(key);
				// The "physics" user data is set on the raw model before it is wrapped in the NPC.
				npcNode.setUserData("physics", "NONE");

				NPC npc = new NPC(npcNode,actorName,actorid);
				// The scene name derives from the id, e.g. actorid "7" gives "actor_7".
				npc.setName("actor_"+actorid);
				npc.setAnimationSet(animations.getAnimationSet(this.type));
				npc.activateAnimation(this.animation);

				Spatial syncNode = null;
				// With no start node name, or a name that finds nothing, the NPC keeps whatever
				// location its constructor gave it.
				if(this.startLocationNode != null) {
					syncNode = level.findObject(startLocationNode);
					
				}
				if(syncNode != null) {
					npc.setSyncNode(syncNode);
					// The character control otherwise pulls the actor back to the origin.
					npc.setLocation(syncNode.getWorldTranslation());
				}
				// The NPC is added to the level before its billboard is created.
				level.addNPC(npc);

				
			
				
				npc.createBillboard(manager);		
			}
		}
		catch(AssetNotFoundException e) {
			System.out.println("path is not correct : " + path);
		}			

		notifyEventPartFinished();
	}

}
