/*
 * Scrollable, selectable list of recipe models, each row showing an output icon, a short name and
 * a shape or removed hint. setRecipes, setFilter and setShowCustomOnly each change the stored
 * state and then call refreshList, which rebuilds every row from the full allRecipes copy. A row
 * keeps its model and a precomputed icon stack. A left click selects the row and passes its model
 * to the onSelect callback supplied at construction.
 */
package com.vallelia.client.screen;

import com.vallelia.data.EditorRecipeModel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class RecipeListWidget extends ObjectSelectionList<RecipeListWidget.RecipeEntry> {

    private final Consumer<EditorRecipeModel> onSelect;
    /**
     * The full, unfiltered set; visible entries are always rebuilt from this copy and never edited
     * in place.
     */
    private final List<EditorRecipeModel> allRecipes = new ArrayList<>();
    private String filter = "";
    private boolean showCustomOnly = false;

    public RecipeListWidget(Minecraft minecraft, int width, int height, int y, int itemHeight, Consumer<EditorRecipeModel> onSelect) {
        super(minecraft, width, height, y, itemHeight);
        this.onSelect = onSelect;
    }

    public void setRecipes(List<EditorRecipeModel> recipes) {
        this.allRecipes.clear();
        this.allRecipes.addAll(recipes);
        this.refreshList();
    }

    public void setFilter(String filter) {
        // Null becomes empty, which shows every recipe. The filter is lowercased, and ids are
        // lowercased when compared, so matching ignores case.
        this.filter = filter != null ? filter.toLowerCase().trim() : "";
        this.refreshList();
    }

    public void setShowCustomOnly(boolean showCustomOnly) {
        this.showCustomOnly = showCustomOnly;
        this.refreshList();
    }

    public void refreshList() {
        this.clearEntries();
        for (EditorRecipeModel model : allRecipes) {
            // Custom-only filter is currently not applied
            if (showCustomOnly && model.getOriginalRecipeId() != null && model.getOriginalRecipeId().isEmpty()) {
            }

            // Apply text filter
            if (!filter.isEmpty()) {
                // Plain substring match on the id or the output item: the filter "plank" matches
                // "minecraft:oak_planks".
                boolean matchesId = model.getId() != null && model.getId().toLowerCase().contains(filter);
                boolean matchesOutput = model.getOutputItem() != null && model.getOutputItem().toLowerCase().contains(filter);
                if (!matchesId && !matchesOutput) {
                    continue;
                }
            }
            this.addEntry(new RecipeEntry(model));
        }
    }

    public class RecipeEntry extends ObjectSelectionList.Entry<RecipeEntry> {
        private final EditorRecipeModel model;
        private final ItemStack displayStack;

        public RecipeEntry(EditorRecipeModel model) {
            this.model = model;
            // The stack stays empty when the output is blank, unparseable or resolves to air, and
            // then no icon is drawn.
            ItemStack stack = ItemStack.EMPTY;
            if (model.getOutputItem() != null && !model.getOutputItem().isEmpty()) {
                try {
                    ResourceLocation loc = ResourceLocation.parse(model.getOutputItem());
                    // An unknown id resolves to the registry's default item, air, which the next
                    // check rejects.
                    Item item = BuiltInRegistries.ITEM.get(loc);
                    if (item != null && item != Items.AIR) {
                        // A count of zero or less is shown as one, since such a stack would count
                        // as empty.
                        stack = new ItemStack(item, Math.max(1, model.getOutputCount()));
                    }
                } catch (Exception ignored) {}
            }
            this.displayStack = stack;
        }

        public EditorRecipeModel getModel() {
            return model;
        }

        @Override
        public Component getNarration() {
            return Component.literal(model.getId());
        }

        @Override
        public void render(GuiGraphics guiGraphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean isHovered, float partialTick) {
            // Hovered rows use light yellow, but the red for removed recipes below overrides both.
            int textColor = isHovered ? 0xFFFFA0 : 0xFFFFFF;
            
            // Removed recipes are drawn in red
            if (model.isRemoved()) {
                textColor = 0xFF6666;
            }

            // Render item icon if available
            if (!displayStack.isEmpty()) {
                // Centres the 16-pixel icon vertically: a row height of 24 gives an offset of 4.
                guiGraphics.renderItem(displayStack, left + 2, top + (height - 16) / 2);
            }

            String name = model.getId();
            // Drops the namespace, so "minecraft:oak_planks" is shown as "oak_planks".
            if (name.contains(":")) name = name.substring(name.indexOf(':') + 1);
            
            // Truncate name if too long
            if (name.length() > 18) {
                // A name longer than 18 characters becomes its first 16 plus "..", so a
                // 20-character name is shown at exactly 18.
                name = name.substring(0, 16) + "..";
            }

            // Text starts 22 pixels in, clear of the 16-pixel icon drawn at left + 2.
            int x = left + 22;
            guiGraphics.drawString(Minecraft.getInstance().font, name, x, top + 3, textColor);
            
            // Show a small hint below name
            String subInfo = model.isShaped() ? "Shaped" : "Shapeless";
            // The removed tag replaces the shaped or shapeless hint.
            if (model.isRemoved()) subInfo = "[REMOVED]";
            guiGraphics.drawString(Minecraft.getInstance().font, subInfo, x, top + 13, 0x888888);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Only the left button (0) selects; returning false for any other button leaves the
            // click unhandled.
            if (button == 0) {
                RecipeListWidget.this.setSelected(this);
                if (onSelect != null) {
                    onSelect.accept(model);
                }
                return true;
            }
            return false;
        }
    }
}
