/*
 * A registry of waypoint entities keyed by id, plus a resource-location string that it only stores
 * and returns.
 */
package dae.repest.level;

import java.util.HashMap;

public class WaypointManager {

    private HashMap<String, WaypointEntity> waypoints = new HashMap<String, WaypointEntity>();
    private String resourceLocation;

    public WaypointManager(String resourceLocation) {
        this.resourceLocation = resourceLocation;
    }

    /**
     * A waypoint with an id already present replaces the earlier one.
     */
    public void addWaypointEntity(WaypointEntity waypointEntity) {
        waypoints.put(waypointEntity.getWaypointId(), waypointEntity);
    }

    public WaypointEntity getWaypointEntity(String waypointId) {
        return waypoints.get(waypointId);
    }

    public String getResourceLocation() {
        return resourceLocation;
    }

    public Iterable<WaypointEntity> getWaypoints() {
        return waypoints.values();
    }
}
