/*
 * Reads a waypoint XML asset into a WaypointManager named after the asset key, through a SAX parse
 * in which this loader is its own handler. load stores the result and the asset manager in fields
 * before parsing, because startElement uses both to build each waypoint entity and add it to the
 * result. A path element only sets the current path id, which appears just in the log line. Parse
 * errors are logged, and whatever was read up to that point is returned.
 */
package dae.repest.level.event;

import com.jme3.asset.AssetInfo;
import com.jme3.asset.AssetLoader;
import com.jme3.asset.AssetManager;
import com.jme3.math.Vector3f;

import dae.repest.level.WaypointEntity;
import dae.repest.level.WaypointManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * this loader will load xml files into waypointmanagers.
 */
public class WaypointLoader extends DefaultHandler implements AssetLoader {

    private WaypointManager result;
    private String currentPathId;
    private AssetManager manager;

    @Override
    public Object load(AssetInfo assetInfo) throws IOException {
        result = new WaypointManager(assetInfo.getKey().getName());
        InputStream stream = assetInfo.openStream();
        SAXParserFactory spf = SAXParserFactory.newInstance();
        manager = assetInfo.getManager();
        SAXParser sp;
        try {
            // do not resolve external entities
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            sp = spf.newSAXParser();
            sp.parse(stream, this);
        } catch (ParserConfigurationException ex) {
            Logger.getLogger(WaypointLoader.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SAXException ex) {
            Logger.getLogger(WaypointLoader.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // The stream is closed whether parsing succeeded or failed.
            stream.close();
        }


        return result;
    }
    
    @Override
    public void startElement(String namespace, String name, String elementName, org.xml.sax.Attributes atts) throws SAXException {
        if ("path".equals(elementName)) {
            currentPathId = atts.getValue("id");
        } else if("waypoint".equals(elementName)){
            String id = atts.getValue("id");
            Vector3f trans = parseVector3f(atts.getValue("position"));
            WaypointEntity waypoint = new WaypointEntity(id);
            waypoint.setLocalTranslation(trans);
            waypoint.createBillboard(manager);
            System.out.println("adding waypoint " + currentPathId + "," + id +  ", at " + trans);
            result.addWaypointEntity(waypoint);
        }
    }

    /**
     * Accepts comma-separated values, optionally in square brackets, or whitespace-separated
     * values: "[1.5,2,3]" loses its first and last characters and splits into 1.5, 2 and 3, while
     * "1 2 3" gives a single comma piece and so falls through to the whitespace split. A missing
     * value gives the zero vector, and fewer than three pieces after both splits gives (1,1,1);
     * pieces past the third are ignored.
     */
    private Vector3f parseVector3f(String value) {
        if (value == null) {
            return new Vector3f();
        }
        if (value.startsWith("[")) {
            value = value.substring(1, value.length() - 1);
        }
        String[] bits = value.split(",");
        if (bits.length >= 3) {
            float x = Float.parseFloat(bits[0]);
            float y = Float.parseFloat(bits[1]);
            float z = Float.parseFloat(bits[2]);
            return new Vector3f(x, y, z);
        }

        bits = value.split("\\s+");
        if (bits.length >= 3) {
            float x = Float.parseFloat(bits[0]);
            float y = Float.parseFloat(bits[1]);
            float z = Float.parseFloat(bits[2]);
            return new Vector3f(x, y, z);
        }
        return new Vector3f(1, 1, 1);
    }
}
