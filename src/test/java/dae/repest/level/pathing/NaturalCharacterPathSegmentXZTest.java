/*
 * Checks that an XZ segment keeps the start's y of 1 while running from (0, 1, 0) to (3, 1, -3),
 * and that getSegment returns the parameter reached after walking a given distance.
 */
package dae.repest.level.pathing;

import static org.junit.Assert.assertEquals;

import com.jme3.math.Vector3f;
import org.junit.Test;

public class NaturalCharacterPathSegmentXZTest {

    @Test
    public void runsFromStartToEndAndWalksTheAskedDistance() {
        NaturalCharacterPathSegmentXZ segment = new NaturalCharacterPathSegmentXZ(new Vector3f(0, 1, 0),
                new Vector3f(0, 0, -1), new Vector3f(3, 5, -3), new Vector3f(1, 0, 0), 0.01f);
        Vector3f p = new Vector3f();
        segment.interpolate(0, p);
        assertEquals(new Vector3f(0, 1, 0), p);
        segment.interpolate(1, p);
        assertEquals(new Vector3f(3, 1, -3), p);

        // t is the parameter one unit of path beyond 0.1. The 1000 chords summed below must come
        // to 1 within 0.01, and asking for 100 units from t stops at the end, 1.
        float t = segment.getSegment(0.1f, 1f);
        // arc length from 0.1 to t, measured finely
        Vector3f a = new Vector3f(), b = new Vector3f();
        segment.interpolate(0.1f, a);
        float walked = 0;
        for (int i = 1; i <= 1000; i++) {
            segment.interpolate(0.1f + (t - 0.1f) * i / 1000f, b);
            walked += a.distance(b);
            a.set(b);
        }
        assertEquals(1f, walked, 0.01f);
        assertEquals(1f, segment.getSegment(t, 100f), 0f);
    }
}
