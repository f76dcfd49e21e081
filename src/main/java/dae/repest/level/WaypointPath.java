/*
 * Names a path and keeps its waypoints keyed by waypoint id. The hash map keeps no order, so
 * getWaypoints does not return the waypoints in path sequence.
 */
package dae.repest.level;

import java.util.HashMap;

public class WaypointPath {

    private HashMap<String, WaypointEntity> waypointMap = new HashMap<String, WaypointEntity>();
    private String pathid;

    public WaypointPath(String pathid) {
        this.pathid = pathid;
    }

    public String getPathId() {
        return pathid;
    }

    /**
     * A waypoint whose id is already present replaces the earlier entry.
     */
    public void addWaypoint(WaypointEntity waypointEntity) {
        waypointMap.put(waypointEntity.getWaypointId(), waypointEntity);
    }

    public WaypointEntity getWaypoint(String waypointId) {
        return waypointMap.get(waypointId);
    }

    public Iterable<WaypointEntity> getWaypoints() {
        return waypointMap.values();
    }
}
