/*
 * Catmull-Rom curve segment running between p1 and p2, shaped by the neighbours p0 and p3 and a
 * tension, used to move a character along a path. Positions come from jME's Catmull-Rom
 * interpolation. Distance stepping and the tangent are both derived numerically by sampling that
 * curve.
 */
package dae.repest.level.event;

import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;

public class CRCharacterPathSegment implements PathSegment {

	private Vector3f p0;
	private Vector3f p1;
	private Vector3f p2;
	private Vector3f p3;
	private float tension;
	
	public CRCharacterPathSegment(Vector3f p0, Vector3f p1, Vector3f p2, Vector3f p3, float tension) {
		this.p0 = p0;
		this.p1 = p1;
		this.p2 = p2;
		this.p3 = p3;
		this.tension = tension;
	}
	
	@Override
	public void interpolate(float fraction, Vector3f position) {
		// Writes into the caller's vector, so callers can reuse one instance.
		FastMath.interpolateCatmullRom(fraction, tension, p0, p1, p2, p3, position);
	}

	@Override
	public float getSegment(float pathFraction, float distance) {
		Vector3f curPosition = new Vector3f();
		interpolate(pathFraction, curPosition);
		
		Vector3f oldPosition = new Vector3f();
		oldPosition.set(curPosition);
		
		float traveledDistance = 0;
		
		// Advances in steps of 0.0001, summing chord lengths, until the requested distance is
		// covered or the segment ends; a full segment can take up to 10000 samples, and a distance
		// of 0 or less returns the start fraction unchanged.
		while(traveledDistance < distance && pathFraction < 1f) {
			pathFraction += 0.0001f;
			interpolate(pathFraction, curPosition);
			traveledDistance += oldPosition.distance(curPosition);
			oldPosition.set(curPosition);
		}
		
		// Float steps can overshoot 1 slightly, so the result is clamped.
		if(pathFraction > 1) {
			pathFraction = 1;
		}
		
		return pathFraction;
	}

	@Override
	public void getTangent(float startFraction, Vector3f tangent) {
		// Uses a central difference over ±0.01 around the fraction, normalised; for fractions
		// within 0.01 of zero the vector is left as the caller passed it.
		if(Math.abs(startFraction) > .01) {
			Vector3f start = new Vector3f();
			interpolate(startFraction - .01f, start);
			Vector3f end = new Vector3f();
			interpolate(startFraction + .01f, end);
			end.subtractLocal(start);
			end.normalizeLocal();
			tangent.set(end);
		}
		
	}

}
