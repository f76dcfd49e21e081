/*
 * A single shared scene node that shows one character model at a time, either male or female,
 * chosen from per-gender option lists. Switching gender detaches the other model, copies
 * animations from a prototype onto the new one, opens an animation channel, optionally turns on
 * hardware skinning and starts "idle2". Accessories are looked up by name in an AccesoryCollection
 * and attached to bone attachment nodes, with one per supercategory on each bone; displaced ones
 * go back into the inventory. copySettings mirrors the gender, inventory and attachments of a
 * Player. initialize must run before anything that touches the models, since they start out null.
 */
package dae.repest.player;

import com.jme3.animation.AnimChannel;
import com.jme3.animation.AnimControl;
import com.jme3.animation.Bone;
import com.jme3.animation.SkeletonControl;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.util.ArrayList;

import zalrotix.RePest;

public class CustomizablePlayer extends Node {

    /**
     * male and female hold the selected model of each gender; current is the one that is attached
     * right now.
     */
    private Spatial male, female;
    private AnimChannel maleAnimationChannel, femaleAnimationChannel;
    private Spatial current;
    /**
     * Starts empty and is cleared on each gender switch, so the next activateAnimation call always
     * plays even if it repeats the last name.
     */
    private String currentAnimation = "";
    private AccesoryCollection accesoryCollection;
    /**
     * Created lazily by getInstance without synchronisation.
     */
    private static CustomizablePlayer cpInstance;
    private Inventory inventory = new Inventory();
    /**
     * The prototypes only supply animations, which are copied onto the displayed models.
     */
    private Spatial malePrototype, femalePrototype;
    /**
     * The model passed to initialize becomes option 0 of its gender.
     */
    private ArrayList<Spatial> maleOptions = new ArrayList<Spatial>();
    private ArrayList<Spatial> femaleOptions = new ArrayList<Spatial>();

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private CustomizablePlayer() {
    }

    /**
     * Starts on the female model. The early attachChild(female) does no harm, because jME ignores
     * attaching a node that is already a child, and setFemale's male.removeFromParent() has
     * nothing to detach yet.
     */
    public void initialize(Spatial male, Spatial female, Spatial malePrototype, Spatial femalePrototype) {
        this.male = male;
        addMaleOption(male);
        this.female = female;
        addFemaleOption(female);
        this.malePrototype = malePrototype;
        this.femalePrototype = femalePrototype;
        current = female;
        female.setLocalScale(0.8f);
        male.setLocalScale(0.8f);
        attachChild(female);
        setFemale();
    }

    private void activateHardwareSkinning(Spatial s) {
        // The model must have a SkeletonControl or this throws a NullPointerException. reset()
        // puts the skeleton back into its bind pose.
        SkeletonControl sc = s.getControl(SkeletonControl.class);
        sc.setHardwareSkinningPreferred(true);
        sc.getSkeleton().reset();
    }
    
    public void addMaleOption(Spatial male) {
        // The 0.8 scale matches the scale that initialize gives the starting models.
        male.setLocalScale(0.8f);
        maleOptions.add(male);
    }
    
    public void selectMaleOption(int number) {
        // An index at or past the end is ignored, but a negative index throws from ArrayList.get.
        // Choosing an option always switches to that gender. Accessories attached to the previous
        // model stay on it.
        if (number < maleOptions.size()) {
            current.removeFromParent();
            Spatial newCurrent = maleOptions.get(number);
            attachChild(newCurrent);
            current = newCurrent;
            male = newCurrent;
            setMale();
        }
    }
    
    public void addFemaleOption(Spatial female) {
        female.setLocalScale(0.8f);
        femaleOptions.add(female);
    }
    
    public void selectFemaleOption(int number) {
        if (number < femaleOptions.size()) {
            current.removeFromParent();
            Spatial newCurrent = femaleOptions.get(number);
            attachChild(newCurrent);
            current = newCurrent;
            female = newCurrent;
            setFemale();
        }
    }

    public static CustomizablePlayer getInstance() {
        // Not thread-safe: two threads that see null here at the same time would each build an
        // instance.
        if (cpInstance == null) {
            cpInstance = new CustomizablePlayer();
        }
        return cpInstance;
    }

