/*
 * Tracks key and mouse-button state in static maps fed by jME InputManager callbacks. The
 * listeners write the latest pressed state into tempkeystates; RegisterInput copies that into
 * currentkeystates once per frame; GetKey, GetKeyDown and GetKeyUp compare current with previous;
 * and Swap then copies current into previous and clears MouseX. Each frame must therefore run
 * RegisterInput, then the queries, then Swap, or the edge queries will miss presses or repeat
 * them. All state is static, so every instance and caller shares it.
 */
package dae.repest.player;

import com.jme3.input.InputManager;
import com.jme3.input.KeyInput;
import com.jme3.input.MouseInput;
import com.jme3.input.controls.ActionListener;
import com.jme3.input.controls.AnalogListener;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.input.controls.MouseAxisTrigger;
import com.jme3.input.controls.MouseButtonTrigger;

import java.util.ArrayList;
import java.util.HashMap;

public class InputHandler {

    /**
     * tempkeystates is never cleared, so each code keeps its last reported state until a new event
     * arrives.
     */
    public static HashMap<Integer, Boolean> tempkeystates = new HashMap<Integer, Boolean>();
    public static HashMap<Integer, Boolean> currentkeystates = new HashMap<Integer, Boolean>();
    public static HashMap<Integer, Boolean> previouskeystates = new HashMap<Integer, Boolean>();
    /**
     * A code can belong to several groups, and it is appended again each time AddKey names the
     * same group.
     */
    public static HashMap<String, ArrayList<Integer>> groups = new HashMap<String, ArrayList<Integer>>();
    /**
     * The mouse buttons use codes 0 and 1, which share these maps with keyboard codes.
     */
    private static HashMap<String, Integer> Keys = new HashMap<String, Integer>();
    private InputManager inputManager;
    private static MouseInput mouseInput;
    /**
     * Only the last analog callback before Swap counts, because values overwrite one another
     * rather than adding up. Right motion is positive and left motion is negative.
     */
    public static float MouseX = 0;
    public static boolean MouseButtonLeft = false;
    public static boolean MouseButtonRight = false;

    public InputHandler(InputManager inputManager, MouseInput mouseInput) {

        this.inputManager = inputManager;
        InputHandler.mouseInput = mouseInput;

        //Axis
        inputManager.addMapping("Mouse_Right", new MouseAxisTrigger(MouseInput.AXIS_X, false));
        inputManager.addMapping("Mouse_Left", new MouseAxisTrigger(MouseInput.AXIS_X, true));
        inputManager.addListener(mouseListener, new String[]{"Mouse_Left", "Mouse_Right"});

        inputManager.addMapping("MouseButton_Left", new MouseButtonTrigger(MouseInput.BUTTON_LEFT));
        inputManager.addMapping("MouseButton_Right", new MouseButtonTrigger(MouseInput.BUTTON_RIGHT));

        // Only half of each button's state is seeded. The listener adds the missing previous entry
        // and RegisterInput adds the missing current entry on the first press, and until then the
        // queries report false.
        currentkeystates.put(0, false);
        previouskeystates.put(1, false);

        Keys.put("MouseButton_Left", 0);
        Keys.put("MouseButton_Right", 1);

        inputManager.addListener(keyListener, new String[]{"MouseButton_Left", "MouseButton_Right"});
    }

    public static void SetMouseFixed(boolean locked) {
        // Does nothing until an InputHandler has been built. Passing true hides the cursor.
        if (mouseInput != null) {
            mouseInput.setCursorVisible(!locked);
        }
    }
    AnalogListener mouseListener = new AnalogListener() {

        @Override
        public void onAnalog(String name, float value, float tpf) {
            if (name.equals("Mouse_Right")) {
                MouseX = value;
            } else if (name.equals("Mouse_Left")) {
                MouseX = -value;
            }
        }
    };
    ActionListener keyListener = new ActionListener() {

        @Override
        public void onAction(String name, boolean isPressed, float tpf) {
            // Names without a code in Keys are ignored.
            if (Keys.containsKey(name)) {
                int code = Keys.get(name);
                tempkeystates.put(code, isPressed);

                // Seeding a false previous state lets GetKeyDown fire on the first press of a code
                // that has no entry yet.
                if (!previouskeystates.containsKey(code)) {
                    previouskeystates.put(code, false);
                }
            }
        }
    };

