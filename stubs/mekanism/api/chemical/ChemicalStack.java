// Stand-in for Mekanism's mekanism.api.chemical.ChemicalStack: a chemical (by registry name) and an amount, as Mekanism's JEI lists it.
package mekanism.api.chemical;

import net.minecraft.resources.ResourceLocation;

public final class ChemicalStack {
    private final ResourceLocation chemical;
    private final long amount;

    public ChemicalStack(ResourceLocation chemical, long amount) {
        this.chemical = chemical;
        this.amount = amount;
    }

    public ResourceLocation getTypeRegistryName() { return chemical; }

    public long getAmount() { return amount; }

    public boolean isEmpty() { return amount <= 0; }
}
