package dae.navmesh.util;

import com.jme3.math.Vector3f;
import com.jme3.scene.Mesh;
import com.jme3.scene.VertexBuffer;
import com.jme3.util.BufferUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a navigation mesh from level geometry (one mesh, in world space). The mesh is laid on a
 * grid of cellSize squares seen from above. A square is walkable where the highest upward-facing
 * triangle under its centre, at most 45 degrees steep, has no geometry in the square rising more
 * than maxTraversableStep above it (up to an agent height of 2 units). Heights are counted in steps
 * of cellHeight; neighbouring walkable squares connect when their heights differ by no more than
 * maxTraversableStep. The walkable area is eroded by the border size, over the 8 neighbours with
 * conservative expansion and over 4 without, and only its largest connected part is kept, so the
 * tops of blocks taller than the step drop out. Each kept square becomes two triangles; squares
 * share corner vertices, at the mean height of the squares around them. Null when nothing is
 * walkable.
 */
public class NavMeshGenerator {

    private static final float MIN_NORMAL_Y = 0.7071f;
    private static final float AGENT_HEIGHT = 2f;
    private static final int[][] NEIGHBOURS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};

    private float cellSize;
    private float cellHeight;
    private float maxTraversableStep;
    private float borderSize;
    private boolean conservativeExpansion;

    private int width, depth;
    private float[] surface;

    public void setCellSize(float v) {
        cellSize = v;
    }

    public void setCellHeight(float v) {
        cellHeight = v;
    }

    public void setMaxTraversableStep(float v) {
        maxTraversableStep = v;
    }

    public void setTraversableAreaBorderSize(float v) {
        borderSize = v;
    }

    public void setUseConservativeExpansion(boolean v) {
        conservativeExpansion = v;
    }

    public Mesh optimize(Mesh mesh) {
        Vector3f[][] triangles = new Vector3f[mesh.getTriangleCount()][];
        float minX = Float.POSITIVE_INFINITY, minZ = minX, maxX = Float.NEGATIVE_INFINITY, maxZ = maxX;
        for (int i = 0; i < triangles.length; i++) {
            triangles[i] = new Vector3f[]{new Vector3f(), new Vector3f(), new Vector3f()};
            mesh.getTriangle(i, triangles[i][0], triangles[i][1], triangles[i][2]);
            for (Vector3f p : triangles[i]) {
                minX = Math.min(minX, p.x);
                maxX = Math.max(maxX, p.x);
                minZ = Math.min(minZ, p.z);
                maxZ = Math.max(maxZ, p.z);
            }
        }
        width = Math.max(1, (int) Math.ceil((maxX - minX) / cellSize));
        depth = Math.max(1, (int) Math.ceil((maxZ - minZ) / cellSize));
        surface = new float[width * depth];
        Arrays.fill(surface, Float.NaN);

        // the highest walkable surface under each square's centre
        for (Vector3f[] t : triangles) {
            Vector3f normal = t[1].subtract(t[0]).crossLocal(t[2].subtract(t[0])).normalizeLocal();
            if (normal.y < MIN_NORMAL_Y) {
                continue;
            }
            for (int[] c : squares(t, minX, minZ)) {
                float x = minX + (c[0] + 0.5f) * cellSize, z = minZ + (c[1] + 0.5f) * cellSize;
                float y = heightAt(t, x, z);
                int k = c[1] * width + c[0];
                if (!Float.isNaN(y) && !(surface[k] >= y)) {
                    surface[k] = y;
                }
            }
        }
        boolean[] walkable = new boolean[surface.length];
        for (int k = 0; k < surface.length; k++) {
            walkable[k] = !Float.isNaN(surface[k]);
        }
        // anything in the square rising above the step, below the agent's head, blocks it
        for (Vector3f[] t : triangles) {
            for (int[] c : squares(t, minX, minZ)) {
                int k = c[1] * width + c[0];
                if (!walkable[k]) {
                    continue;
                }
                float x0 = minX + c[0] * cellSize, z0 = minZ + c[1] * cellSize;
                List<Vector3f> part = Arrays.asList(t);
                part = clip(clip(part, true, x0, 1), true, x0 + cellSize, -1);
                part = clip(clip(part, false, z0, 1), false, z0 + cellSize, -1);
                float low = Float.POSITIVE_INFINITY, high = Float.NEGATIVE_INFINITY;
                for (Vector3f p : part) {
                    low = Math.min(low, p.y);
                    high = Math.max(high, p.y);
                }
                if (high > surface[k] + maxTraversableStep && low < surface[k] + AGENT_HEIGHT) {
                    walkable[k] = false;
                }
            }
        }

        int neighbours = conservativeExpansion ? 8 : 4;
        int passes = (int) Math.ceil(borderSize / cellSize - 0.001f);
        for (int pass = 0; pass < passes; pass++) {
            boolean[] eroded = walkable.clone();
            for (int k = 0; k < walkable.length; k++) {
                for (int d = 0; d < neighbours && walkable[k]; d++) {
                    if (neighbour(walkable, k, NEIGHBOURS[d]) < 0) {
                        eroded[k] = false;
                    }
                }
            }
            walkable = eroded;
        }

        // keep the largest area of squares linked through their 4 neighbours
        int[] area = new int[walkable.length];
        int areas = 0, largest = 0, largestSize = 0;
        for (int k = 0; k < walkable.length; k++) {
            if (!walkable[k] || area[k] != 0) {
                continue;
            }
            area[k] = ++areas;
            int size = 0;
            ArrayList<Integer> todo = new ArrayList<Integer>();
            todo.add(k);
            while (!todo.isEmpty()) {
                int s = todo.remove(todo.size() - 1);
                size++;
                for (int d = 0; d < 4; d++) {
                    int n = neighbour(walkable, s, NEIGHBOURS[d]);
                    if (n >= 0 && area[n] == 0) {
                        area[n] = areas;
                        todo.add(n);
                    }
                }
            }
            if (size > largestSize) {
                largest = areas;
                largestSize = size;
            }
        }
        if (largestSize == 0) {
            return null;
        }

        float[] heightSum = new float[(width + 1) * (depth + 1)];
        int[] count = new int[heightSum.length];
        for (int k = 0; k < area.length; k++) {
            if (area[k] == largest) {
                for (int corner : corners(k)) {
                    heightSum[corner] += surface[k];
                    count[corner]++;
                }
            }
        }
        int[] vertex = new int[heightSum.length];
        ArrayList<Float> positions = new ArrayList<Float>();
        for (int corner = 0; corner < vertex.length; corner++) {
            if (count[corner] > 0) {
                vertex[corner] = positions.size() / 3;
                positions.add(minX + (corner % (width + 1)) * cellSize);
                positions.add(heightSum[corner] / count[corner]);
                positions.add(minZ + (corner / (width + 1)) * cellSize);
            }
        }
        int[] indices = new int[largestSize * 6];
        int i = 0;
        for (int k = 0; k < area.length; k++) {
            if (area[k] == largest) {
                int[] c = corners(k);
                for (int corner : new int[]{c[0], c[2], c[3], c[0], c[3], c[1]}) {
                    indices[i++] = vertex[corner];
                }
            }
        }
        float[] buffer = new float[positions.size()];
        for (int p = 0; p < buffer.length; p++) {
            buffer[p] = positions.get(p);
        }
        Mesh result = new Mesh();
        result.setBuffer(VertexBuffer.Type.Position, 3, BufferUtils.createFloatBuffer(buffer));
        result.setBuffer(VertexBuffer.Type.Index, 3, BufferUtils.createIntBuffer(indices));
        result.updateBound();
        return result;
    }

    /**
     * The square next to square k in direction d when both are walkable and their heights, in
     * steps of cellHeight, differ by no more than the traversable step; -1 otherwise.
     */
    private int neighbour(boolean[] walkable, int k, int[] d) {
        int x = k % width + d[0], z = k / width + d[1];
        if (x < 0 || z < 0 || x >= width || z >= depth || !walkable[z * width + x]) {
            return -1;
        }
        int n = z * width + x;
        float step = Math.abs(Math.round(surface[k] / cellHeight) - Math.round(surface[n] / cellHeight)) * cellHeight;
        return step <= maxTraversableStep + 0.0001f ? n : -1;
    }

    /** Corners of square k: low x low z, high x low z, low x high z, high x high z. */
    private int[] corners(int k) {
        int corner = (k / width) * (width + 1) + k % width;
        return new int[]{corner, corner + 1, corner + width + 1, corner + width + 2};
    }

    /** The squares (x, z) that the triangle's bounds overlap. */
    private List<int[]> squares(Vector3f[] t, float minX, float minZ) {
        float lowX = Math.min(t[0].x, Math.min(t[1].x, t[2].x)), highX = Math.max(t[0].x, Math.max(t[1].x, t[2].x));
        float lowZ = Math.min(t[0].z, Math.min(t[1].z, t[2].z)), highZ = Math.max(t[0].z, Math.max(t[1].z, t[2].z));
        int x1 = Math.min(width - 1, (int) ((highX - minX) / cellSize));
        int z1 = Math.min(depth - 1, (int) ((highZ - minZ) / cellSize));
        ArrayList<int[]> result = new ArrayList<int[]>();
        for (int z = (int) ((lowZ - minZ) / cellSize); z <= z1; z++) {
            for (int x = (int) ((lowX - minX) / cellSize); x <= x1; x++) {
                result.add(new int[]{x, z});
            }
        }
        return result;
    }

    /** Height of the triangle at (x, z), NaN when (x, z) lies outside it seen from above. */
    public static float heightAt(Vector3f[] t, float x, float z) {
        Vector3f a = t[0], b = t[1], c = t[2];
        float d = (b.z - c.z) * (a.x - c.x) + (c.x - b.x) * (a.z - c.z);
        float u = ((b.z - c.z) * (x - c.x) + (c.x - b.x) * (z - c.z)) / d;
        float w = ((c.z - a.z) * (x - c.x) + (a.x - c.x) * (z - c.z)) / d;
        float s = 1 - u - w;
        if (!(u >= -1e-4f && w >= -1e-4f && s >= -1e-4f)) {
            return Float.NaN;
        }
        return u * a.y + w * b.y + s * c.y;
    }

    /** The part of the polygon where sign * (x or z - bound) is not negative. */
    private static List<Vector3f> clip(List<Vector3f> polygon, boolean onX, float bound, float sign) {
        ArrayList<Vector3f> result = new ArrayList<Vector3f>();
        for (int i = 0; i < polygon.size(); i++) {
            Vector3f p = polygon.get(i), q = polygon.get((i + 1) % polygon.size());
            float dp = sign * ((onX ? p.x : p.z) - bound), dq = sign * ((onX ? q.x : q.z) - bound);
            if (dp >= 0) {
                result.add(p);
            }
            if ((dp < 0) != (dq < 0)) {
                result.add(p.clone().interpolateLocal(q, dp / (dp - dq)));
            }
        }
        return result;
    }
}
