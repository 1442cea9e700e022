// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client, with its game folder.
package net.minecraft.client;

import java.io.File;

import net.neoforged.fml.loading.FMLPaths;

public class Minecraft {
    private static Minecraft instance;
    public final File gameDirectory;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        if (instance == null) new Minecraft(FMLPaths.GAMEDIR.get().toFile());
        return instance;
    }
}
