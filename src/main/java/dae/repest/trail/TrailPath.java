/*
 * Keeps trail waypoints in order and builds one curved segment at a time between consecutive
 * pairs. A caller adds waypoints, asks for the current segment with a start direction, and calls
 * nextSegment when that segment is done. Past the last pair, getCurrentSegment returns null.
 */
package dae.repest.trail;

import com.jme3.math.Vector3f;

import dae.repest.level.event.PathSegment;
import dae.repest.level.pathing.NaturalCharacterPathSegmentXZ;

import java.util.ArrayList;

public class TrailPath
{
    private ArrayList<Vector3f> waypoints = new ArrayList<Vector3f>();

    private int currentSegment=0;

    public void addWayPoint(Vector3f wp) {
         waypoints.add(wp);
    }

    public boolean nextSegment() {
      currentSegment++;
      // With n waypoints there are n - 1 segments, indexed 0 to n - 2, so this returns false once
      // the index leaves that range.
      return (currentSegment < waypoints.size() -1);
    }

    public PathSegment getCRCurrentSegment(Vector3f direction)
    {
          if (currentSegment < waypoints.size() - 1)
          {
                     Vector3f startPos = null,endPos=null,tangent=null;

                     startPos = waypoints.get(currentSegment);
                     endPos = waypoints.get(currentSegment + 1);
                     if (currentSegment < waypoints.size() - 2) {
                           tangent = waypoints.get(currentSegment + 2);
                     } else {
                           // On the last segment the end direction continues the last step. With
                           // start (0,0,0) and end (2,0,0) the point is (4,0,0), and after the
                           // subtraction below the tangent is (2,0,0).
                           tangent = endPos.add(endPos.subtract(startPos));
                     } 
                    tangent = tangent.subtract(endPos);
                    return new NaturalCharacterPathSegmentXZ(startPos, direction, endPos, tangent, 0.01f);
          }

          return null;
   }

   public PathSegment getCurrentSegment(Vector3f direction) {
       return getCRCurrentSegment(direction);
   }

   public boolean isLastSegment() {
       return (currentSegment == waypoints.size()-2);
   }


}
