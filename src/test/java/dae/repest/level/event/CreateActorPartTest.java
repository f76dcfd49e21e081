/*
 * Writes a one-part event file into a temporary folder and loads it as an EventManager through an
 * asset manager that has the event loader registered for the .event extension. It then plays the
 * event in a level and checks that the created actor a, of type Male, runs idle1. The level gets
 * its asset manager before it gets the event manager and before the event plays.
 */
package dae.repest.level.event;

import static org.junit.Assert.assertEquals;

import com.jme3.asset.AssetManager;

import dae.animation.custom.DAESkeletonControlTest;
import dae.repest.level.Level;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreateActorPartTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void createdActorPlaysIdle1OfItsType() throws Exception {
        AssetManager assets = DAESkeletonControlTest.assets(tmp.getRoot());
        assets.registerLoader(EventLoader.class, "event");
        Files.write(new File(tmp.getRoot(), "a.event").toPath(), ("<event idnr=\"e\"><eventpart type=\"actors\">"
                + "<createactor actorid=\"a\" type=\"Male\" path=\"a.gmf\"/></eventpart></event>").getBytes());
        Level level = new Level("l");
        level.setAssetManager(assets);
        EventManager events = (EventManager) assets.loadAsset("a.event");
        level.setEventManager(events);
        events.PlayEvent("e");
        assertEquals("idle1", level.getNPC("a").getActiveAnimation());
    }
}
