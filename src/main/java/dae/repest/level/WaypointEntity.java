/*
 * A named waypoint marker node: it stores an id, does nothing when selected, and can build a
 * visible marker made of a floating text label showing the id and a loaded model. WaypointManager
 * and WaypointPath key it by the id read when it is added, so the id should be set before
 * registration.
 */
package dae.repest.level;

import com.jme3.asset.AssetManager;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.BillboardControl;

import dae.repest.player.Player;

import zalrotix.RePest;

public class WaypointEntity extends Node implements Entity {

    private String wayPointId;

    public WaypointEntity(String wayPointId) {
        this.wayPointId = wayPointId;
    }

    public String getWaypointId() {
        return wayPointId;
    }

    /**
     * Changing the id after registration does not rekey managers or paths, and an existing label
     * keeps showing the old text.
     */
    public void setWaypointId(String wayPointId) {
        this.wayPointId = wayPointId;
    }

    public void selected(RePest pest, Player player) {
    }

    /**
     * Places the label 0.8 units above the node, at size 0.15 in orange. CullHint.Never keeps it
     * from being culled. Each call adds another label and another model.
     */
    public void createBillboard(AssetManager as) {
        Vector3f billboardPosition = new Vector3f(0.0f, 0.8f, 0.0f);
        BitmapFont fnt = as.loadFont("Interface/Fonts/Default.fnt");
        BitmapText text = new BitmapText(fnt, false);

        text.setSize(0.15f);
        text.setText(wayPointId);
        text.setQueueBucket(RenderQueue.Bucket.Transparent);
        text.setColor(ColorRGBA.Orange);
        BillboardControl billboardControl = new BillboardControl();
        billboardControl.setAlignment(BillboardControl.Alignment.AxialY); // rotate around the Y axis only
        Node billBoard = new Node("Node for text");
        billBoard.setLocalTranslation(billboardPosition);
        billBoard.setCullHint(Spatial.CullHint.Never);
        billBoard.attachChild(text);
        billBoard.addControl(billboardControl);
        attachChild(billBoard);
        attachChild(as.loadModel("Entities/M_Waypoint.j3o"));
    }
}
