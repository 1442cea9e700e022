// Stand-in for Minecraft's net.minecraft.client.KeyboardHandler: takes the window's key events, keeps which keys are held and hands them to the open screen.
package net.minecraft.client;

import java.util.HashSet;
import java.util.Set;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private final Set<Integer> held = new HashSet<>();

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A key event as GLFW gives it: action 1 press, 2 repeat, 0 release. */
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        if (action == 0) {
            held.remove(key);
            return;
        }
        held.add(key);
        if (minecraft.screen != null) minecraft.screen.keyPressed(key, scanCode, modifiers);
    }

    /** Whether the key is held down now (the game asks GLFW). */
    public boolean isDown(int key) { return held.contains(key); }
}
