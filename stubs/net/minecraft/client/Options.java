// Stand-in for Minecraft's net.minecraft.client.Options: the client settings, here the key bindings the code asks about.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69, "key.categories.inventory");
}
