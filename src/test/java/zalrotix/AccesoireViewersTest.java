/*
 * Starts each accessory viewer headless in a 640x480 window, runs a probe on its update thread
 * once initialization has finished, and stops the viewer whether or not the probe succeeds. One
 * test measures how many pixels tall the armband's bounding box appears on screen. The other
 * copies the tester's camera and checks that its frustum gives a 45 degree vertical view at the
 * window's 4:3 aspect.
 */
package zalrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jme3.app.SimpleApplication;
import com.jme3.bounding.BoundingBox;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeContext;
import java.util.concurrent.Callable;
import org.junit.Test;

/** The accessory viewers, started headless in a 640x480 window. */
public class AccesoireViewersTest {

    /** Starts the viewer and returns what the probe reads once simpleInitApp has run. */
    private static <T> T start(SimpleApplication app, Callable<T> probe) throws Exception {
        AppSettings settings = new AppSettings(true);
        settings.setAudioRenderer(null);
        settings.setResolution(640, 480);
        app.setSettings(settings);
        app.start(JmeContext.Type.Headless);
        try {
            // enqueue runs the probe on the update thread, and get blocks until it has run,
            // rethrowing any failure inside an ExecutionException.
            return app.enqueue(probe).get();
        } finally {
            app.stop();
        }
    }

    private static void assertFortyFiveDegreesAtTheWindowsAspect(Camera cam) {
        // Half the vertical field of view is atan(top/near), so a 45 degree camera has top/near =
        // tan 22.5° ≈ 0.414, which doubled and converted gives 45.
        assertEquals(45f, 2 * FastMath.atan(cam.getFrustumTop() / cam.getFrustumNear()) * FastMath.RAD_TO_DEG, 0.01f);
        // right/top is the near plane's width-to-height ratio, 640/480 ≈ 1.333 here.
        assertEquals(640f / 480f, cam.getFrustumRight() / cam.getFrustumTop(), 0.001f);
    }

    @Test
    public void rendererFramesTheArmbandInATenthOfTheWindowAtLeast() throws Exception {
        AccesoireRenderer app = new AccesoireRenderer("/Models/Accessories/M_Man_Armband3.j3o");
        float span = start(app, () -> {
            // The camera looks down from above with UNIT_Z as its up vector, so the screen's height runs along z.
            BoundingBox bound = (BoundingBox) app.getRootNode().getWorldBound();
            Vector3f extent = new Vector3f(0, 0, bound.getZExtent());
            Camera cam = app.getCamera();
            return Math.abs(cam.getScreenCoordinates(bound.getCenter().add(extent)).y
                    - cam.getScreenCoordinates(bound.getCenter().subtract(extent)).y);
        });
        // 480 / 10 is 48 pixels.
        assertTrue("armband spans " + span + " pixels", span >= 480 / 10f);
    }

    @Test
    public void testerSeesTheCharacterWithAFortyFiveDegreeView() throws Exception {
        AccesoireTester app = new AccesoireTester("/Models/Accessories/M_Man_Hoed.j3o");
        assertFortyFiveDegreesAtTheWindowsAspect(start(app, () -> app.getCamera().clone()));
    }
}
