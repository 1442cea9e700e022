package com.vallelia.client.screen;
import com.vallelia.modules.api.EditorModuleManager;
import com.vallelia.modules.api.IEditorModule;
import com.vallelia.modules.api.IRecipeTypeHandler;
import com.vallelia.util.EditorPreferences;
import com.vallelia.util.EnergyHelper;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public class KubeJSEditorScreen extends AbstractContainerScreen<KubeJSEditorMenu> {

    public static class MachineCategorySection {
        public final String title;
        public final int color;
        public boolean expanded;
        public final List<MachineTypeOption> options;
        public MachineCategorySection(String title, int color, boolean expanded, List<MachineTypeOption> options) {
            this.title = title;
            this.color = color;
            this.expanded = expanded;
            this.options = options;
        }
    }

    public static class MachineTypeOption {
        public final String id;
        public final String name;
        public final String action;
        public final String itemId;
        public final String mod;
        public final ResourceLocation customIcon;
        public MachineTypeOption(String id, String name, String action, String itemId, String mod) {
            this(id, name, action, itemId, mod, null);
        }
        public MachineTypeOption(String id, String name, String action, String itemId, String mod, ResourceLocation customIcon) {
            this.id = id;
            this.name = name;
            this.action = action;
            this.itemId = itemId;
            this.mod = mod;
            this.customIcon = customIcon;
        }
    }

    // ==========================================
    // ⚙️ INTERFACE ELEMENTS AND VARIABLES
    // ==========================================

    private String currentCategory = "crafting";
    
    // Machine section fields
    private final java.util.List<MachineCategorySection> machineSections = new java.util.ArrayList<>();

    private Button furnaceTypeBtn;
    private Button heatRequirementBtn;
    private Button fanModeBtn;

    private String recipeType = "crafting";
    private boolean isShaped = true;
    private String heatRequirement = "none";
    private String fanProcessingType = "splashing";

    // ===== SEQUENCED ASSEMBLY UI ELEMENTS =====

    private final List<String> sequenceSteps = new ArrayList<>();

    // Sequence step scrolling
    private int sequenceScrollOffset = 0;
    private int sequenceMaxScroll = 0;
    
    // Item stack shown for each sequence step
    private final ItemStack[] sequenceStepItems = new ItemStack[10];

    // ==========================================
    // 📂 MACHINE SECTION INIT & HELPERS
    // ==========================================

    private void initMachineSections() {
        machineSections.clear();
        
        // --- VANILLA MINECRAFT ---
        java.util.List<MachineTypeOption> vanilla = new java.util.ArrayList<>();
        vanilla.add(new MachineTypeOption("crafting", "Crafting Table", "Crafting", "minecraft:crafting_table", "Vanilla"));
        vanilla.add(new MachineTypeOption("smelting", "Furnace", "Smelting", "minecraft:furnace", "Vanilla"));
        vanilla.add(new MachineTypeOption("blasting", "Blast Furnace", "Blasting", "minecraft:blast_furnace", "Vanilla"));
        vanilla.add(new MachineTypeOption("smoking", "Smoker", "Smoking", "minecraft:smoker", "Vanilla"));
        vanilla.add(new MachineTypeOption("stonecutting", "Stonecutter", "Stonecutting", "minecraft:stonecutter", "Vanilla"));
        vanilla.add(new MachineTypeOption("smithing", "Smithing Table", "Smithing", "minecraft:smithing_table", "Vanilla"));
        vanilla.add(new MachineTypeOption("campfire_cooking", "Campfire", "Campfire Cooking", "minecraft:campfire", "Vanilla"));
        machineSections.add(new MachineCategorySection("Vanilla Minecraft", 0xFFFFFFFF, EditorPreferences.isSectionExpanded("Vanilla Minecraft"), vanilla));
        
        // --- CREATE MOD ---
        if (isCreateLoaded()) {
            java.util.List<MachineTypeOption> create = new java.util.ArrayList<>();
            create.add(new MachineTypeOption("create:pressing", "Mechanical Press", "Pressing", "create:mechanical_press", "Create"));
            create.add(new MachineTypeOption("create:mixing", "Mechanical Mixer", "Mixing", "create:mechanical_mixer", "Create"));
            create.add(new MachineTypeOption("create:compacting", "Basin Compacting", "Compacting", "create:basin", "Create"));
            create.add(new MachineTypeOption("create:crushing", "Crushing Wheels", "Crushing", "create:crushing_wheel", "Create"));
            create.add(new MachineTypeOption("create:milling", "Millstone", "Milling", "create:millstone", "Create"));
            create.add(new MachineTypeOption("create:cutting", "Mechanical Saw", "Saw Cutting", "create:mechanical_saw", "Create"));
            create.add(new MachineTypeOption("create:splashing", "Encased Fan", "Bulk Processing", "create:encased_fan", "Create"));
            create.add(new MachineTypeOption("create:filling", "Spout", "Fluid Filling", "create:spout", "Create"));
            create.add(new MachineTypeOption("create:deploying", "Deployer", "Item Application", "create:deployer", "Create"));
            create.add(new MachineTypeOption("create:sequenced_assembly", "Sequenced Assembly", "Multi-Step Assembly", "create:precision_mechanism", "Create"));
            create.add(new MachineTypeOption("create:mechanical_crafting", "Mechanical Crafter", "Mechanical Crafting", "create:mechanical_crafter", "Create"));
            machineSections.add(new MachineCategorySection("Create Mod", 0xFFFFAA33, EditorPreferences.isSectionExpanded("Create Mod"), create));
        }
        
        // --- CREATE ADDITIONS ---
        if (isCreateAdditionLoaded()) {
            java.util.List<MachineTypeOption> additions = new java.util.ArrayList<>();
            additions.add(new MachineTypeOption("createaddition:rolling", "Rolling Mill", "Wire & Rod Rolling", "createaddition:rolling_mill", "Additions"));
            additions.add(new MachineTypeOption("createaddition:charging", "Tesla Coil", "Electric Charging", "createaddition:tesla_coil", "Additions"));
            machineSections.add(new MachineCategorySection("Crafts & Additions", 0xFFFFFF55, EditorPreferences.isSectionExpanded("Crafts & Additions"), additions));
        }
        
        // --- CREATE: NEW AGE ---
        if (isCreateNewAgeLoaded()) {
            java.util.List<MachineTypeOption> newAge = new java.util.ArrayList<>();
            newAge.add(new MachineTypeOption("create_new_age:energising", "Basic Energiser", "Laser Energising", "create_new_age:basic_energiser", "New Age"));
            machineSections.add(new MachineCategorySection("Create: New Age", 0xFF00B0FF, EditorPreferences.isSectionExpanded("Create: New Age"), newAge));
        }
        
        // --- DYNAMIC SECTIONS FROM MODULES ---
        for (IEditorModule mod : EditorModuleManager.getModules()) {
            // Create is covered by the hardcoded sections above
            if ("create".equalsIgnoreCase(mod.getModId())) {
                continue;
            }
            
            if (!mod.isModLoaded()) {
                continue;
            }

            java.util.List<MachineTypeOption> options = new java.util.ArrayList<>();
            for (IRecipeTypeHandler h : mod.getRecipeTypeHandlers()) {
                String iconId = BuiltInRegistries.ITEM.getKey(h.getIconStack().getItem()).toString();
                options.add(new MachineTypeOption(
                        h.getRecipeTypeId(),
                        h.getDisplayName(),
                        h.getActionName(),
                        iconId,
                        mod.getModName(),
                        h.getCustomIconTexture()
                ));
            }
            int headerColor;
            String mId = mod.getModId().toLowerCase();
            if (mId.contains("mekanism")) {
                headerColor = 0xFF00E5FF;
            } else if (mId.contains("farmersdelight")) {
                headerColor = 0xFFE07A2B;
            } else {
                headerColor = 0xFFFF77FF;
            }
            machineSections.add(new MachineCategorySection(mod.getModName(), headerColor, EditorPreferences.isSectionExpanded(mod.getModName()), options));
        }
    }

    // Sequenced assembly step management
    public void addSequencedStep(String type) {
        if (sequenceSteps.size() >= 10) {
            showStatus(Component.literal("Maximum 10 steps allowed!"), 0xFFFF5555);
            return;
        }
        if ("deploying".equals(type)) {
            sequenceSteps.add("deploying:create:cogwheel");
        } else if ("cutting".equals(type)) {
            sequenceSteps.add("cutting:");
        } else if ("spout".equals(type) || "filling".equals(type)) {
            sequenceSteps.add("spout:minecraft:water:1000");
        } else if ("energising".equals(type) || "energizing".equals(type)) {
            sequenceSteps.add("energising:10000");
        } else {
            sequenceSteps.add("pressing:");
        }
        syncSequenceStepItems();
        updateSequenceMaxScroll();
        showStatus(Component.literal("New " + type + " step added!"), 0xFF55FF55);
    }
    
    /** Returns the energy value for a sequence step at the given index, or default 10000 */
    public int getSequenceStepEnergy(int stepIndex) {
        if (stepIndex < 0 || stepIndex >= sequenceSteps.size()) return 10000;
        String step = sequenceSteps.get(stepIndex);
        String[] parts = step.split(":", 2);
        if (parts.length > 1 && !parts[1].isEmpty()) {
            return EnergyHelper.parseEnergy(parts[1], 10000);
        }
        return 10000;
    }
    
    /** Sets the energy value for a sequence step at the given index */
    public void setSequenceStepEnergy(int stepIndex, int energy) {
        if (stepIndex < 0 || stepIndex >= sequenceSteps.size()) return;
        energy = Mth.clamp(energy, 1, 2000000000);
        sequenceSteps.set(stepIndex, "energising:" + energy);
        syncSequenceStepItems();
    }
    
    /** Recalculates the max scroll offset based on current step count */
    private void updateSequenceMaxScroll() {
        int stepSpacing = 32;
        int totalWidth = (sequenceSteps.size() + 1) * stepSpacing; // one extra slot after the steps
        int viewWidth = 94; // visible width of the step strip
        sequenceMaxScroll = Math.max(0, totalWidth - viewWidth);
        sequenceScrollOffset = Mth.clamp(sequenceScrollOffset, 0, sequenceMaxScroll);
    }
    
    private void syncSequenceStepItems() {
        for (int i = 0; i < 10; i++) {
            sequenceStepItems[i] = ItemStack.EMPTY;
            if (i < sequenceSteps.size()) {
                String step = sequenceSteps.get(i);
                String[] parts = step.split(":", 2);
                if (parts.length > 1 && !parts[1].isEmpty()) {
                    sequenceStepItems[i] = getItemStackFromId(parts[1], 1);
                }
            }
        }
    }
    
    // ==========================================
    // 🔄 TOGGLE METHODS & COMPONENTS
    // ==========================================

    private Component getShapedComponent() {
        return isShaped ? Component.literal("⬛ Shaped") : Component.literal("◻ Shapeless");
    }

    private Component getFurnaceTypeComponent() {
        if ("blasting".equalsIgnoreCase(recipeType)) return Component.literal("Blasting");
        if ("smoking".equalsIgnoreCase(recipeType)) return Component.literal("Smoking");
        return Component.literal("Smelting");
    }

    private Component getHeatComponent() {
        if ("superheated".equalsIgnoreCase(heatRequirement)) return Component.literal("💙 Super");
        if ("heated".equalsIgnoreCase(heatRequirement)) return Component.literal("🔥 Heated");
        return Component.literal("No Heat");
    }

    private Component getFanModeComponent() {
        if ("haunting".equalsIgnoreCase(fanProcessingType)) return Component.literal("👻 Haunting");
        if ("smoking".equalsIgnoreCase(fanProcessingType)) return Component.literal("🔥 Smoking");
        if ("blasting".equalsIgnoreCase(fanProcessingType)) return Component.literal("💥 Blasting");
        return Component.literal("💧 Washing");
    }
    
    private void cycleFanMode() {
        if ("splashing".equalsIgnoreCase(fanProcessingType)) {
            fanProcessingType = "haunting";
        } else if ("haunting".equalsIgnoreCase(fanProcessingType)) {
            fanProcessingType = "smoking";
        } else if ("smoking".equalsIgnoreCase(fanProcessingType)) {
            fanProcessingType = "blasting";
        } else {
            fanProcessingType = "splashing";
        }
        if (fanModeBtn != null) fanModeBtn.setMessage(getFanModeComponent());
        updateWidgetVisibility();
    }
    
    private void cycleHeatRequirement() {
        if ("none".equalsIgnoreCase(heatRequirement)) {
            heatRequirement = "heated";
        } else if ("heated".equalsIgnoreCase(heatRequirement)) {
            heatRequirement = "superheated";
        } else {
            heatRequirement = "none";
        }
        if (heatRequirementBtn != null) heatRequirementBtn.setMessage(getHeatComponent());
        updateWidgetVisibility();
    }
    
    private void cycleFurnaceType() {
        if ("smelting".equalsIgnoreCase(recipeType)) {
            recipeType = "blasting";
        } else if ("blasting".equalsIgnoreCase(recipeType)) {
            recipeType = "smoking";
        } else {
            recipeType = "smelting";
        }
        currentCategory = recipeType;
        if (furnaceTypeBtn != null) furnaceTypeBtn.setMessage(getFurnaceTypeComponent());
        repositionCategoryButtons();
    }

}
