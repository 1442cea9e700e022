// Stand-in for Minecraft's net.minecraft.world.item.alchemy.Potion: a potion type.
package net.minecraft.world.item.alchemy;

public class Potion {
}
