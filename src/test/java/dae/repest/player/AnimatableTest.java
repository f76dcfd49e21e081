/*
 * Checks two actor behaviours on bare scene graphs with no level. A J3ONPC matches animation names
 * to clips that carry a suffix, and moves on to the end animation once the first clip has run. An
 * NPC's glow sets the GlowColor of its geometry's material while it is on, and zeroes its red when
 * turned off.
 */
package dae.repest.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jme3.animation.AnimControl;
import com.jme3.animation.Animation;
import com.jme3.animation.Bone;
import com.jme3.animation.Skeleton;
import com.jme3.animation.SkeletonControl;
import com.jme3.asset.DesktopAssetManager;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Box;
import org.junit.Test;
import zalrotix.HeadlessGame;

/** The actors of the levels: the j3o actor's animations and the GMF actor's glow. */
public class AnimatableTest {

    @Test
    public void j3oActorPlaysTheEndAnimationAfterClipsWithASuffix() throws Exception {
        // createChannel asks the running game whether it renders with OpenGL 2
        HeadlessGame.get();
        // a mesh without animations gets no channel
        new J3ONPC(new Node("plain"), "Al", "al").createChannel();

        Skeleton skeleton = new Skeleton(new Bone[]{new Bone("root")});
        AnimControl animations = new AnimControl(skeleton);
        // The clip names carry suffixes, so wave and idle must be matched to wave_01 and idle_02.
        animations.addAnim(new Animation("wave_01", 0.5f));
        animations.addAnim(new Animation("idle_02", 1f));
        Node mesh = new Node("mesh");
        mesh.addControl(animations);
        mesh.addControl(new SkeletonControl(skeleton));
        J3ONPC ann = new J3ONPC(mesh, "Ann", "ann");
        ann.createChannel();
        ann.activateAnimation("wave", "idle", false);
        assertEquals("wave_01", animations.getChannel(0).getAnimationName());
        // 0.6 s is past wave_01's length of 0.5 s, so the channel has switched to the end
        // animation.
        mesh.updateLogicalState(0.6f);
        assertEquals("idle_02", animations.getChannel(0).getAnimationName());
    }

    @Test
    public void gmfActorGlowPulsesThenTurnsOff() {
        Geometry body = new Geometry("body", new Box(1, 1, 1));
        body.setMaterial(new Material(new DesktopAssetManager(true), "Common/MatDefs/Light/Lighting.j3md"));
        Node mesh = new Node("mesh");
        mesh.attachChild(body);
        NPC bob = new NPC(mesh, "Bob", "bob");
        bob.ToggleNPCglow(true);
        // After 0.1 s of pulsing, the glow's red must lie between 0.5 and 0.9; turning the glow
        // off must set red to 0 at once, with no further update.
        bob.updateLogicalState(0.1f);
        ColorRGBA glow = (ColorRGBA) body.getMaterial().getParam("GlowColor").getValue();
        assertTrue(glow.toString(), glow.r >= 0.5f && glow.r <= 0.9f);
        bob.ToggleNPCglow(false);
        glow = (ColorRGBA) body.getMaterial().getParam("GlowColor").getValue();
        assertEquals(0f, glow.r, 0f);
    }
}
