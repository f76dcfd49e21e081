/*
 * Checks NavMeshPathfinder on a hand-built floor plan, and checks the heaps from dae.navmesh.util.
 * twoRooms builds the mesh, and finder loads it into a NavMesh and places an entity of radius 0.3
 * at (1,0,0.5) in the left room. Each path test then asks for a path to a goal and inspects either
 * the waypoints or the false result.
 */
package dae.navmesh;

import com.jme3.math.Vector3f;
import com.jme3.scene.Mesh;
import com.jme3.scene.VertexBuffer;
import com.jme3.util.BufferUtils;
import dae.navmesh.util.MaxHeap;
import dae.navmesh.util.MinHeap;
import static org.junit.Assert.*;
import org.junit.Test;

public class NavMeshPathfinderTest {

    /** Rooms x 0..4 and 8..12 (z 0..4) joined by a corridor z 1.5..2.5, and an island at x 20..22; quads repeat their vertices. */
    public static Mesh twoRooms() {
        // Each entry is {x0, z0, x1, z1}, all at y 0.
        float[][] quads = {{0, 0, 4, 1.5f}, {0, 1.5f, 4, 2.5f}, {0, 2.5f, 4, 4}, {4, 1.5f, 8, 2.5f},
            {8, 0, 12, 1.5f}, {8, 1.5f, 12, 2.5f}, {8, 2.5f, 12, 4}, {20, 0, 22, 2}};
        float[] p = new float[quads.length * 12];
        int[] index = new int[quads.length * 6];
        for (int q = 0; q < quads.length; q++) {
            float[] r = quads[q];
            // Four corners per quad in the order (x0,z0), (x0,z1), (x1,z1), (x1,z0), twelve floats
            // in all, each quad with its own copies.
            System.arraycopy(new float[]{r[0], 0, r[1], r[0], 0, r[3], r[2], 0, r[3], r[2], 0, r[1]}, 0, p, q * 12, 12);
            for (int i = 0; i < 6; i++) {
                // Two triangles per quad, corners 0,1,2 and 0,2,3, offset by four vertices per
                // quad; for example, quad 1 uses vertices 4 to 7.
                index[q * 6 + i] = q * 4 + new int[]{0, 1, 2, 0, 2, 3}[i];
            }
        }
        Mesh mesh = new Mesh();
        mesh.setBuffer(VertexBuffer.Type.Position, 3, BufferUtils.createFloatBuffer(p));
        mesh.setBuffer(VertexBuffer.Type.Index, 3, BufferUtils.createIntBuffer(index));
        return mesh;
    }

    private static NavMeshPathfinder finder() {
        NavMesh navMesh = new NavMesh();
        navMesh.loadFromMesh(twoRooms());
        NavMeshPathfinder finder = new NavMeshPathfinder(navMesh);
        finder.setEntityRadius(0.3f);
        finder.warp(new Vector3f(1, 0, 0.5f));
        return finder;
    }

    @Test
    public void pathLeadsThroughTheCorridor() {
        NavMeshPathfinder finder = finder();
        // Goal (11,0,3.5) lies in the right room's top strip, so the path has to cross the
        // corridor between x 4 and 8.
        assertTrue(finder.computePath(new Vector3f(11, 0, 3.5f)));
        java.util.ArrayList<Path.Waypoint> waypoints = finder.getPath().getWaypoints();
        assertEquals(new Vector3f(1, 0, 0.5f), waypoints.get(0).getPosition());
        assertEquals(new Vector3f(11, 0, 3.5f), waypoints.get(waypoints.size() - 1).getPosition());
        int inCorridor = 0;
        for (Path.Waypoint waypoint : waypoints) {
            Vector3f w = waypoint.getPosition();
            assertEquals(0, w.y, 0);
            assertTrue(w.toString(), w.z >= 0 && w.z <= 4 && (w.x >= 0 && w.x <= 12));
            // Between x 4 and 8 only the corridor exists, so every waypoint there must lie in z
            // 1.5 to 2.5.
            if (w.x >= 4 && w.x <= 8) {
                assertTrue(w.toString(), w.z >= 1.5f && w.z <= 2.5f);
            }
            // 1.5 + 0.3 = 1.8 and 2.5 - 0.3 = 2.2 give the range allowed at each mouth.
            if (w.x == 4 || w.x == 8) {
                inCorridor++;
                // the corridor's mouths, less the entity radius from their ends
                assertTrue(w.toString(), w.z >= 1.8f - 1e-4f && w.z <= 2.2f + 1e-4f);
            }
        }
        assertTrue(inCorridor >= 2);
    }

    @Test
    public void unreachableGoalAnswersFalse() {
        NavMeshPathfinder finder = finder();
        // (21,0,1) lies on the island, which shares no edge with the rooms.
        assertFalse(finder.computePath(new Vector3f(21, 0, 1)));
        // (6,0,0.5) has its x inside the corridor but its z below the corridor's 1.5 edge, so it
        // lies outside every quad.
        assertFalse(finder.computePath(new Vector3f(6, 0, 0.5f)));
    }

    @Test
    public void heapRemovesTheGivenElementAndKeepsItsOrder() {
        // a sorted max-heap removes the element asked for, not the one at its sorted index
        MaxHeap max = new MaxHeap();
        for (int i = 1; i <= 6; i++) {
            max.add(i);
        }
        // sort rearranges the backing order, so remove must still find 6 by value.
        max.sort();
        assertTrue(max.remove((Object) 6));
        for (int i = 5; i >= 1; i--) {
            // After 6 is removed, deleteMax must return 5 down to 1 in order.
            assertEquals(i, max.deleteMax());
        }
        // the last element, moved into a removed leaf's place, rises above a larger parent
        MinHeap min = new MinHeap();
        for (int i : new int[]{1, 10, 2, 11, 12, 3, 4}) {
            // These adds need no swaps and give [1,10,2,11,12,3,4]. Removing 11 at index 3 moves 4
            // there, under parent 10, so 4 has to rise, giving [1,4,2,10,12,3].
            min.add(i);
        }
        assertTrue(min.remove((Object) 11));
        for (int i = 1; i < min.size(); i++) {
            // Checks each element against its parent at (i-1)/2.
            assertTrue(min.toString(), (Integer) min.get((i - 1) / 2) <= (Integer) min.get(i));
        }
    }
}
