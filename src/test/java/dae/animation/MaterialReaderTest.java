/*
 * Registers MaterialReader for the "mat" extension, loads dae/animation/white.mat and checks that
 * the result is a Lighting material whose DiffuseMap texture is white.png in the same folder.
 */
package dae.animation;

import static org.junit.Assert.assertEquals;

import com.jme3.asset.AssetManager;
import com.jme3.asset.DesktopAssetManager;
import com.jme3.material.Material;

import org.junit.Test;

public class MaterialReaderTest {

    @Test
    public void texture0BecomesTheDiffuseMap() {
        AssetManager assetManager = new DesktopAssetManager(true);
        assetManager.registerLoader(MaterialReader.class, "mat");
        Material material = assetManager.loadMaterial("dae/animation/white.mat");
        assertEquals("Common/MatDefs/Light/Lighting.j3md", material.getMaterialDef().getAssetName());
        assertEquals("dae/animation/white.png",
                material.getTextureParam("DiffuseMap").getTextureValue().getKey().getName());
    }
}
