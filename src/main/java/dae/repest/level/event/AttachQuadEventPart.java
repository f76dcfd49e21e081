/*
 * Builds a textured quad of the given size and material and attaches it to a bone of an NPC in the
 * current level, offset by a translation and turned by a rotation given in degrees. The part
 * completes within play.
 */
package dae.repest.level.event;

import com.jme3.asset.AssetManager;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import dae.repest.level.Level;
import dae.repest.level.QuadEntity;
import dae.repest.player.NPC;

class AttachQuadEventPart extends EventPart{

	private String actorid;
	private String material;
	private Vector3f translation;
	private Vector3f rotation;
	private float width;
	private float height;
	private String boneName;
	
	public AttachQuadEventPart(String actorid, String material, Vector3f translation, Vector3f rotation, float width, float height, String boneName) {
		this.actorid = actorid;
		this.material = material;
		this.translation = translation;
		this.rotation = rotation;
		this.width = width;
		this.height = height;
		this.boneName = boneName;
	}
	@Override
	public void play(EventManager eventManager, PlayableCollection collection) {
		Level level = eventManager.getCurrentLevel();
		AssetManager manager = level.getAssetManager();
		
		// The quad is created from the level's asset manager before the NPC is looked up.
		QuadEntity entity = new QuadEntity(manager, width, height, material);
		
		NPC npc = level.getNPC(actorid);
		Quaternion rot = new Quaternion();
		// Each degree angle is converted to radians; e.g. rotation (0,90,0) gives a y angle of
		// about 1.571, applied through jME's x, y, z angle order.
		rot.fromAngles(rotation.x * FastMath.DEG_TO_RAD, rotation.y * FastMath.DEG_TO_RAD, rotation.z * FastMath.DEG_TO_RAD);
		
		// The same bone name is what DetachQuadEventPart passes when removing attached geometry.
		npc.attachGeometryToBone(entity, boneName, translation, rot);
		
		notifyEventPartFinished();
	}

}