    public final void activateAnimation(String animationName) {
        // Models are compared by reference, and any model other than male is treated as female.
        if (current == male) {
            try {
                // A repeated name is ignored, so calling this every frame does not restart the
                // clip. Each change blends over 0.5 seconds. currentAnimation is set before
                // setAnim, so if setAnim throws, a second request for the same name is skipped
                // until a different name has played.
                if (!currentAnimation.equals(animationName)) {
                    currentAnimation = animationName;
                    if (maleAnimationChannel != null) {
                        maleAnimationChannel.setAnim(animationName, 0.5f);
                    }
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        } else {
            try {
                if (!currentAnimation.equals(animationName)) {
                    currentAnimation = animationName;
                    if (femaleAnimationChannel != null) {
                        femaleAnimationChannel.setAnim(animationName, 0.5f);
                    }
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
    }

    public void setFemale() {
        // current must be set first, so that activateAnimation at the end uses the female channel.
        current = female;
        male.removeFromParent();
        attachChild(female);
        currentAnimation = "";
        // Animations are copied again on every switch. AnimControl keys them by name, so repeated
        // copies replace the earlier entries instead of piling up.
        copyAnimControl(femalePrototype, female.getControl(AnimControl.class));
        femaleAnimationChannel = initAnimation(female);
        if (RePest.getInstance().isOpenGL2()) {
            activateHardwareSkinning(female);
        }
        activateAnimation("idle2");
    }

    public boolean isFemale() {
        return current == female;
    }

    public Spatial getFemaleMesh() {
        return female;
    }

    public void setMale() {
        // Mirrors setFemale for the male model, in the same order and for the same reasons.
        current = male;
        female.removeFromParent();
        attachChild(male);
        currentAnimation = "";
        copyAnimControl(malePrototype, male.getControl(AnimControl.class));
        maleAnimationChannel = initAnimation(male);
        if (RePest.getInstance().isOpenGL2()) {
            activateHardwareSkinning(male);
        }
        activateAnimation("idle2");
    }

    public boolean isMale() {
        return current == male;
    }

    public Spatial getMaleMesh() {
        return male;
    }

    public void copyAnimControl(Spatial prototype, AnimControl newControl) {
        // The prototype must have an AnimControl, and newControl must not be null.
        AnimControl protoControl = prototype.getControl(AnimControl.class);
        for (String animationname : protoControl.getAnimationNames()) {
            //animations are shared, so skeleton has to be the same!!
            newControl.addAnim(protoControl.getAnim(animationname));
        }
    }

    private AnimChannel initAnimation(Spatial s) {
        // Reuses channel 0 when one exists, so repeated gender switches do not add channels. It
        // returns null when there is no AnimControl, and activateAnimation allows for that.
        AnimControl animControl = s.getControl(AnimControl.class);
        if (animControl != null) {
            AnimChannel channel;
            if (animControl.getNumChannels() == 0) {
                channel = animControl.createChannel();
            } else {
                channel = animControl.getChannel(0);
            }
            return channel;
        }
        return null;
    }

    public void setAccesoryCollection(AccesoryCollection accesoryCollection) {
        this.accesoryCollection = accesoryCollection;
    }

    public Accesory addAccesory(String accessoryName) {
        // Looks the name up for the current gender and attaches the model. It returns the Accesory
        // that was displaced, or null when there is no collection, the name is unknown, nothing
        // was displaced or the accessory was already worn.
        if (accesoryCollection != null) {
            Accesory a = null;
            if (isMale()) {
                a = accesoryCollection.getAccesoire(accessoryName, "male");
            } else {
                a = accesoryCollection.getAccesoire(accessoryName, "female");
            }
            if (a != null) {
                String s = addAccesory(a.getModel());
                //look up the accessory that was removed, if any
                if (isMale()) {
                    return accesoryCollection.getAccesoire(s, "male");
                } else {
                    return accesoryCollection.getAccesoire(s, "female");
                }
            }
        }
        return null;
    }

    //returns name of the removed accessory, or null
    private String addAccesory(Spatial accessory) {
        // The target model is chosen from the accessory's own "gender" user data, not from the
        // current gender, and anything other than "male" goes to the female model. Only children
        // of the same bone are compared, so an item of the same supercategory on another bone is
        // kept. Every child there needs "supercategory" and "name" user data, or equals() throws.
        String boneName = accessory.getUserData("bone");
        String gender = accessory.getUserData("gender");
        String accessoryName = accessory.getUserData("name");
        String superCategory = accessory.getUserData("supercategory");
        String removed = null;

        SkeletonControl skeletonControl;
        if ("male".equals(gender)) {
            skeletonControl = male.getControl(SkeletonControl.class);
            Node n = skeletonControl.getAttachmentsNode(boneName);
            for (Spatial a : n.getChildren()) {
                String sc = a.getUserData("supercategory");
                if (sc.equals(superCategory)) {
                    String attachedName = a.getUserData("name");
                    if (!attachedName.equals(accessoryName)) {
                        a.removeFromParent();
                        // If several attached items share the supercategory, all of them are
                        // detached and only the last name is returned.
                        removed = attachedName;
                    } else {
                        return null; //already attached
                    }
                }
            }
            n.attachChild(accessory);

        } else {
            skeletonControl = female.getControl(SkeletonControl.class);
            Node n = skeletonControl.getAttachmentsNode(boneName);
            for (Spatial a : n.getChildren()) {
                String sc = a.getUserData("supercategory");
                if (sc.equals(superCategory)) {
                    String attachedName = a.getUserData("name");
                    if (!attachedName.equals(accessoryName)) {
                        a.removeFromParent();
                        removed = attachedName;
                    } else {
                        return null; //already attached
                    }
                }
            }
            n.attachChild(accessory);
        }
        return removed;
    }

    public Iterable<InventoryItem> getInventory() {
        // Returns the live list, not a copy.
        return inventory.items;
    }

    public void addInventoryItem(Accesory item) {
        // Duplicates are not checked, so adding the same item twice lists it twice.
        inventory.addInventoryItem(item);
    }

    //inventory functions 
    public void activateItem(int index) {
        // Only Accesory items react. Others, such as ClothingItem, stay where they are, and an
        // index past the end does nothing. For example, with hatB at index 0 and hatA worn in the
        // same supercategory, activateItem(0) attaches hatB, removes it from the list and appends
        // hatA. An item that was already worn, or that is missing from the collection, is still
        // removed.
        InventoryItem result = inventory.getItem(index);
        if (result instanceof Accesory) {
            Accesory a = (Accesory) result;
            Accesory removed = addAccesory(a.getKey());
            inventory.removeItem(index);
            if (removed != null) {
                inventory.addInventoryItem(removed);
            }
        }
    }

    public void copyInventory(Inventory inv) {
        // Copies the item references into a cleared list.
        inventory.clear();
        for (InventoryItem item : inv.items) {
            inventory.addInventoryItem(item);
        }
    }

    public Iterable<InventoryItem> getInventoryItems() {
        return inventory.items;
    }

    public SkeletonControl getFemaleSkeleton() {
        // Returns the live control that another instance's copySettings reads attachments from.
        return female.getControl(SkeletonControl.class);
    }
    
    public SkeletonControl getMaleSkeleton() {
        return male.getControl(SkeletonControl.class);
    }
    
    public void copySettings(Player player) {
        //gender
        if (player.isFemale()) {
            setFemale();
        } else {
            setMale();
        }
        //copy inventory
        inventory.clear();
        for (InventoryItem item : player.getInventoryItems()) {
            inventory.addInventoryItem(item);
        }
        if (isFemale()) {
            // attachChild moves each spatial to its new parent, so the attachments leave the
            // Player's model rather than being duplicated. The hidden model of the other gender is
            // stripped.
            copyAttachments(female.getControl(SkeletonControl.class), player.getFemaleSkeleton());
            clearAttachments(male.getControl(SkeletonControl.class));
        } else {
            copyAttachments(male.getControl(SkeletonControl.class), player.getMaleSkeleton());
            clearAttachments(female.getControl(SkeletonControl.class));
        }        
    }    
    
    private void copyAttachments(SkeletonControl destination, SkeletonControl source) {
        clearAttachments(destination);
        // Bones are matched by name, so the destination skeleton must contain every bone that has
        // attachments in the source. Bones without attachments are skipped, so no attachment node
        // is created for them on the destination.
        for (int i = 0; i < source.getSkeleton().getBoneCount(); i++) {
            Bone sourceBone = source.getSkeleton().getBone(i);
            Node sourceAttachements = source.getAttachmentsNode(sourceBone.getName());
            if (sourceAttachements.getQuantity() > 0) {
                Node destinationAttachments = destination.getAttachmentsNode(sourceBone.getName());
                for (Spatial s : sourceAttachements.getChildren()) {
                    destinationAttachments.attachChild(s);
                }
            }
        }
    }
    
    private void clearAttachments(SkeletonControl sc) {
        // getAttachmentsNode creates an attachment node for each bone that lacks one, so clearing
        // leaves an empty node on every bone.
        for (int i = 0; i < sc.getSkeleton().getBoneCount(); i++) {
            sc.getAttachmentsNode(sc.getSkeleton().getBone(i).getName()).detachAllChildren();
        }
    }

}
