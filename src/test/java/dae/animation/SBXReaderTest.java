/*
 * Checks two parts of SBXReader: how the optional rotation of a "geometry" Model block reaches the
 * physics body of each loaded model, and how createSittingPlaces turns a node's Sit user data into
 * child nodes that face their given direction. The first test writes a .sbx text file into a
 * temporary folder and loads it through a file locator. The second test calls the reader directly
 * on a hand-built node.
 */
package dae.animation;

import static org.junit.Assert.assertEquals;

import com.jme3.asset.AssetManager;
import com.jme3.asset.DesktopAssetManager;
import com.jme3.asset.plugins.ClasspathLocator;
import com.jme3.asset.plugins.FileLocator;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import dae.repest.level.Level;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SBXReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds one Model block in the sbx text format. The rotation argument is either empty or a
     * whole "rotation" line ending in its own newline, so passing "" leaves the key out and tests
     * the inherited case.
     */
    private static String box(String rotation, String position) {
        return "Model {\n\"classname\"=\"geometry\"\n" + rotation + "\"position\"=\"" + position + "\"\n"
                + "\"path\"=\"/Entities/M_Waypoint.j3o\"\n}\n";
    }

    @Test
    public void boundingBoxBodiesTakeTheirOwnOrTheLastGivenRotationInDegrees() throws Exception {
        File file = new File(tmp.getRoot(), "Test/Rot.sbx");
        file.getParentFile().mkdirs();
        // Three boxes in order: no rotation, a 90 degree turn about y, then no rotation again, at
        // x 0, 5 and 10.
        Files.write(file.toPath(), (box("", "0,0,0") + box("\"rotation\"=\"0,90,0\"\n", "5,0,0") + box("", "10,0,0")).getBytes());
        AssetManager assets = new DesktopAssetManager(true);
        assets.registerLocator(null, ClasspathLocator.class);
        assets.registerLocator(tmp.getRoot().getPath(), FileLocator.class);
        assets.registerLoader(SBXReader.class, "sbx");
        Level level = (Level) assets.loadAsset("Test/Rot.sbx");

        ArrayList<Quaternion> rotations = new ArrayList<Quaternion>();
        for (Spatial model : level.getRootNode().getChildren()) {
            if (model.getControl(RigidBodyControl.class) != null) {
                rotations.add(model.getControl(RigidBodyControl.class).getPhysicsRotation());
            }
        }
        assertEquals(3, rotations.size());
        // Where UNIT_Z ends up after a quarter turn about y, which is (1, 0, 0).
        Vector3f quarterTurn = new Quaternion().fromAngles(0, (float) Math.PI / 2, 0).mult(Vector3f.UNIT_Z);
        // The first box has no earlier rotation to take, so its body keeps the identity and UNIT_Z
        // stays where it is.
        assertEquals(Vector3f.UNIT_Z, rotations.get(0).mult(Vector3f.UNIT_Z));
        assertEquals(0f, rotations.get(1).mult(Vector3f.UNIT_Z).distance(quarterTurn), 1e-5f);
        // The third box gives no rotation of its own, so it repeats the second box's 90 degrees.
        assertEquals(0f, rotations.get(2).mult(Vector3f.UNIT_Z).distance(quarterTurn), 1e-5f);
    }

    @Test
    public void sittingPlacesFaceTheirDirectionOnEitherSide() {
        Node bench = new Node("bench");
        bench.setUserData("Sit1", "(0,0,0);(1,0,0)");
        bench.setUserData("Sit2", "(0,0,0);(-1,0,0)");
        new SBXReader().createSittingPlaces(bench, 2, null, null);
        Vector3f forward = new Vector3f(0, 0, -1);
        // Forward (0,0,-1) turned by Sit1's rotation must land on its direction (1,0,0), and
        // Sit2's must land on (-1,0,0), on the opposite side.
        assertEquals(0f, bench.getChild("Sit1").getWorldRotation().mult(forward).distance(Vector3f.UNIT_X), 1e-5f);
        assertEquals(0f, bench.getChild("Sit2").getWorldRotation().mult(forward).distance(Vector3f.UNIT_X.negate()), 1e-5f);
    }
}
