package com.vallelia.client.screen;

import com.vallelia.data.RecipeOutput;
import com.vallelia.modules.api.EditorModuleManager;
import com.vallelia.modules.api.IRecipeTypeHandler;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;

public class KubeJSEditorScreen extends AbstractContainerScreen<KubeJSEditorMenu> {
    private int listWidth = 115;
    private int studioWidth = 215;

    private final EditBox[] modalCountBoxes = new EditBox[9];
    private final EditBox[] modalChanceBoxes = new EditBox[9];

    private final List<RecipeOutput> currentOutputs = new ArrayList<>();

    private String recipeType = "crafting";

    public static boolean isBlastingType(String type) {
        if (type == null)
            return false;
        String t = type.toLowerCase();
        return "blasting".equals(t) || "minecraft:blasting".equals(t);
    }

    public static boolean isSmokingType(String type) {
        if (type == null)
            return false;
        String t = type.toLowerCase();
        return "smoking".equals(t) || "minecraft:smoking".equals(t);
    }

    public static boolean isCampfireType(String type) {
        if (type == null)
            return false;
        String t = type.toLowerCase();
        return "campfire_cooking".equals(t) || "campfire".equals(t) || "minecraft:campfire_cooking".equals(t);
    }

    public static boolean isStonecuttingType(String type) {
        if (type == null)
            return false;
        String t = type.toLowerCase();
        return "stonecutting".equals(t) || "minecraft:stonecutting".equals(t);
    }

    public static boolean isSmithingType(String type) {
        if (type == null)
            return false;
        String t = type.toLowerCase();
        return "smithing".equals(t) || "minecraft:smithing".equals(t) || "smithing_transform".equals(t)
                || "minecraft:smithing_transform".equals(t);
    }

    // =====================================================================
    // STUDIO SLOT AREAS (a registered module handler takes precedence)
    // =====================================================================

    public Rect2i getOutputItemSlotArea() {
        int studioX = this.leftPos + listWidth + 4;
        int cardX = studioX + 4;
        String type = recipeType.toLowerCase();

        IRecipeTypeHandler modHandler = EditorModuleManager.getHandler(type);
        if (modHandler != null) {
            return modHandler.getOutputItemSlotArea(studioX, this.topPos, studioWidth, this.imageHeight);
        }

        if (isStonecuttingType(type))
            return new Rect2i(0, 0, 0, 0);
        if (type.contains("sequenced_assembly"))
            return new Rect2i(studioX + 4 + 142, this.topPos + 40 + 20, 20, 20);
        if (isCraftingType(type))
            return new Rect2i(studioX + 18 + 96, this.topPos + 58 + 18, 24, 24);
        if (isSmithingType(type) || isSmeltingType(type) || isBlastingType(type) || isSmokingType(type)
                || isCampfireType(type))
            return new Rect2i(cardX + 140, this.topPos + 38 + 22, 24, 24);
        if (type.contains("create:mixing") || type.contains("create:compacting") || "mixing".equals(type)
                || "compacting".equals(type))
            return new Rect2i(cardX + 136, this.topPos + 38 + 44, 20, 20);
        if (type.contains("create:crushing") || "crushing".equals(type))
            return new Rect2i(cardX + 71, this.topPos + 38 + 84, 22, 22);
        if (type.contains("create:milling") || "milling".equals(type) || type.contains("create:cutting")
                || "cutting".equals(type))
            return new Rect2i(cardX + 150, this.topPos + 38 + 36, 22, 22);
        if (type.contains("createaddition:rolling") || "rolling".equals(type))
            return new Rect2i(cardX + 144, this.topPos + 38 + 32, 24, 24);
        if (type.contains("createaddition:charging") || "charging".equals(type))
            return new Rect2i(cardX + 146, this.topPos + 38 + 22, 24, 24);
        if (type.contains("create_new_age:energising") || "energising".equals(type) || "energizing".equals(type))
            return new Rect2i(cardX + 144, this.topPos + 38 + 22, 24, 24);
        if (type.contains("create:splashing") || type.contains("create:fan") || type.contains("create:haunting")
                || type.contains("create:smoking") || type.contains("create:blasting"))
            return new Rect2i(cardX + 142, this.topPos + 38 + 26, 22, 22);
        if (type.contains("create:pressing") || type.contains("create:filling") || type.contains("create:deploying"))
            return new Rect2i(cardX + 150, this.topPos + 38 + 36, 22, 22);
        return new Rect2i(cardX + 140, this.topPos + 38 + 24, 24, 24);
    }

