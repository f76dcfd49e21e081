package dae.animation;

import com.jme3.asset.AssetInfo;
import com.jme3.asset.AssetLoader;
import com.jme3.asset.AssetManager;
import com.jme3.scene.Spatial;

import dae.repest.player.AccesoryCollection;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that reads an accessory list (.ad) into a new AccesoryCollection. Each accessory
 * element names the model to load, as a full asset path, and the model gets every other attribute
 * as a String user data entry, which AccesoryCollection, Player and CustomizablePlayer read:
 * <pre>
 * &lt;accessories&gt;
 *     &lt;accessory name="Hat" gender="male" model="Models/Accessories/M_Hat.j3o"
 *                bone="Bip01 Head" offset="[0,0.2,0]" scale="[1,1,1]" rotation="[0,90,0]"
 *                category="hats" supercategory="headwear"
 *                icon="Models/Accessories/Icons/Hat.png" price="3"/&gt;
 * &lt;/accessories&gt;
 * </pre>
 * gender is "male" or "female", so an item worn by both is listed once per gender. offset is
 * required; scale and rotation (degrees) are optional. The icon's disabled variant is the same
 * name with "_disabled" before the extension. price is a whole number of coins.
 */
public class AccesoireReader extends DefaultHandler implements AssetLoader {

    private AccesoryCollection result;
    private AssetManager assetManager;

    /**
     * Parser errors are only logged, and the accessories read up to that point are returned.
     */
    public Object load(AssetInfo assetInfo) throws IOException {
        result = new AccesoryCollection();
        assetManager = assetInfo.getManager();
        try {
            InputStream stream = assetInfo.openStream();
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // do not resolve external entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            factory.newSAXParser().parse(stream, this);
        } catch (ParserConfigurationException ex) {
            Logger.getLogger(AccesoireReader.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SAXException ex) {
            Logger.getLogger(AccesoireReader.class.getName()).log(Level.SEVERE, null, ex);
        }
        return result;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("accessory".equals(qName)) {
            Spatial model = assetManager.loadModel(attributes.getValue("model"));
            model.setUserData("name", attributes.getValue("name"));
            model.setUserData("gender", attributes.getValue("gender"));
            model.setUserData("bone", attributes.getValue("bone"));
            model.setUserData("offset", attributes.getValue("offset"));
            model.setUserData("scale", attributes.getValue("scale"));
            model.setUserData("rotation", attributes.getValue("rotation"));
            model.setUserData("category", attributes.getValue("category"));
            model.setUserData("supercategory", attributes.getValue("supercategory"));
            model.setUserData("icon", attributes.getValue("icon"));
            model.setUserData("price", attributes.getValue("price"));
            result.addAccesoire(model);
        }
    }
}
