/*
 * Describes a one-item-to-one-chemical recipe type for the studio editor: a single item slot on
 * the left, an arrow, and one chemical tank on the right. renderStudio asks getInputSlotArea and
 * getFluidOutputSlotArea for its rectangles, so the drawn slot and tank sit exactly where those
 * methods report them. updateWidgetVisibility places the count widgets under the item slot and the
 * amount box beside the tank. generateKubeJSScript reads the same slot, count, chemical and amount
 * from the model and writes one registration line per input alternative. A missing amount becomes
 * 10 in both the preview and the script.
 */
package com.vallelia.modules.mekanism.recipe;

import com.vallelia.data.EditorRecipeModel;
import com.vallelia.modules.api.IRecipeTypeHandler;
import com.vallelia.modules.api.StudioRenderContext;
import com.vallelia.modules.api.TankType;
import com.vallelia.modules.api.WidgetVisibilityContext;
import com.vallelia.modules.mekanism.client.MekanismAnimationRenderer;
import com.vallelia.modules.mekanism.util.MekanismChemicalHelper;
import com.vallelia.util.ItemTagHelper;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class MekanismChemicalConversionRecipeHandler implements IRecipeTypeHandler {

    @Override
    public String getRecipeTypeId() {
        return "mekanism:chemical_conversion";
    }

    @Override
    public String getDisplayName() {
        return "Item to Chemical";
    }

    @Override
    public String getActionName() {
        return "chemical_conversion";
    }

    @Override
    public String getCategoryGroup() {
        return "Mekanism: Chemical & Gas Tier";
    }

    @Override
    public int getMaxInputs() {
        return 1;
    }

    /**
     * Namespaced texture under the "vallelia" namespace, returned by getCustomIconTexture.
     */
    public static final ResourceLocation CHEMICALS_ICON = ResourceLocation.fromNamespaceAndPath("vallelia", "textures/gui/chemicals.png");

    @Override
    public ResourceLocation getCustomIconTexture() {
        return CHEMICALS_ICON;
    }

    @Override
    public ItemStack getIconStack() {
        // An unregistered id comes back from the defaulted item registry as AIR rather than null,
        // so both checks are needed. A malformed id makes parse throw, which is swallowed, and the
        // handler falls back to coal.
        try {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse("mekanism:enriched_carbon"));
            if (item != null && item != net.minecraft.world.item.Items.AIR) {
                return new ItemStack(item);
            }
        } catch (Exception ignored) {}
        return new ItemStack(Items.COAL);
    }

    @Override
    public Rect2i getInputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        // Adding 4 and 38 turns the studio origin into the card origin used by renderStudio, so
        // the slot is a 20x20 box at card (26, 26). idx is ignored because getMaxInputs allows
        // only one input.
        return new Rect2i(studioX + 4 + 22, topPos + 38 + 26, 20, 20);
    }

    @Override
    public Rect2i getOutputItemSlotArea(int studioX, int topPos, int studioWidth, int imageHeight) {
        // A zero-size rectangle marks a slot this recipe type does not have, here the item output
        // and the fluid input.
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public Rect2i getFluidInputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public Rect2i getFluidOutputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        // Only tank 0 exists: an 18x56 tank at card (116, 12). Any other index gets an empty
        // rectangle.
        if (idx == 0) return new Rect2i(studioX + 4 + 116, topPos + 38 + 12, 18, 56); // Tank output pos: cX + 116, cY + 12
        return new Rect2i(0, 0, 0, 0);
    }

    @Override
    public TankType getFluidOutputType(int idx) {
        // Every index reports CHEMICAL, which is why the single tank takes chemical ids rather
        // than fluids.
        return TankType.CHEMICAL;
    }

    @Override
    public String getFluidOutputLabel(int idx) {
        return "Chemical Output";
    }

    @Override
    public void renderStudio(StudioRenderContext ctx) {
        GuiGraphics g = ctx.guiGraphics;
        Font font = ctx.font;
        int cX = ctx.cardX;
        int cY = ctx.cardY;

        // Item input slot (at cX + 26, cY + 26)
        Rect2i in = getInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        MekanismAnimationRenderer.renderSlot(g, in.getX(), in.getY(), 0xFF992222);
        // The raw slot text, such as a tag or a pipe list, takes priority over the plain
        // ItemStack. It is read only when the array exists and has an entry.
        String raw = ctx.gridRawStrings != null && ctx.gridRawStrings.length > 0 ? ctx.gridRawStrings[0] : null;
        if (raw != null && !raw.trim().isEmpty()) {
            List<ItemStack> stacks = ItemTagHelper.resolveSlotItemStacks(raw);
            if (!stacks.isEmpty()) {
                if (stacks.size() > 1) {
                    // Steps to the next candidate every 1200 ms. With 3 stacks at 7,300 ms,
                    // 7300/1200 = 6 and 6 % 3 = 0, so the first stack shows.
                    int cycleIdx = (int) ((System.currentTimeMillis() / 1200) % stacks.size());
                    ItemStack st = stacks.get(cycleIdx);
                    g.renderItem(st, in.getX() + 2, in.getY() + 2);
                    boolean isTag = ItemTagHelper.isTag(raw);
                    g.pose().pushPose();
                    // Z 200 lifts the badge above the item just rendered, and the 0.65 scale
                    // shrinks it into the slot's top-right corner. "#" marks a tag and "+" marks a
                    // multi-item list.
                    g.pose().translate(in.getX() + 11, in.getY() + 2, 200);
                    g.pose().scale(0.65f, 0.65f, 1.0f);
                    g.drawString(font, isTag ? "#" : "+", 0, 0, isTag ? 0xFF55FFFF : 0xFF55FF55, true);
                    g.pose().popPose();
                } else {
                    ItemStack st = stacks.get(0);
                    g.renderItem(st, in.getX() + 2, in.getY() + 2);
                }
            } else if (!ctx.gridSlots[0].isEmpty()) {
                g.renderItem(ctx.gridSlots[0], in.getX() + 2, in.getY() + 2);
            } else {
                g.drawString(font, "\u00a78In", in.getX() + 4, in.getY() + 6, 0xFF888888);
            }
        } else if (!ctx.gridSlots[0].isEmpty()) {
            g.renderItem(ctx.gridSlots[0], in.getX() + 2, in.getY() + 2);
            // Count decorations are drawn only for stacks of more than one.
            if (ctx.gridSlots[0].getCount() > 1) {
                g.renderItemDecorations(font, ctx.gridSlots[0], in.getX() + 2, in.getY() + 2);
            }
        } else {
            g.drawString(font, "\u00a78In", in.getX() + 4, in.getY() + 6, 0xFF888888);
        }

        // Single right Mekanism arrow between the item slot and the output tank
        MekanismAnimationRenderer.renderMekanismArrow(g, cX + 48, cY + 30, 62);

        // Output chemical tank
        Rect2i outTank = getFluidOutputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        
        // Chemical Preview
        boolean hasOut = ctx.outputFluidId != null && !ctx.outputFluidId.trim().isEmpty();
        String chemId = hasOut ? ctx.outputFluidId.trim() : "";
        int chemColor = hasOut ? MekanismChemicalHelper.getChemicalColor(chemId) : 0;
        // An unset or non-positive amount previews as 10, the same default the script writes, so a
        // chosen chemical still shows some fill.
        int chemAmt = hasOut ? (ctx.outputFluidAmount > 0 ? ctx.outputFluidAmount : 10) : 0;
        MekanismAnimationRenderer.renderTank(g, outTank.getX(), outTank.getY(), outTank.getWidth(), outTank.getHeight(), chemId, chemAmt, 1000, chemColor, 0xFF224499);
        
        // unit text (mB)
        g.drawString(font, "\u00A77mB", cX + 144, cY + 77, 0xFFAAAAAA);

        // Name string preview beneath output tank panel
        if (hasOut) {
            // Strips the namespace and turns underscores into spaces, so "mekanism:sulfur_dioxide"
            // becomes "sulfur dioxide". Centring uses the tank's midpoint minus half the text
            // width.
            String display = chemId.contains(":") ? chemId.substring(chemId.indexOf(':') + 1) : chemId;
            display = display.replace("_", " ");
            int textW = font.width(display);
            int textX = outTank.getX() + outTank.getWidth() / 2 - textW / 2;
            // A colour of 0, meaning none was resolved, falls back to white so the name stays
            // visible.
            g.drawString(font, display, textX, cY + 92, chemColor != 0 ? chemColor : 0xFFFFFFFF);
        }
    }

    @Override
    public void updateWidgetVisibility(WidgetVisibilityContext ctx) {
        int cX = ctx.cardX;
        int cY = ctx.cardY;
        // The three count widgets are laid out together only when all three exist. They form one
        // row at card y 50 below the item slot: minus at 8, box at 21, plus at 44.
        if (ctx.inputCountMinusButton != null && ctx.inputCountBox != null && ctx.inputCountPlusButton != null) {
            ctx.inputCountMinusButton.setPosition(cX + 8, cY + 50);
            ctx.inputCountMinusButton.setWidth(12); ctx.inputCountMinusButton.setHeight(14); ctx.inputCountMinusButton.visible = true;
            ctx.inputCountBox.setPosition(cX + 21, cY + 50);
            ctx.inputCountBox.setWidth(22); ctx.inputCountBox.setHeight(14); ctx.inputCountBox.setVisible(true);
            ctx.inputCountPlusButton.setPosition(cX + 44, cY + 50);
            ctx.inputCountPlusButton.setWidth(12); ctx.inputCountPlusButton.setHeight(14); ctx.inputCountPlusButton.visible = true;
        }
        if (ctx.outputFluidAmountBox != null) {
            // Placed left of the output tank, beside the mB label
            ctx.outputFluidAmountBox.setPosition(cX + 104, cY + 74);
            ctx.outputFluidAmountBox.setWidth(38); ctx.outputFluidAmountBox.setHeight(14); ctx.outputFluidAmountBox.setVisible(true);
        }
    }

    @Override
    public void generateKubeJSScript(StringBuilder js, EditorRecipeModel model, String out, String id) {
        String input = model.getSlot(0);
        // With no input item, no recipe line is written at all.
        if (input == null || input.trim().isEmpty()) return;

        // A count of zero or less is written as 1.
        int inputCount = model.getSlotCount(0) > 0 ? model.getSlotCount(0) : 1;
        String chemOut = model.getOutputFluidId() != null && !model.getOutputFluidId().trim().isEmpty()
                ? model.getOutputFluidId().trim() : "mekanism:carbon";
        int chemAmt = model.getOutputFluidAmount() > 0 ? model.getOutputFluidAmount() : 10;

        // Pipe-separated alternatives each get their own recipe, with an id suffixed by the text
        // after the first colon. For example, id "foo" with "minecraft:coal|minecraft:charcoal"
        // gives "foo_coal" and "foo_charcoal". Blank pieces are skipped.
        if (input.contains("|")) {
            for (String sub : input.split("\\|")) {
                String trimmed = sub.trim();
                if (!trimmed.isEmpty()) {
                    String subId = id + "_" + (trimmed.contains(":") ? trimmed.substring(trimmed.indexOf(':') + 1) : trimmed);
                    js.append(String.format("    ValleLia.mekanism(event, 'chemical_conversion', '').input('%s', %d).outputChemical('%s', %d).id('%s').register()\n", trimmed, inputCount, chemOut, chemAmt, subId));
                }
            }
            // One blank line closes the group, matching the trailing blank line of the
            // single-input branch.
            js.append("\n");
        } else {
            js.append(String.format("    ValleLia.mekanism(event, 'chemical_conversion', '').input('%s', %d).outputChemical('%s', %d).id('%s').register()\n\n", input.trim(), inputCount, chemOut, chemAmt, id));
        }
    }
}