    public Rect2i getChanceOutputSlotArea() {
        return new Rect2i(0, 0, 0, 0);
    }

    public Rect2i getInputSlotArea(int idx) {
        int studioX = this.leftPos + listWidth + 4;
        int cardX = studioX + 4;
        String type = recipeType.toLowerCase();

        IRecipeTypeHandler modHandler = EditorModuleManager.getHandler(type);
        if (modHandler != null) {
            return modHandler.getInputSlotArea(idx, studioX, this.topPos, studioWidth, this.imageHeight);
        }

        if (type.contains("sequenced_assembly"))
            return new Rect2i(studioX + 4 + 6, this.topPos + 40 + 20, 20, 20);
        if (isCraftingType(type)) {
            int r = idx / 3;
            int c = idx % 3;
            return new Rect2i(studioX + 18 + c * 20, this.topPos + 58 + r * 20, 18, 18);
        }
        if (isSmeltingType(type) || isBlastingType(type) || isSmokingType(type) || isCampfireType(type))
            return new Rect2i(cardX + 20, this.topPos + 38 + 24, 20, 20);
        if (isStonecuttingType(type))
            return new Rect2i(cardX + 8, this.topPos + 38 + 22, 22, 22);
        if (isSmithingType(type)) {
            if (idx >= 0 && idx < 3)
                return new Rect2i(cardX + 10 + idx * 26, this.topPos + 38 + 24, 20, 20);
            return new Rect2i(0, 0, 0, 0);
        }
        if (type.contains("create:compacting") || "compacting".equals(type)) {
            if (idx >= 0 && idx < 9) {
                int r = idx / 3;
                int c = idx % 3;
                return new Rect2i(cardX + 8 + c * 19, this.topPos + 38 + 14 + r * 19, 18, 18);
            }
            return new Rect2i(0, 0, 0, 0);
        }
        if (type.contains("create:mixing") || "mixing".equals(type)) {
            if (idx >= 0 && idx < 6) {
                int r = idx / 3;
                int c = idx % 3;
                return new Rect2i(cardX + 12 + c * 19, this.topPos + 38 + 24 + r * 19, 18, 18);
            }
            return new Rect2i(0, 0, 0, 0);
        }
        if (type.contains("create:deploying") || "deploying".equals(type)) {
            if (idx == 1)
                return new Rect2i(cardX + 26, this.topPos + 38 + 24, 18, 18);
            return new Rect2i(cardX + 26, this.topPos + 38 + 48, 18, 18);
        }
        if (type.contains("create:filling") || "filling".equals(type) || type.contains("create:spout")
                || "spout".equals(type))
            return new Rect2i(cardX + 26, this.topPos + 38 + 48, 18, 18);
        if (type.contains("create:pressing") || "pressing".equals(type))
            return new Rect2i(cardX + 18, this.topPos + 38 + 36, 20, 20);
        if (type.contains("create:milling") || "milling".equals(type))
            return new Rect2i(cardX + 18, this.topPos + 38 + 36, 20, 20);
        if (type.contains("createaddition:rolling") || "rolling".equals(type))
            return new Rect2i(cardX + 18, this.topPos + 38 + 34, 20, 20);
        if (type.contains("createaddition:charging") || "charging".equals(type))
            return new Rect2i(cardX + 18, this.topPos + 38 + 24, 20, 20);
        if (type.contains("create:crushing") || "crushing".equals(type))
            return new Rect2i(cardX + 71, this.topPos + 38 + 10, 20, 20);
        if (type.contains("create:cutting") || "cutting".equals(type))
            return new Rect2i(cardX + 18, this.topPos + 38 + 36, 20, 20);
        if (type.contains("create:splashing") || type.contains("create:fan") || type.contains("create:haunting")
                || type.contains("create:smoking") || type.contains("create:blasting"))
            return new Rect2i(cardX + 26, this.topPos + 38 + 36, 18, 18);
        if (type.contains("create_new_age:energising") || "energising".equals(type) || "energizing".equals(type))
            return new Rect2i(cardX + 18, this.topPos + 38 + 24, 20, 20);
        return new Rect2i(cardX + 20, this.topPos + 38 + 24, 20, 20);
    }

