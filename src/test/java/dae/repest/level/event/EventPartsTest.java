package dae.repest.level.event;

import static org.junit.Assert.*;

import com.jme3.animation.Bone;
import com.jme3.animation.Skeleton;
import com.jme3.animation.SkeletonControl;
import com.jme3.bullet.collision.shapes.SphereCollisionShape;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.material.Material;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Box;
import dae.repest.level.CameraEntity;
import dae.repest.level.Level;
import dae.repest.level.QuadEntity;
import dae.repest.player.J3ONPC;
import org.junit.Test;

public class EventPartsTest {

    private static Node node(Level l, String name, float x, float z) {
        Node n = new Node(name);
        n.setLocalTranslation(x, 0, z);
        l.attachChild(n);
        return n;
    }

    @Test
    public void partsThatFinishAtOnceDoTheirJob() throws Exception {
        GameHarness g = GameHarness.get();
        g.run(() -> {
            Level l = g.level("Events/Parts.event");
            CameraEntity cam2 = new CameraEntity("cam2", new Vector3f(1, 2, 3));
            l.addCameraEntity(cam2);
            Node target = node(l, "target", 0, 0);
            node(l, "a", 0, 0);
            node(l, "b", 3, 4);
            node(l, "spot", 5, 5).setUserData("DisableCharacterControl", "true");
            Node ball = node(l, "ball", 0, 0);
            ball.addControl(new RigidBodyControl(new SphereCollisionShape(.1f), 1));
            Node mesh = new Node("mesh");
            Geometry body = new Geometry("body", new Box(.2f, .2f, .2f));
            body.setMaterial(new Material(g.getAssetManager(), "Common/MatDefs/Misc/Unshaded.j3md"));
            mesh.attachChild(body);
            SkeletonControl skeleton = new SkeletonControl(new Skeleton(new Bone[]{new Bone("hand")}));
            mesh.addControl(skeleton);
            J3ONPC bob = new J3ONPC(mesh, "Bob", "bob");
            l.addNPC(bob);
            g.setCurrentLevel(l);

            EventManager em = l.getEventManager();
            assertFalse(em.isActiveEvent(em.getEvent("go")));
            assertSame(cam2, l.getCurrentCamera());
            assertSame(target, l.getCurrentCameraTarget());
            assertTrue(em.getEvent("other").isLocked());
            assertTrue(g.player.isInState("metBob"));
            assertEquals("Happy", bob.getState("Mood"));
            assertEquals(new Vector3f(5, .7f, 5), bob.getLocalTranslation());
            Vector3f v = ball.getControl(RigidBodyControl.class).getLinearVelocity();
            assertEquals(new Vector3f(3, .5f, 4).normalizeLocal().multLocal(2).toString(), v.toString());
            Node hand = skeleton.getAttachmentsNode("hand");
            assertTrue(hand.getChild(0) instanceof QuadEntity);
            assertEquals(new Vector3f(1, 2, 3), hand.getChild(0).getLocalTranslation());
            assertEquals("Common/Textures/dot.png",
                    body.getMaterial().getTextureParam("ColorMap").getTextureValue().getKey().getName());
            em.getEvent("undo").play(em, em);
            assertEquals(0, hand.getQuantity());
        });
    }
}
