// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager: plays sounds; here nothing is heard.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void play(SoundInstance sound) {}
}
