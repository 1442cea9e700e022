// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite: a named sprite of a texture atlas; nothing is drawn from it.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation atlasLocation, ResourceLocation name) {
        this.atlasLocation = atlasLocation;
        this.name = name;
    }
}
