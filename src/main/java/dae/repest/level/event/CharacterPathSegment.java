/*
 * Cubic Bézier curve segment from start to end, shaped by two control points, giving position,
 * distance stepping and derivative for a character walking a path. Positions use the Bernstein
 * form. getSegment walks the curve numerically, and getTangent evaluates the analytic derivative.
 */
package dae.repest.level.event;

import com.jme3.math.Vector3f;

public class CharacterPathSegment implements PathSegment{

	private Vector3f start;
	private Vector3f cp1;
	private Vector3f cp2;
	private Vector3f end;

	public CharacterPathSegment(Vector3f start, Vector3f controlPoint1, Vector3f controlPoint2, Vector3f end) {
		//store copies of the given points
		this.start = new Vector3f(start);
		this.cp1 = new Vector3f(controlPoint1);
		this.cp2 = new Vector3f(controlPoint2);
		this.end = new Vector3f(end);
		end.y = start.y;
		controlPoint1.y = start.y;
		controlPoint2.y = start.y;
	}
	
	@Override
	public void interpolate(float fraction, Vector3f position) {
		// Bernstein weights: at fraction 0 only b0 is 1, giving start; at 1 only b3 is 1, giving
		// end; at 0.5 they are 0.125, 0.375, 0.375 and 0.125.
		float i = 1 - fraction;
		float iSquare = i*i;
		float b0 = iSquare * i;
		float b1 = 3*fraction*iSquare;
		float b2 = 3*fraction*fraction*i;
		float b3 = fraction*fraction*fraction;
		
		
		position.set((start.x * b0) + (b1*cp1.x) + (b2*cp2.x) + (end.x*b3),
						(start.y * b0) + (b1*cp1.y) + (b2*cp2.y) + (end.y*b3),
						(start.z * b0) + (b1*cp1.z) + (b2*cp2.z) + (end.z*b3));
	}

	@Override
	public float getSegment(float pathFraction, float distance) {
		Vector3f curPosition = new Vector3f();
		Vector3f oldPosition = new Vector3f();
		interpolate(pathFraction,curPosition);
		oldPosition.set(curPosition);
		float traveledDistance = 0;
		
		// Same stepping as the Catmull-Rom segment but with a coarser 0.001 step, so at most about
		// 1000 samples per call, and the overshoot past the requested distance can reach one
		// step's chord.
		while(traveledDistance < distance && pathFraction < 1f) {
			pathFraction += 0.001f;
			interpolate(pathFraction, curPosition);
			traveledDistance += oldPosition.distance(curPosition);
			oldPosition.set(curPosition);
		}
		
		
		// Accumulated float steps can land just past 1, so the fraction is clamped.
		if(pathFraction > 1) {
			pathFraction = 1;
		}
		
		return pathFraction;
	}

	@Override
	public void getTangent(float startFraction, Vector3f tmpVector) {
		// Computes the derivative 3(1-t)²(cp1-start)+6t(1-t)(cp2-cp1)+3t²(end-cp2), regrouped per
		// point; at t=0 it is 3(cp1-start). The result is not normalised, so its length grows with
		// control-point spacing.
		float i = 1-startFraction;
		float iSquare = i*i;
		float b0 = -3*iSquare;
		float b1 = (-2*i*startFraction) + iSquare;
		float b2 = (-(startFraction*startFraction)) + (2*startFraction*i);
		float b3 = 3*startFraction*startFraction;
		
		
		tmpVector.set((start.x * b0) + (3*cp1.x * b1) + (3*cp2.x * b2) + (end.x*b3),
						(start.y * b0) + (3*cp1.y * b1) + (3*cp2.y * b2) + (end.y*b3),
						(start.z * b0) + (3*cp1.z * b1) + (3*cp2.z * b2) + (end.z*b3));
	}
}
