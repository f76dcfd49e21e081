package dae.animation;

import com.jme3.asset.AssetInfo;
import com.jme3.asset.AssetLoader;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.texture.Texture;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the text material file (.mat) that goes with a GMF model into a lit material
 * (Common/MatDefs/Light/Lighting.j3md), set up like the one GMFReader makes for a .dds value.
 * Each line is key=value, values may be quoted:
 * <pre>
 * texture0="abstract::skin.dds"
 * texture1="abstract::skin_dot3.dds"
 * shader="abstract::mesh_diffuse_bumpmap.vert","abstract::mesh_diffuse_bumpmap.frag"
 * </pre>
 * texture0 is the diffuse map and texture1, when given, the normal map. A texture value is
 * reduced to a bare file name as GMFReader does (".tga" becomes ".dds") and looked up next to the
 * .mat file, then under "Textures/". Other keys are ignored.
 */
public class MaterialReader implements AssetLoader {

    public Object load(AssetInfo assetInfo) throws IOException {
        Material material = new Material(assetInfo.getManager(), "Common/MatDefs/Light/Lighting.j3md");
        material.setColor("Ambient", ColorRGBA.White);
        GMFReader textureFinder = new GMFReader();
        BufferedReader reader = new BufferedReader(new InputStreamReader(assetInfo.openStream()));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                int equals = line.indexOf('=');
                if (equals < 0) {
                    continue;
                }
                String key = line.substring(0, equals).trim();
                String value = line.substring(equals + 1).replace("\"", "").trim();
                String parameter = null;
                if ("texture0".equals(key)) {
                    parameter = "DiffuseMap";
                } else if ("texture1".equals(key)) {
                    parameter = "NormalMap";
                }
                if (parameter != null) {
                    Texture texture = textureFinder.loadTexture(assetInfo, GMFReader.fileName(value));
                    if (texture != null) {
                        texture.setWrap(Texture.WrapMode.MirroredRepeat);
                        material.setTexture(parameter, texture);
                    }
                }
            }
        } finally {
            reader.close();
        }
        return material;
    }
}
