/*
 * Generates a level's nav mesh from a floor with a block standing on it, then checks that the
 * pathfinder cannot reach the block's top and that a path across the floor never passes over the
 * block's footprint.
 */
package dae.repest.level;

import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Box;
import dae.navmesh.NavMeshPathfinder;
import dae.navmesh.Path;
import static org.junit.Assert.*;
import org.junit.Test;

public class LevelNavMeshTest {

    @Test
    public void generatedNavMeshLeavesOutTheBlock() {
        Node source = new Node();
        // Half height 0.1 around y 0 puts the floor's top at y 0.1.
        source.attachChild(new Geometry("floor", new Box(3, 0.1f, 3)));
        Geometry block = new Geometry("block", new Box(0.5f, 0.75f, 0.5f));
        // Half height 0.75 centred at y 0.85 makes the block span y 0.1 to 1.6, over |x| and |z|
        // below 0.5.
        block.setLocalTranslation(0, 0.85f, 0);
        source.attachChild(block);
        Level level = new Level("floor");
        level.setNavMesh(source);
        level.GenerateNavMesh();

        NavMeshPathfinder finder = new NavMeshPathfinder(level.GetNavMesh());
        finder.warp(new Vector3f(-2, 0.1f, 0));
        // (0,1.6,0) is the block's top face.
        assertFalse(finder.computePath(new Vector3f(0, 1.6f, 0)));
        assertTrue(finder.computePath(new Vector3f(2, 0.1f, 0)));
        for (Path.Waypoint waypoint : finder.getPath().getWaypoints()) {
            Vector3f w = waypoint.getPosition();
            assertEquals(0.1f, w.y, 0.001f);
            // Every waypoint stays at the floor's height and outside the block's 1 by 1 footprint.
            assertFalse(w.toString(), Math.abs(w.x) < 0.5f && Math.abs(w.z) < 0.5f);
        }
    }
}
