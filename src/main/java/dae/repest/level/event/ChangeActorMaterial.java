/*
 * Loads a texture and hands it to an NPC of the current level, passing the submesh name and
 * texture type through unchanged, so the NPC can change that material. The part finishes within
 * play.
 */
package dae.repest.level.event;

import com.jme3.asset.TextureKey;
import com.jme3.texture.Texture;

import dae.repest.level.Level;
import dae.repest.player.NPC;

class ChangeActorMaterial extends EventPart{

	private String actorid;
	private String submesh;
	private String textureType;
	private String texture;
	
	public ChangeActorMaterial(String actorid, String submesh, String textureType, String texture) {
		this.actorid = actorid;
		this.submesh = submesh;
		this.textureType = textureType;
		this.texture = texture;
	}
	@Override
	public void play(EventManager eventManager, PlayableCollection collection) {
		Level level = eventManager.getCurrentLevel();
		NPC npc = level.getNPC(this.actorid);
		// The false flag tells jME not to flip the image vertically on load.
		TextureKey key = new TextureKey(texture,false);
		// Uses the event manager's asset manager rather than the level's.
		Texture tex = eventManager.getAssetManager().loadTexture(key);
		// The NPC is only touched when a texture came back.
		if(tex != null) {
			npc.changeMaterial(submesh,textureType,tex);
		}
		
		notifyEventPartFinished();
	}

}
