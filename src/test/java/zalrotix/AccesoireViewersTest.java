package zalrotix;

import static org.junit.Assert.assertEquals;

import com.jme3.app.SimpleApplication;
import com.jme3.math.FastMath;
import com.jme3.renderer.Camera;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeContext;
import org.junit.Test;

/** The accessory viewers, started headless in a 640x480 window. */
public class AccesoireViewersTest {

    /** Starts the viewer and returns its camera once simpleInitApp has run. */
    private static Camera start(SimpleApplication app) throws Exception {
        AppSettings settings = new AppSettings(true);
        settings.setAudioRenderer(null);
        settings.setResolution(640, 480);
        app.setSettings(settings);
        app.start(JmeContext.Type.Headless);
        try {
            return app.enqueue(() -> app.getCamera().clone()).get();
        } finally {
            app.stop();
        }
    }

    private static void assertFortyFiveDegreesAtTheWindowsAspect(Camera cam) {
        assertEquals(45f, 2 * FastMath.atan(cam.getFrustumTop() / cam.getFrustumNear()) * FastMath.RAD_TO_DEG, 0.01f);
        assertEquals(640f / 480f, cam.getFrustumRight() / cam.getFrustumTop(), 0.001f);
    }

    @Test
    public void rendererSeesTheArmbandWithAFortyFiveDegreeView() throws Exception {
        assertFortyFiveDegreesAtTheWindowsAspect(start(new AccesoireRenderer("/Models/Accessories/M_Man_Armband3.j3o")));
    }

    @Test
    public void testerSeesTheCharacterWithAFortyFiveDegreeView() throws Exception {
        assertFortyFiveDegreesAtTheWindowsAspect(start(new AccesoireTester("/Models/Accessories/M_Man_Hoed.j3o")));
    }
}
