// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client, with its game folder, player, level, open screen and font.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.function.Function;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

public class Minecraft {
    private static Minecraft instance;
    public final File gameDirectory;
    public final Options options = new Options();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final Font font = new Font();
    private final Window window = new Window(854, 480);
    private final SoundManager soundManager = new SoundManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;

    /** The host makes the client for its game folder; it becomes the instance, then the host sets player and level. */
    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        // Creates a client on first use if none exists; in the game the instance is set up at
        // startup instead.
        if (instance == null) new Minecraft(FMLPaths.GAMEDIR.get().toFile());
        return instance;
    }

    /** Opens the screen, sized to the window's GUI-scaled size; null closes the open one. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public Window getWindow() { return window; }

    public ClientPacketListener getConnection() { return player == null ? null : player.connection; }

    public SoundManager getSoundManager() { return soundManager; }

    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }

    /** The sprites of a texture atlas, by name. */
    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return name -> new TextureAtlasSprite(atlas, name);
    }
}