    public Rect2i getFluidInputSlotArea(int idx) {
        int studioX = this.leftPos + listWidth + 4;
        int cardX = studioX + 4;
        String type = recipeType.toLowerCase();

        IRecipeTypeHandler modHandler = EditorModuleManager.getHandler(type);
        if (modHandler != null) {
            return modHandler.getFluidInputSlotArea(idx, studioX, this.topPos, studioWidth, this.imageHeight);
        }

        if (type.contains("create:filling") || "filling".equals(type) || type.contains("create:spout")
                || "spout".equals(type)) {
            if (idx == 0)
                return new Rect2i(cardX + 26, this.topPos + 38 + 24, 18, 18);
        } else if (type.contains("create:mixing") || type.contains("create:compacting") || "mixing".equals(type)
                || "compacting".equals(type)) {
            if (idx == 0)
                return new Rect2i(cardX + 68, this.topPos + 38 + 24, 18, 18);
            if (idx == 1)
                return new Rect2i(cardX + 68, this.topPos + 38 + 43, 18, 18);
        }
        return new Rect2i(0, 0, 0, 0);
    }

    public Rect2i getFluidOutputSlotArea(int idx) {
        int studioX = this.leftPos + listWidth + 4;
        int cardX = studioX + 4;
        String type = recipeType.toLowerCase();

        IRecipeTypeHandler modHandler = EditorModuleManager.getHandler(type);
        if (modHandler != null) {
            return modHandler.getFluidOutputSlotArea(idx, studioX, this.topPos, studioWidth, this.imageHeight);
        }

        if (type.contains("create:mixing") || type.contains("create:compacting") || "mixing".equals(type)
                || "compacting".equals(type)) {
            if (idx == 0)
                return new Rect2i(cardX + 130, this.topPos + 38 + 22, 18, 18);
            if (idx == 1)
                return new Rect2i(cardX + 152, this.topPos + 38 + 22, 18, 18);
        }
        return new Rect2i(0, 0, 0, 0);
    }

    public int getMaxInputsForCurrentType() {
        String type = recipeType.toLowerCase();

        IRecipeTypeHandler modHandler = EditorModuleManager.getHandler(type);
        if (modHandler != null) {
            return modHandler.getMaxInputs();
        }

        if (isCraftingType(type))
            return 9;
        if (type.contains("create:compacting") || "compacting".equals(type))
            return 9;
        if (type.contains("create:mixing") || "mixing".equals(type))
            return 6;
        if (isSmithingType(type))
            return 3;
        if (type.contains("create:deploying") || "deploying".equals(type))
            return 2;
        return 1;
    }

    public int getMaxOutputsForCurrentType() {
        if (this.recipeType == null)
            return 9;
        String type = this.recipeType.toLowerCase();
        if (type.contains("create:mixing") || "mixing".equals(type) || type.contains("create:compacting") ||
                "compacting".equals(type) || type.contains("create:milling") || "milling".equals(type) ||
                type.contains("farmersdelight:cutting") || "cutting".equals(type))
            return 4;
        if (type.contains("create:crushing") || "crushing".equals(type))
            return 7;
        return 9;
    }

    // =====================================================================
    // SYNC
    // =====================================================================

    public void syncOutputModalBoxes() {
        for (int i = 0; i < 9; i++) {
            if (i < currentOutputs.size()) {
                RecipeOutput ro = currentOutputs.get(i);
                if (modalCountBoxes[i] != null) {
                    modalCountBoxes[i].setValue(String.valueOf(ro.getCount()));
                    modalCountBoxes[i].setHighlightPos(0);
                }
                if (modalChanceBoxes[i] != null) {
                    modalChanceBoxes[i].setValue(String.valueOf(ro.getChancePercent()));
                    modalChanceBoxes[i].setHighlightPos(0);
                }
            }
        }
    }

}
