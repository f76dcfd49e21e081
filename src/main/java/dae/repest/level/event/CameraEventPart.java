/*
 * Switches the level's camera when played: a given camera id selects that camera entity, while no
 * id only sets follow mode through the level. It then aims the camera at the player or at a named
 * level child. Setters configure the part before play, and play finishes it immediately.
 */
package dae.repest.level.event;

import com.jme3.scene.Spatial;

import dae.repest.level.CameraEntity;
import dae.repest.level.Level;
import dae.repest.player.Player;

public class CameraEventPart extends EventPart {

	private String cameraId;
	private String lookAtId;
	/**
	 * Defaults to false unless setFollow is called before play.
	 */
	private boolean follow;
	
	public CameraEventPart() {
		
	}
	
	public void setCameraId(String cameraId) {
		this.cameraId = cameraId;
	}
	
	public String getCameraId() {
		return this.cameraId;
	}
	
	public void setLookAtId(String lookAtId) {
		this.lookAtId = lookAtId;
	}
	
	public String getLookAtId() {
		return this.lookAtId;
	}
	
	@Override
	public void update(float tpf) {
		// Reports finished on every frame it is updated, in addition to the notification at the
		// end of play.
		super.notifyEventPartFinished();
	}
	
	@Override
	public void play(EventManager eventManager, PlayableCollection collection) {

		Level level = eventManager.getCurrentLevel();
		
		if(cameraId != null) {
			CameraEntity entity = level.getCameraEntity(cameraId);
			level.setCurrentCamera(entity);
			entity.setAsFollowCam(follow);
		}
		else {
			level.setAsFollowCam(follow);
		}
		
		//the look-at id can point to the player himself
		Spatial lookAtTarget = null;
		// The literal "player" selects the player singleton; any other value is looked up by name
		// among the level's children.
		if("player".equals(lookAtId)) {
			lookAtTarget = Player.getInstance();
		}
		else {
			lookAtTarget = level.getChild(lookAtId);
			System.out.println("Found : " + lookAtTarget);
		}
		// When no target is found, the previous camera target stays in place.
		if(lookAtTarget != null) {
			level.setCurrentCameraTarget(lookAtTarget);
		}
		
		
		super.notifyEventPartFinished();
	}

	@Override
	public String toString() {
		return "Camera event part : CameraId " + cameraId + ", lookAtId :" + lookAtId + ", follow : " + follow +"\n";
	}

	public void setFollow(boolean follow) {
		this.follow = follow;
	}

}
