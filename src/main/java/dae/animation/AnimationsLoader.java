package dae.animation;

import com.jme3.asset.AssetInfo;
import com.jme3.asset.AssetLoader;
import com.jme3.asset.AssetManager;

import dae.animation.custom.AnimationSet;
import dae.animation.custom.Animations;
import dae.animation.custom.DAEAnimation;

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
 * Loads a .desc file into Animations: per actor type the clips of its animation set.
 * <pre>
 * &lt;animations&gt;
 *   &lt;set type="Male"&gt;
 *     &lt;animation name="idle1" file="idle1.anim"/&gt;
 *   &lt;/set&gt;
 * &lt;/animations&gt;
 * </pre>
 * Each animation gives the name the clip is activated with and its .anim file, relative to the
 * folder of the .desc, loaded through the asset manager.
 */
public class AnimationsLoader extends DefaultHandler implements AssetLoader {

    private Animations result;
    private AnimationSet currentSet;
    private AssetManager manager;
    private String folder;

    @Override
    public Object load(AssetInfo assetInfo) throws IOException {
        result = new Animations();
        manager = assetInfo.getManager();
        folder = assetInfo.getKey().getFolder();
        InputStream stream = assetInfo.openStream();
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
            // do not resolve external entities
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.newSAXParser().parse(stream, this);
        } catch (ParserConfigurationException ex) {
            Logger.getLogger(AnimationsLoader.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SAXException ex) {
            Logger.getLogger(AnimationsLoader.class.getName()).log(Level.SEVERE, null, ex);
        }
        return result;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        if ("set".equals(qName)) {
            currentSet = new AnimationSet();
            result.addAnimationSet(atts.getValue("type"), currentSet);
        } else if ("animation".equals(qName)) {
            DAEAnimation clip = (DAEAnimation) manager.loadAsset(folder + atts.getValue("file"));
            currentSet.addAnimation(atts.getValue("name"), clip);
        }
    }
}
