package dae.navmesh;

import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;

import dae.navmesh.util.MinHeap;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Finds paths for one entity over a NavMesh. warp places the entity on the cell under a point;
 * computePath runs A* over the cells, entering each cell at the middle of the edge crossed. The
 * path then crosses each of those edges where the line from the previous waypoint to the goal
 * meets it, kept the entity radius away from edge ends that lie on a wall or drop.
 */
public class NavMeshPathfinder {

    private final NavMesh navMesh;
    private float entityRadius;
    private NavMesh.Cell currentCell;
    private final Vector3f position = new Vector3f();
    private Path path = new Path();

    public NavMeshPathfinder(NavMesh navMesh) {
        this.navMesh = navMesh;
    }

    public void setEntityRadius(float radius) {
        entityRadius = radius;
    }

    public void warp(Vector3f position) {
        currentCell = navMesh.findCell(position);
        this.position.set(position);
        if (currentCell != null) {
            this.position.y = currentCell.heightAt(position.x, position.z);
        }
    }

    /**
     * False when the entity or the goal stands on no cell, or no linked cells lead from one to the
     * other; getPath then holds an empty path.
     */
    public boolean computePath(Vector3f goal) {
        path = new Path();
        NavMesh.Cell goalCell = navMesh.findCell(goal);
        if (currentCell == null || goalCell == null) {
            return false;
        }
        Vector3f end = new Vector3f(goal.x, goalCell.heightAt(goal.x, goal.z), goal.z);

        int n = navMesh.cells.size();
        float[] cost = new float[n];
        Arrays.fill(cost, Float.POSITIVE_INFINITY);
        NavMesh.Cell[] from = new NavMesh.Cell[n];
        Vector3f[] entry = new Vector3f[n];
        cost[currentCell.index] = 0;
        entry[currentCell.index] = position;
        MinHeap open = new MinHeap();
        open.add(new Step(currentCell, 0, position.distance(end)));
        while (!open.isEmpty()) {
            Step step = (Step) open.deleteMin();
            NavMesh.Cell cell = step.cell;
            if (cell == goalCell) {
                break;
            }
            if (step.cost > cost[cell.index]) {
                continue;
            }
            for (int k = 0; k < 3; k++) {
                NavMesh.Cell next = cell.links[k];
                if (next == null) {
                    continue;
                }
                Vector3f middle = cell.vertex(k).add(cell.vertex(k + 1)).multLocal(0.5f);
                float g = cost[cell.index] + entry[cell.index].distance(middle);
                if (g < cost[next.index]) {
                    cost[next.index] = g;
                    from[next.index] = cell;
                    entry[next.index] = middle;
                    open.add(new Step(next, g, g + middle.distance(end)));
                }
            }
        }
        if (cost[goalCell.index] == Float.POSITIVE_INFINITY) {
            return false;
        }

        ArrayList<NavMesh.Cell> cells = new ArrayList<NavMesh.Cell>();
        for (NavMesh.Cell cell = goalCell; cell != null; cell = from[cell.index]) {
            cells.add(0, cell);
        }
        Vector3f previous = position.clone();
        path.addWaypoint(previous);
        for (int i = 0; i + 1 < cells.size(); i++) {
            NavMesh.Cell cell = cells.get(i);
            int k = Arrays.asList(cell.links).indexOf(cells.get(i + 1));
            previous = crossing(cell, k, previous, end);
            path.addWaypoint(previous);
        }
        path.addWaypoint(end);
        return true;
    }

    public Path getPath() {
        return path;
    }

    /**
     * The point on side k of the cell where the line from 'from' to 'to' crosses it (seen from
     * above), clamped to the part of the edge at least entityRadius from a wall end.
     */
    private Vector3f crossing(NavMesh.Cell cell, int k, Vector3f from, Vector3f to) {
        Vector3f a = cell.vertex(k), b = cell.vertex(k + 1);
        float ex = b.x - a.x, ez = b.z - a.z;
        float dx = to.x - from.x, dz = to.z - from.z;
        float length = FastMath.sqrt(ex * ex + ez * ez);
        float low = navMesh.boundary[cell.v[k]] ? entityRadius / length : 0;
        float high = 1 - (navMesh.boundary[cell.v[(k + 1) % 3]] ? entityRadius / length : 0);
        float t;
        if (low > high) {
            t = FastMath.clamp((low + high) / 2, 0, 1);
        } else {
            float denominator = ex * dz - ez * dx;
            t = denominator == 0 ? 0.5f : ((from.x - a.x) * dz - (from.z - a.z) * dx) / denominator;
            t = FastMath.clamp(t, low, high);
        }
        return a.clone().interpolateLocal(b, t);
    }

    /** An open cell in the search, ordered by estimated total cost. */
    private static final class Step implements Comparable<Step> {

        final NavMesh.Cell cell;
        final float cost;
        final float estimate;

        Step(NavMesh.Cell cell, float cost, float estimate) {
            this.cell = cell;
            this.cost = cost;
            this.estimate = estimate;
        }

        public int compareTo(Step other) {
            return Float.compare(estimate, other.estimate);
        }
    }
}
