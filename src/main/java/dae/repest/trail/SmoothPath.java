package dae.repest.trail;

import com.jme3.math.Vector3f;

import java.util.ArrayList;

/**
 * class that represents smoothened path
 * through given points using Hermite
 * cubic spline
 *
 */
public class SmoothPath {

    private  ArrayList<Vector3f> pathPoints=new ArrayList<Vector3f>();
    private int numPoints;
    private float pathLength;
		
    /**
     * A mirrored virtual point is added at each end, for example (0,0,0),(1,0,0) gives (-1,0,0)
     * and (2,0,0). An empty array throws.
     */
    public void Create(Vector3f[] points)
    {
        if (points.length == 1)
        {
            CreateSinglePoint(points[0]);
            return;
        }

        pathPoints.clear();

        // Create virtual control points
        {
            Vector3f vec = (points[0].mult(2)).subtract(points[1]);
            pathPoints.add(vec);
        }

        for (int i = 0; i < points.length; i++)
        {
            // The caller's vectors are stored, not copies, so changing them later reshapes the
            // path.
            pathPoints.add(points[i]);
        }

        {
            Vector3f vec= points[points.length-1];
            Vector3f ovec= points[points.length-2];
			
            Vector3f vec2 = vec.mult (2);
            vec2 =(vec2.subtract(ovec));
				
            pathPoints.add(vec2);
        }

        numPoints = pathPoints.size();


        // Compute length
        CalcLength();
    }


    /**
     * This works the same as the array version.
     */
    public void Create(ArrayList<Vector3f> points)
    {
        if (points.size() == 1)
        {
            CreateSinglePoint(points.get(0));
            return;
        }

        pathPoints.clear();

        // Create virtual control points
        {
            Vector3f vec = (points.get(0).mult(2)).subtract(points.get(1));
            pathPoints.add(vec);
        }

        for (int i = 0; i < points.size(); i++)
        {
            pathPoints.add(points.get(i));
        }

        {
            Vector3f vec= points.get(points.size()-1);
            Vector3f ovec= points.get(points.size()-2);
			
            Vector3f vec2 = vec.mult (2);
            vec2 =(vec2.subtract(ovec));
				
            pathPoints.add(vec2);
        }

        numPoints = pathPoints.size();


        // Compute length
        CalcLength();
    }
		
    /**
     * Get length of single segment of the spline
     * @param globalT
     * float
     * @return float
     */
    public float getSegmentLength(float globalT) {
        int np = numPoints - 3;

        int seg = (int)(Math.floor(globalT * np));

        seg = Math.min(seg, np-1);
			
        // Segment seg runs between the stored points seg+1 and seg+2, as in Interp.
        return pathPoints.get(seg+1).distance(pathPoints.get(seg+2));
			
     
    }
		

    public float getLength() {
        return pathLength;
    }
		
		
    //Create a path out of one point
    void CreateSinglePoint(Vector3f point) {

			pathPoints.clear();

			// Create virtual control points
			{
				Vector3f vec = Vector3f.ZERO;
				pathPoints.add(vec);
			}

		pathPoints.add(point);
        {
			Vector3f vec2=Vector3f.ZERO;
			
			pathPoints.add(vec2);
		}

		// Two virtual control points around the single point
		numPoints = 3;
	}
		


		
    /**
     * Sums straight distances between stored neighbours, starting at the leading virtual point.
     * The result is not the arc length.
     */
    void CalcLength() {
			pathLength = 0.0f;
            int num = numPoints - 1;

			
			for (int i = 1; i < num; i++)
			{
				pathLength += (pathPoints.get(i).subtract(pathPoints.get(i-1)).length());
			}
		}

	
    /**
     * Hermite interpolation for smoothing the path
     * @param globalT
     * float
     * @return Vector3f
     */
    public Vector3f Interp(float globalT) {
			// A single-point path returns the stored point itself for any globalT.
			if (numPoints == 3) {
				return pathPoints.get(1);
			}
			
			int np = numPoints - 3;

			// With 4 real points, np is 3. A globalT of 0.5 gives seg 1 and t 0.5. A globalT of 1
			// is clamped to seg 2 with t 1.
			int seg = (int)(Math.floor(globalT * np));

			seg = Math.min(seg, np-1);
			
			float t = (globalT * np) - seg;


			Vector3f p0 = pathPoints.get(seg);
			Vector3f p1 = pathPoints.get(seg+1);
			Vector3f p2 = pathPoints.get(seg+2);
            Vector3f p3 = pathPoints.get(seg+3);
			
			
			float t3 = t * t * t;
			float t2 = t * t;

			// At t 0 the weights reduce to p1, and at t 1 to p2.
			float f1 = -t3 + 2 * t2 - t;
			float f2 =  3 * t3 - 5 * t2 + 2;
			float f3 = -3 * t3 + 4 * t2 + t ;
			float f4 =  t3 - t2;

			
			// mult and add return new vectors, so the control points stay unchanged.
			Vector3f result= p0.mult(f1).add(p1.mult(f2));
			result=result.add(p2.mult(f3)).add(p3.mult(f4));
			

			return result.mult((0.5f));
		}



}
