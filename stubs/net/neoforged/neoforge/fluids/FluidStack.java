// Stand-in for NeoForge's net.neoforged.neoforge.fluids.FluidStack: a fluid and an amount in millibuckets, with data components.
package net.neoforged.neoforge.fluids;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);

    private final Fluid fluid;
    private final int amount;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public Fluid getFluid() { return isEmpty() ? Fluids.EMPTY : fluid; }

    public int getAmount() { return isEmpty() ? 0 : amount; }

    public boolean isEmpty() { return fluid == Fluids.EMPTY || amount <= 0; }

    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> T set(DataComponentType<? super T> type, T value) { return (T) components.put(type, value); }
}
