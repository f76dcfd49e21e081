/*
 * Removes the geometry attached to the named bone of an NPC in the current level and finishes
 * immediately.
 */
package dae.repest.level.event;

public class DetachQuadEventPart extends EventPart{

	private String actorid;
	private String boneName;

	public DetachQuadEventPart(String actorid, String boneName) {
		this.actorid = actorid;
		this.boneName = boneName;
	}
	
	@Override
	public void play(EventManager eventManager, PlayableCollection collection) {

		eventManager.getCurrentLevel().getNPC(actorid).detachGeometryFromBone(boneName);		
		notifyEventPartFinished();
	}

}
