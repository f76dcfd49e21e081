/*
 * Loads the shipped accessory list through a desktop asset manager with AccesoireReader registered
 * for the "ad" extension, then gives it to a player built from two bare characters. The test first
 * checks that four accessories, for both genders, have UI textures and a cost image that the asset
 * manager can locate. It then adds a beanie and a hat and activates item 0 twice, expecting only
 * the hat model on the head bone and the beanie alone left in the inventory.
 */
package dae.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.jme3.animation.Bone;
import com.jme3.animation.Skeleton;
import com.jme3.animation.SkeletonControl;
import com.jme3.asset.AssetKey;
import com.jme3.asset.AssetManager;
import com.jme3.asset.DesktopAssetManager;
import com.jme3.scene.Node;

import dae.repest.player.Accesory;
import dae.repest.player.AccesoryCollection;
import dae.repest.player.Player;

import org.junit.Before;
import org.junit.Test;

public class AccesoireReaderTest {

    private AssetManager assetManager;
    private AccesoryCollection collection;
    private Player player;

    /** A character with the bones the accessories are worn on. */
    private static Node character() {
        // The test later looks up attachments by the name "Bip01 Head", so that bone must exist
        // under this root.
        Bone root = new Bone("Bip01");
        Bone neck = new Bone("Bip01 Neck");
        Bone head = new Bone("Bip01 Head");
        root.addChild(neck);
        neck.addChild(head);
        Node character = new Node("character");
        character.addControl(new SkeletonControl(new Skeleton(new Bone[]{root, neck, head})));
        return character;
    }

    @Before
    public void loadShippedList() {
        assetManager = new DesktopAssetManager(true);
        assetManager.registerLoader(AccesoireReader.class, "ad");
        collection = (AccesoryCollection) assetManager.loadAsset("Models/Accessories/accesories.ad");
        // Each call to character() builds its own node and skeleton, so the first two arguments
        // share no bones.
        player = new Player(character(), character(), null);
        player.setAccesoireCollection(collection);
    }

    @Test
    public void hatReplacesTheBeanieOnTheHead() {
        for (String name : new String[]{"Glasses1", "Hat", "Necklace1", "Beanie1"}) {
            for (String gender : new String[]{"male", "female"}) {
                Accesory a = collection.getAccesoire(name, gender);
                // Each accessory names its own textures; the cost image is found from the price,
                // so a price of 50 looks for ShopMenu_Cost_50.png.
                assertNotNull(assetManager.locateAsset(new AssetKey(a.getUITexture())));
                assertNotNull(assetManager.locateAsset(new AssetKey(a.getDisabledUITexture())));
                assertNotNull(assetManager.locateAsset(
                        new AssetKey("gui/HUD/ShopMenu/ShopMenu_Cost_" + a.getPrice() + ".png")));
            }
        }
        assertEquals(1, collection.getAccessoiresByCategory("beanies", "female").size());
        player.addInventoryItem("Beanie1");
        player.addInventoryItem("Hat");
        // Item 0 is activated twice, and the asserts below expect the hat alone on the head
        // afterwards.
        player.activateItem(0);
        player.activateItem(0);
        Node head = player.getMaleSkeleton().getAttachmentsNode("Bip01 Head");
        assertEquals(1, head.getQuantity());
        assertSame(collection.getAccesoire("Hat", "male").getModel(), head.getChild(0));
        assertEquals(1, player.getInventory().items.size());
        assertEquals("Beanie1", player.getInventory().getItem(0).getKey());
    }
}
