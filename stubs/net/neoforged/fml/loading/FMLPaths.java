// Stand-in for NeoForge's net.neoforged.fml.loading.FMLPaths: the game folder the host was started with.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private static Path root = Path.of(".").toAbsolutePath().normalize();
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void loadAbsolutePaths(Path rootPath) {
        root = rootPath.toAbsolutePath().normalize();
    }

    public Path get() { return relative.isEmpty() ? root : root.resolve(relative); }
}
