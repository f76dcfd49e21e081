/*
 * Runs DAETrail over a two-room navigation mesh and checks that its emitter reaches each goal; it
 * also checks that SmoothPath measures a segment from that segment's own points. The trail is
 * fired from (1, 0, 0.2) and updated in 0.02 s steps until it finishes. The emitter must then be
 * within 0.1 of the goal lifted by 1 in y.
 */
package dae.repest.trail;

import com.jme3.asset.DesktopAssetManager;
import com.jme3.effect.ParticleEmitter;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import dae.navmesh.NavMeshPathfinderTest;
import dae.repest.level.Level;
import dae.repest.player.Animatable;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import static org.junit.Assert.*;
import org.junit.Test;
import zalrotix.RePest;

public class DAETrailTest {

    @Test
    public void fireRunsTheEmitterToTheGoal() throws Exception {
        // openGL2 is private, so reflection sets it to true before the trail is created.
        Field openGL2 = RePest.class.getDeclaredField("openGL2");
        openGL2.setAccessible(true);
        openGL2.set(new RePest(), true);
        Level level = new Level("rooms");
        level.setNavigationMesh(new Geometry("nav", NavMeshPathfinderTest.twoRooms()));
        Node root = new Node();
        DAETrail trail = new DAETrail(new DesktopAssetManager(true), root);
        trail.SetLevel(level);
        // The player proxy answers every method with the vector (0, 0, 1).
        Animatable player = (Animatable) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Animatable.class}, (proxy, method, args) -> new Vector3f(0, 0, 1));

        run(trail, root, player, new Vector3f(11, 0, 3.5f));
        // start and goal on one cell: the path is the two of them
        run(trail, root, player, new Vector3f(3, 0, 0.5f));

        // fired again while the last trail lingers at its goal: it runs to the new goal
        ParticleEmitter emitter = (ParticleEmitter) root.getChild("Emitter");
        trail.Fire(player, new Vector3f(1, 0, 0.2f), new Vector3f(3, 0, 0.5f));
        // Steps until the emitter stops emitting; the next run then fires again from that state.
        while (emitter.getParticlesPerSec() > 0) {
            trail.Update(0.02f);
        }
        run(trail, root, player, new Vector3f(11, 0, 3.5f));
        assertEquals(0, emitter.getParticlesPerSec(), 0);
    }

    @Test
    public void segmentLengthIsTheDistanceBetweenTheSegmentsOwnPoints() {
        SmoothPath path = new SmoothPath();
        path.Create(new Vector3f[]{new Vector3f(0, 0, 0), new Vector3f(2, 0, 0), new Vector3f(3, 0, 0)});
        // Points at x = 0, 2 and 3 give segments of length 2 and 1, and parameter 0.75 falls in
        // the second segment.
        assertEquals(2, path.getSegmentLength(0), 1e-6f);
        assertEquals(1, path.getSegmentLength(0.75f), 1e-6f);
    }

    private static void run(DAETrail trail, Node root, Animatable player, Vector3f goal) {
        // The goal is cloned, so the final check uses the caller's vector whatever Fire does with
        // its argument.
        trail.Fire(player, new Vector3f(1, 0, 0.2f), goal.clone());
        assertFalse(trail.finished());
        // At most 5000 steps of 0.02 s, which is 100 s of game time, bound the loop if the trail
        // never finishes.
        for (int i = 0; i < 5000 && !trail.finished(); i++) {
            trail.Update(0.02f);
        }
        assertTrue(trail.finished());
        Vector3f position = root.getChild("Emitter").getLocalTranslation();
        assertTrue(position.toString(), position.distance(goal.add(0, 1, 0)) < 0.1f);
    }
}
