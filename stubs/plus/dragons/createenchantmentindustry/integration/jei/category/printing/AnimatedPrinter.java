// Stand-in for Create Enchantment Industry's plus.dragons.createenchantmentindustry.integration.jei.category.printing.AnimatedPrinter: the animated printer drawable with its fluid; draws nothing (the mod reaches it by reflection).
package plus.dragons.createenchantmentindustry.integration.jei.category.printing;

import com.simibubi.create.compat.jei.category.animations.AnimatedKinetics;

import net.neoforged.neoforge.fluids.FluidStack;

public class AnimatedPrinter extends AnimatedKinetics {
    private FluidStack fluid = FluidStack.EMPTY;

    public AnimatedPrinter withFluid(FluidStack fluid) {
        this.fluid = fluid;
        return this;
    }
}
