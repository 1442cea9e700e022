/*
 * Describes the pigment extracting recipe for the editor: one item goes in and one pigment comes
 * out, previewed as a slot, an arrow and a tall tank, and exported as one script line. Both the
 * preview and the export look up the pigment from the input item's registry id through the
 * chemical helper, and the typed output id is only a fallback. renderStudio places the slot and
 * tank with the same area getters the rest of the editor uses, so any change to a getter also
 * moves what is drawn there.
 */
package com.vallelia.modules.mekanism.recipe;

import com.vallelia.data.EditorRecipeModel;
import com.vallelia.modules.api.IRecipeTypeHandler;

public class MekanismPigmentExtractingRecipeHandler implements IRecipeTypeHandler {

    @Override
    public String getRecipeTypeId() {
        return "mekanism:pigment_extracting";
    }

    @Override
    public String getDisplayName() {
        return "Pigment Extractor (Extracting)";
    }

    @Override
    public String getActionName() {
        return "pigment_extracting";
    }

    @Override
    public String getCategoryGroup() {
        return "Mekanism: Pigment";
    }

    @Override
    public int getMaxInputs() {
        return 1;
    }

    @Override
    public net.minecraft.world.item.ItemStack getIconStack() {
        try {
            // A malformed id makes parse throw, and a missing key resolves to air in this
            // defaulted registry; either way the code falls through to the yellow dye icon.
            net.minecraft.world.item.Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.parse("mekanism:pigment_extractor"));
            if (item != null && item != net.minecraft.world.item.Items.AIR) {
                return new net.minecraft.world.item.ItemStack(item);
            }
        } catch (Exception ignored) {}
        return new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.YELLOW_DYE);
    }

    /**
     * Every idx gets the same 20x20 area at offsets 4+22 across and 38+38 down; with studioX 100
     * and topPos 50 it sits at (126, 126).
     */
    @Override
    public net.minecraft.client.renderer.Rect2i getInputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        int cX = 4;
        int cY = 38;
        return new net.minecraft.client.renderer.Rect2i(studioX + cX + 22, topPos + cY + 38, 20, 20);
    }

    /**
     * A zero-size area, because the result of this recipe is a pigment tank and not an item.
     */
    @Override
    public net.minecraft.client.renderer.Rect2i getOutputItemSlotArea(int studioX, int topPos, int studioWidth, int imageHeight) {
        return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0);
    }

    /**
     * Only index 0 has a tank, 18 wide and 76 tall at (studioX+120, topPos+48); any other index
     * gets a zero-size area.
     */
    @Override
    public net.minecraft.client.renderer.Rect2i getFluidOutputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        if (idx == 0) {
            int cX = 4;
            int cY = 38;
            return new net.minecraft.client.renderer.Rect2i(studioX + cX + 116, topPos + cY + 10, 18, 76);
        }
        return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0);
    }

    /**
     * Every output index is a pigment tank, whatever idx is passed.
     */
    @Override
    public com.vallelia.modules.api.TankType getFluidOutputType(int idx) {
        return com.vallelia.modules.api.TankType.PIGMENT;
    }

    @Override
    public String getFluidOutputLabel(int idx) {
        return "Pigment Output";
    }

    /**
     * A zero-size area, because this recipe takes no chemical or fluid input.
     */
    @Override
    public net.minecraft.client.renderer.Rect2i getFluidInputSlotArea(int idx, int studioX, int topPos, int studioWidth, int imageHeight) {
        return new net.minecraft.client.renderer.Rect2i(0, 0, 0, 0);
    }

    @Override
    public void renderStudio(com.vallelia.modules.api.StudioRenderContext ctx) {
        net.minecraft.client.gui.GuiGraphics g = ctx.guiGraphics;
        net.minecraft.client.gui.Font font = ctx.font;
        int cX = ctx.cardX;
        int cY = ctx.cardY;

        // Input item slot; the pigment is auto-detected from the item
        String itemId = !ctx.gridSlots[0].isEmpty() ? net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(ctx.gridSlots[0].getItem()).toString() : "";
        com.vallelia.modules.mekanism.util.MekanismChemicalHelper.ChemicalData conv = com.vallelia.modules.mekanism.util.MekanismChemicalHelper.getPigmentFromItem(itemId);
        
        // A pigment counts as present if the item converts or if a non-blank output id was typed,
        // so an item the helper does not know can still show a typed pigment.
        boolean hasPigment = (conv != null) || (ctx.outputFluidId != null && !ctx.outputFluidId.trim().isEmpty());
        // The detected pigment takes priority over the typed id for both the id and the color; the
        // typed id is trimmed before its color is looked up.
        String pigmentId = conv != null ? conv.id() : (hasPigment ? ctx.outputFluidId.trim() : "");
        int pigmentColor = conv != null ? conv.color() : (hasPigment ? com.vallelia.modules.mekanism.util.MekanismChemicalHelper.getChemicalColor(pigmentId) : 0);
        // The preview amount comes only from the typed output amount, with 256 used when that is
        // zero or negative, and it is 0 when no pigment is known.
        int pigmentAmt = hasPigment ? (ctx.outputFluidAmount > 0 ? ctx.outputFluidAmount : 256) : 0;

        net.minecraft.client.renderer.Rect2i in = getInputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        com.vallelia.modules.mekanism.client.MekanismAnimationRenderer.renderSlot(g, in.getX(), in.getY(), 0xFF992222); // Red border
        // An empty slot shows a grey "Dye" placeholder instead of an item.
        if (!ctx.gridSlots[0].isEmpty()) {
            g.renderItem(ctx.gridSlots[0], in.getX() + 2, in.getY() + 2);
        } else {
            g.drawString(font, "§8Dye", in.getX() + 2, in.getY() + 6, 0xFF888888);
        }

        // Arrow
        com.vallelia.modules.mekanism.client.MekanismAnimationRenderer.renderMekanismArrow(g, cX + 48, cY + 44, 62);

        // Output Tank (Pigment)
        net.minecraft.client.renderer.Rect2i outTank = getFluidOutputSlotArea(0, ctx.studioX, ctx.topPos, ctx.studioWidth, ctx.imageHeight);
        com.vallelia.modules.mekanism.client.MekanismAnimationRenderer.renderTank(g, outTank.getX(), outTank.getY(), outTank.getWidth(), outTank.getHeight(), 
                pigmentId, pigmentAmt, 1000, pigmentColor, 0xFF224499);
    }

    @Override
    public void updateWidgetVisibility(com.vallelia.modules.api.WidgetVisibilityContext ctx) {
        int cX = ctx.cardX;
        int cY = ctx.cardY;
        // Only the output amount box is placed and shown, 38x14 at card offset (104, 94); the null
        // check skips it when the context has no such widget.
        if (ctx.outputFluidAmountBox != null) { ctx.outputFluidAmountBox.setPosition(cX + 104, cY + 94); ctx.outputFluidAmountBox.setWidth(38); ctx.outputFluidAmountBox.setHeight(14); ctx.outputFluidAmountBox.setVisible(true); }
    }

    @Override
    public void generateKubeJSScript(StringBuilder js, EditorRecipeModel model, String out, String id) {
        String input = model.getSlot(0);
        // With no input item nothing is appended, so the recipe is left out of the script.
        if (input == null || input.trim().isEmpty()) return;
        String itemId = input.trim();
        com.vallelia.modules.mekanism.util.MekanismChemicalHelper.ChemicalData conv = com.vallelia.modules.mekanism.util.MekanismChemicalHelper.getPigmentFromItem(itemId);
        // The pigment id is chosen in this order: the detected pigment, then the trimmed typed
        // output id, then mekanism:yellow.
        String pigment = conv != null ? conv.id() : 
                        (model.getOutputFluidId() != null && !model.getOutputFluidId().trim().isEmpty() ? model.getOutputFluidId().trim() : "mekanism:yellow");
        // The amount uses a different order from the id: a positive typed amount comes first, then
        // the detected amount, then 256. For example, a typed amount of 0 with an unknown item and
        // no typed id exports mekanism:yellow at 256.
        int pigAmt = model.getOutputFluidAmount() > 0 ? model.getOutputFluidAmount() :
                    (conv != null ? conv.amount() : 256);
        // Writes the trimmed item id, the pigment, its amount and the recipe id into one line,
        // followed by a blank line.
        js.append(String.format("    ValleLia.mekanism(event, 'pigment_extracting', '').input('%s').outputChemical('%s', %d).id('%s').register()\n\n",
            input.trim(), pigment, pigAmt, id));
    }
}
