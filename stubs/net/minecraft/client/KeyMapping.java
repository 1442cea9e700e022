// Stand-in for Minecraft's net.minecraft.client.KeyMapping: a named key binding bound to a GLFW key code.
package net.minecraft.client;

public class KeyMapping {
    private final int key;

    public KeyMapping(String name, int keyCode, String category) {
        this.key = keyCode;
    }

    public boolean matches(int keysym, int scancode) {
        // Ignores the scancode, which the game compares when keysym is -1.
        return keysym != -1 && keysym == key;
    }
}
