/*
 * Turns loaded accessory spatials into Accesory objects and indexes them for lookup. addAccesoire
 * reads placement and metadata from the spatial's user data, applies offset, scale and rotation to
 * the spatial, and then files the result twice: once by name and once in a per-category list. Each
 * gender has its own pair of maps, and both lookups choose the pair from the gender string. A
 * spatial whose gender is neither "male" nor "female" is built and configured but is not stored.
 */
package dae.repest.player;

import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Spatial;

import java.util.ArrayList;
import java.util.HashMap;

public class AccesoryCollection {

    private HashMap<String, Accesory> maleMap = new HashMap<String, Accesory>();
    private HashMap<String, ArrayList<Accesory>> maleCategoryMap = new HashMap<String, ArrayList<Accesory>>();
    private HashMap<String, Accesory> femaleMap = new HashMap<String, Accesory>();
    private HashMap<String, ArrayList<Accesory>> femaleCategoryMap = new HashMap<String, ArrayList<Accesory>>();

    public void addAccesoire(Spatial s) {
        String name = s.getUserData("name");
        String gender = s.getUserData("gender");
        String offset = s.getUserData("offset");
        String scale = s.getUserData("scale");
        String rotation = s.getUserData("rotation");
        String category = s.getUserData("category");
        String icon = s.getUserData("icon");
        String price = s.getUserData("price");

        // The offset must be present, because parseFloat3 calls length() on it without checking
        // for null. Scale and rotation are optional.
        s.setLocalTranslation(parseFloat3(offset));
        if (scale != null) {
            s.setLocalScale(parseFloat3(scale));
        }
        if (rotation != null) {
            Vector3f rot = parseFloat3(rotation);
            // Rotation is given in degrees and is converted in place. For example, "[0,90,0]"
            // becomes (0, about 1.571, 0) radians.
            Vector3f radiansRotation = rot.multLocal(FastMath.DEG_TO_RAD);
            Quaternion rotationQuat = new Quaternion();
            rotationQuat.fromAngles(radiansRotation.x, radiansRotation.y, radiansRotation.z);
            s.setLocalRotation(rotationQuat);
        }
        Accesory a = new Accesory(name, s, gender, category, icon);
        a.setPrice(price);

        if ("male".equals(gender)) {
            // A second accessory with the same name replaces the first in the name map, but it is
            // appended to the category list, so both copies stay listed.
            maleMap.put(name, a);
            ArrayList<Accesory> list = maleCategoryMap.get(category);
            if (list == null) {
                list = new ArrayList<Accesory>();
                maleCategoryMap.put(category, list);
            }
            list.add(a);

        } else if ("female".equals(gender)) {
            femaleMap.put(name, a);
            ArrayList<Accesory> list = femaleCategoryMap.get(category);
            if (list == null) {
                list = new ArrayList<Accesory>();
                femaleCategoryMap.put(category, list);
            }
            list.add(a);
        }
    }

    /**
     * An unknown or null gender falls back to the male map instead of returning null.
     */
    public Accesory getAccesoire(String name, String gender) {
        if ("male".equals(gender)) {
            return maleMap.get(name);
        } else if ("female".equals(gender)) {
            return femaleMap.get(name);
        }
        return maleMap.get(name);
    }

    /**
     * Returns null for an unknown gender or category. Otherwise it returns the internal list
     * itself, so any change the caller makes alters the index.
     */
    public ArrayList<Accesory> getAccessoiresByCategory(String category, String gender) {
        if ("male".equals(gender)) {
            return maleCategoryMap.get(category);
        } else if ("female".equals(gender)) {
            return femaleCategoryMap.get(category);
        }
        return null;
    }

    /**
     * Reads a "[x,y,z]" string and ignores any text outside the brackets. For example, "[1, 2.5,
     * 0]" gives (1, 2.5, 0), since Float.parseFloat trims spaces. Missing brackets, a wrong count
     * or a bad number give a new zero vector.
     */
    private Vector3f parseFloat3(String float3) {
        if (float3.length() > 0) {
            int i1 = float3.indexOf('[');
            int i2 = float3.indexOf(']');
            // "[]" passes this test. The empty substring then splits into a single element, so the
            // count check returns zero.
            if (i1 >= 0 && i2 >= 0 && i2 >= i1) {
                String subStr = float3.substring(i1 + 1, i2);
                String[] comp = subStr.split(",");
                if (comp.length == 3) {
                    try {
                        float x = Float.parseFloat(comp[0]);
                        float y = Float.parseFloat(comp[1]);
                        float z = Float.parseFloat(comp[2]);
                        return new Vector3f(x, y, z);
                    } catch (NumberFormatException e) {
                        return new Vector3f(0, 0, 0);
                    }
                } else {
                    return new Vector3f(0, 0, 0);
                }
            } else {
                return new Vector3f();
            }
        }
        // Empty input returns the shared Vector3f.ZERO constant rather than a new vector, so
        // callers must not change the result in place.
        return Vector3f.ZERO;
    }
}
