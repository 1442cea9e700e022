// Stand-in for Minecraft's net.minecraft.world.item.BucketItem: a bucket holding one fluid.
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
    public final Fluid content;

    public BucketItem(Fluid content) {
        this.content = content;
    }

    public Fluid getFluid() { return content; }
}
