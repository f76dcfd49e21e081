package dae.navmesh;

import com.jme3.math.Vector3f;
import com.jme3.scene.Mesh;

import dae.navmesh.util.NavMeshGenerator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The walkable surface of a level as a set of triangle cells. loadFromMesh turns every triangle of
 * a mesh into a cell and links cells that share an edge. Vertices count as one when their positions
 * lie within WELD of each other, so meshes that repeat vertices per face still link up.
 */
public class NavMesh {

    private static final float WELD = 0.001f;

    /** the welded vertex positions, shared by the cells */
    final ArrayList<Vector3f> vertices = new ArrayList<Vector3f>();
    /** true for a vertex at the end of an edge without neighbour: a wall or a drop */
    boolean[] boundary = new boolean[0];
    final ArrayList<Cell> cells = new ArrayList<Cell>();

    public void loadFromMesh(Mesh mesh) {
        vertices.clear();
        cells.clear();
        HashMap<Key, Integer> welded = new HashMap<Key, Integer>();
        // edge (low vertex, high vertex) -> the cell and side still waiting for a neighbour
        HashMap<Long, Cell> openEdges = new HashMap<Long, Cell>();
        Vector3f[] t = {new Vector3f(), new Vector3f(), new Vector3f()};
        for (int i = 0; i < mesh.getTriangleCount(); i++) {
            mesh.getTriangle(i, t[0], t[1], t[2]);
            int[] v = new int[3];
            for (int k = 0; k < 3; k++) {
                v[k] = weld(t[k], welded);
            }
            if (v[0] == v[1] || v[1] == v[2] || v[2] == v[0]) {
                continue;
            }
            Cell cell = new Cell(cells.size(), v);
            cells.add(cell);
            for (int k = 0; k < 3; k++) {
                int a = v[k], b = v[(k + 1) % 3];
                long key = ((long) Math.min(a, b) << 32) | Math.max(a, b);
                Cell other = openEdges.remove(key);
                if (other == null) {
                    openEdges.put(key, cell);
                } else {
                    cell.links[k] = other;
                    other.links[other.side(a, b)] = cell;
                }
            }
        }
        boundary = new boolean[vertices.size()];
        for (Cell cell : cells) {
            for (int k = 0; k < 3; k++) {
                if (cell.links[k] == null) {
                    boundary[cell.v[k]] = boundary[cell.v[(k + 1) % 3]] = true;
                }
            }
        }
    }

    /** Index of the vertex at p, added when no vertex lies within WELD of it. */
    private int weld(Vector3f p, HashMap<Key, Integer> welded) {
        int x = Math.round(p.x / WELD), y = Math.round(p.y / WELD), z = Math.round(p.z / WELD);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    Integer index = welded.get(new Key(x + dx, y + dy, z + dz));
                    if (index != null && vertices.get(index).distanceSquared(p) <= WELD * WELD) {
                        return index;
                    }
                }
            }
        }
        vertices.add(p.clone());
        welded.put(new Key(x, y, z), vertices.size() - 1);
        return vertices.size() - 1;
    }

    /**
     * The cell under or over p seen from above; of several, the one whose surface is nearest in
     * height. Null when p lies on no cell.
     */
    Cell findCell(Vector3f p) {
        Cell best = null;
        float bestDistance = Float.POSITIVE_INFINITY;
        for (Cell cell : cells) {
            float distance = Math.abs(cell.heightAt(p.x, p.z) - p.y);
            if (distance < bestDistance) {
                best = cell;
                bestDistance = distance;
            }
        }
        return best;
    }

    private record Key(int x, int y, int z) {
    }

    /** One triangle; links[k] is the neighbour across the edge from v[k] to v[k + 1]. */
    final class Cell {

        final int index;
        final int[] v;
        final Cell[] links = new Cell[3];

        Cell(int index, int[] v) {
            this.index = index;
            this.v = v;
        }

        Vector3f vertex(int k) {
            return vertices.get(v[k % 3]);
        }

        /** The side whose edge joins vertices a and b. */
        int side(int a, int b) {
            for (int k = 0; k < 2; k++) {
                if ((v[k] == a || v[k] == b) && (v[k + 1] == a || v[k + 1] == b)) {
                    return k;
                }
            }
            return 2;
        }

        /** Height of the triangle at (x, z), NaN when (x, z) lies outside it seen from above. */
        float heightAt(float x, float z) {
            return NavMeshGenerator.heightAt(new Vector3f[]{vertex(0), vertex(1), vertex(2)}, x, z);
        }
    }
}
