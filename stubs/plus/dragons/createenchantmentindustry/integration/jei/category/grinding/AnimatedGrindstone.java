// Stand-in for Create Enchantment Industry's plus.dragons.createenchantmentindustry.integration.jei.category.grinding.AnimatedGrindstone: the animated grindstone drawable; draws nothing (the mod reaches it by reflection).
package plus.dragons.createenchantmentindustry.integration.jei.category.grinding;

import com.simibubi.create.compat.jei.category.animations.AnimatedKinetics;

public class AnimatedGrindstone extends AnimatedKinetics {
}