    /*
     * this method will hook the keycode to the inputmanager. This means that the keycode and its status (pressed/released) is registered to the inputmanager and will be passed ingame.
     */
    public void AddKey(int code) {
        // An ungrouped key; the empty string means no group.
        AddKey(code, "");
    }

    public void AddKey(int code, String group) {
        // The mapping name comes from the code, so code 57 becomes "KEY_57".
        String keyname = "KEY_" + code;

        if (!"".equals(group)) {
            if (!groups.containsKey(group)) {
                groups.put(group, new ArrayList<Integer>());
            }
            groups.get(group).add(code);
        }

        // Group membership is recorded before this check, so re-adding a key can still put it into
        // a new group. The existing mapping and states are left alone.
        if (Keys.containsKey(keyname)) {
            return; //already added
        }
        Keys.put(keyname, code);
        inputManager.addMapping(keyname, new KeyTrigger(code));
        inputManager.addListener(keyListener, keyname);

        currentkeystates.put(code, false);
        previouskeystates.put(code, false);
    }

    public static float GetMouseX() {
        return MouseX;
    }

    public static boolean GetKeyDown(String group) {
        // An unknown group gives false. Otherwise the result is true if any of its keys went down
        // this frame.
        if (!groups.containsKey(group)) {
            return false;
        }

        ArrayList<Integer> ar = groups.get(group);
        if (ar == null) {
            return false;
        }
        for (int i = 0; i < ar.size(); i++) {
            if (GetKeyDown(ar.get(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean GetKeyDown(int keycode) {
        // True only on the frame of the press. A key pressed in frame N is true in current and
        // false in previous, so this returns true; after Swap both are true, and it returns false
        // while the key is held.
        if (currentkeystates.containsKey(keycode) && previouskeystates.containsKey(keycode)) {
            boolean keyState = currentkeystates.get(keycode);
            boolean previousKeyState = previouskeystates.get(keycode);

            return keyState && !previousKeyState;
        }
        return false;
    }

    public static boolean GetKeyUp(String group) {
        if (!groups.containsKey(group)) {
            return false;
        }

        ArrayList<Integer> ar = groups.get(group);
        if (ar == null) {
            return false;
        }
        for (int i = 0; i < ar.size(); i++) {
            if (GetKeyUp(ar.get(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean GetKeyUp(int keycode) {
        // Mirrors GetKeyDown: true only on the frame where current is false and previous is still
        // true.
        if (currentkeystates.containsKey(keycode) && previouskeystates.containsKey(keycode)) {
            boolean keyState = currentkeystates.get(keycode);
            boolean previousKeyState = previouskeystates.get(keycode);

            return !keyState && previousKeyState;
        }
        return false;
    }

    public static boolean GetKey(String group) {
        if (!groups.containsKey(group)) {
            return false;
        }
        ArrayList<Integer> ar = groups.get(group);
        if (ar == null) {
            return false;
        }
        for (int i = 0; i < ar.size(); i++) {
            if (GetKey(ar.get(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean GetKey(int keycode) {
        // Level-triggered: true on every frame while the key is held. It needs only the current
        // entry.
        if (currentkeystates.containsKey(keycode)) {

            return currentkeystates.get(keycode);
        }
        return false;
    }

    public void RegisterInput() {
        if (tempkeystates.containsKey(KeyInput.KEY_SPACE)) {
            boolean keyState = tempkeystates.get(KeyInput.KEY_SPACE);
        }
        // Because tempkeystates keeps old entries, this also rewrites codes that have had no new
        // event.
        currentkeystates.putAll(InputHandler.tempkeystates);
    }

    public void Swap() {
        // MouseX is cleared so that a frame without mouse motion reads 0.
        InputHandler.MouseX = 0;

        // KeyInput.KEY_SPACE must already have a current entry, such as one from AddKey, because
        // unboxing a missing entry throws a NullPointerException.
        boolean keyState = currentkeystates.get(KeyInput.KEY_SPACE);

        InputHandler.previouskeystates.putAll(InputHandler.currentkeystates);
    }
}
