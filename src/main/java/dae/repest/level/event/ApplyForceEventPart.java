/*
 * Launches a named scene object toward a target by replacing its rigid-body velocity, with the
 * direction taken from two other named spatials in the level's scene graph. The part finishes at
 * once whether or not all three names resolved.
 */
package dae.repest.level.event;

import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import dae.repest.level.Level;

public class ApplyForceEventPart extends EventPart {

	private String object;
	private String amount;
	private String from;
	private String to;
	
	public ApplyForceEventPart(String object, String amount, String from, String to) {
		this.object = object;
		this.amount = amount;
		this.from = from;
		this.to = to;
	}
	@Override
	public void play(EventManager eventManager, PlayableCollection collection) {
		Level level = eventManager.getCurrentLevel();
		Node levelNode = level.getRootNode();
		Spatial object = levelNode.getChild(this.object);
		Spatial fromNode = levelNode.getChild(this.from);
		Spatial toNode = levelNode.getChild(this.to);
		// The amount is parsed before the null checks, so a non-numeric amount throws here even
		// when the objects are missing.
		float force = Float.parseFloat(this.amount);
		
		if(object != null && fromNode != null && toNode != null) {
			Vector3f toForce = toNode.getWorldTranslation().subtract(fromNode.getWorldTranslation());
			// Overwriting y before normalizing gives every launch the same fixed upward share
			// regardless of heights; e.g. from (0,0,0) to (3,0,4) becomes (3,0.5,4), length about
			// 5.02, so amount 10 yields roughly (5.97,1.0,7.96).
			toForce.y = .5f;
			toForce.normalizeLocal();
			toForce.multLocal(force);
			RigidBodyControl control = object.getControl(RigidBodyControl.class);
			// The velocity is set outright rather than added to, so any motion the body already
			// had is discarded.
			control.setLinearVelocity(toForce);
			
		}
		
		
		notifyEventPartFinished();
		

	}

}
