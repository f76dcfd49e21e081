/*
 * Loads an asset stream into a java.util.Properties object for the AssetManager, reading it as ISO
 * 8859-1 and closing the stream even when parsing throws.
 */
package dae.animation;

import com.jme3.asset.AssetInfo;
import com.jme3.asset.AssetLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesLoader implements AssetLoader{
    @Override
    public Object load(AssetInfo info) throws IOException {
        Properties properties = new Properties();
        try (InputStream stream = info.openStream()) {
            properties.load(stream);
        }
        return properties;

    }
}
