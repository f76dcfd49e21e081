package dae.repest.level;

import static org.junit.Assert.assertEquals;

import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Box;
import org.junit.Test;

public class CameraEntityTest {

    @Test
    public void followCameraPulledInAgainstAWallRisesToTheHideOutDistance() {
        Level level = new Level("wall");
        // a wall 0.2 behind the look point: the camera keeps its 0.2 margin, so it is pulled in to
        // the look point itself and lifted 1.2 times the 0.4 hide-out distance
        Geometry wall = new Geometry("wall", new Box(2, 2, 0.05f));
        wall.setLocalTranslation(0, 0, 0.25f);
        level.getRootNode().attachChild(wall);
        level.getRootNode().updateGeometricState();
        Node target = new Node("target");
        target.setUserData("camPos", new Vector3f(0, 0, 2));
        CameraEntity entity = new CameraEntity("c", new Vector3f(0, 0, 2));
        entity.setAsFollowCam(true);
        entity.SetLevel(level);
        Camera cam = new Camera(640, 480);
        for (int i = 0; i < 300; i++) {
            entity.updateCamera(cam, target, 1 / 60f);
        }
        assertEquals(0f, cam.getLocation().distance(new Vector3f(0, 0.48f, 0)), 1e-3f);
    }
}
