/*
 * Writes every waypoint of a manager as XML to the file at "assets/" plus the manager's resource
 * location, using the id and bracketed "[x,y,z]" position form that WaypointLoader parses back.
 */
package dae.repest.level.event;

import com.jme3.math.Vector3f;

import dae.repest.level.WaypointEntity;
import dae.repest.level.WaypointManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * this class will save all waypoints
 */
public class WaypointSaver {
    public static void save(WaypointManager manager) throws IOException
    {
        String resourcePath = manager.getResourceLocation();
        File f = new File("assets/" + resourcePath);
        System.out.println("file : " + f.toString());
        // try-with-resources closes the writer even when a write fails, before the exception is
        // printed and rethrown.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(f))) {
            bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            bw.write("<waypoints>\n");
            for (WaypointEntity waypoint : manager.getWaypoints()) {
                bw.write("\t\t<waypoint id=\"");
                bw.write(waypoint.getWaypointId());
                bw.write("\" position=\"[");
                Vector3f pos = waypoint.getLocalTranslation();
                // Float.toString gives text such as "1.5" that Float.parseFloat reads back to the
                // same value.
                bw.write(Float.toString(pos.x));
                bw.write(",");
                bw.write(Float.toString(pos.y));
                bw.write(",");
                bw.write(Float.toString(pos.z));
                bw.write("]\"/>\n");
            }
            bw.write("</waypoints>\n");
        }
        catch (IOException ioe)
        {
            // Write errors are printed and passed on, so the caller knows the file was not saved.
            System.out.println(ioe.getMessage());
            throw ioe;
        }
    }
}
