/*
 * Draws the pieces of the Mekanism-style recipe screens with GuiGraphics fills and outlines. These
 * include slots, fluid and chemical tanks, striped energy bars, progress arrows, toggle and
 * plus/minus buttons, and text panels. Each method is static and keeps no state between frames.
 * Animated parts compute their phase from System.currentTimeMillis on every call, so they only
 * move if the caller redraws each frame. Tanks ask MekanismChemicalHelper for a colour when the
 * caller passes no fill colour.
 */
package com.vallelia.modules.mekanism.client;

import com.vallelia.modules.mekanism.util.MekanismChemicalHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

public class MekanismAnimationRenderer {

    /**
     * Colours are packed as ARGB ints with a fully opaque 0xFF alpha byte.
     */
    public static final int BORDER_INPUT  = 0xFF992222;
    public static final int BORDER_OUTPUT = 0xFF224499;
    public static final int BORDER_EXTRA  = 0xFFAA8822;
    public static final int BORDER_ENERGY = 0xFF229966;
    public static final int BORDER_CYAN   = 0xFF2288AA;
    public static final int BORDER_PURPLE = 0xFF882299;
    public static final int SLOT_BG       = 0xFF141820;
    public static final int PANEL_BG      = 0xFF181C24;
    public static final int PANEL_BDR     = 0xFF2F394A;

    /**
     * The slot is a fixed 20x20 square: background fill first, then a 1px outline in the given
     * colour.
     */
    public static void renderSlot(GuiGraphics g, int x, int y, int borderColor) {
        g.fill(x, y, x + 20, y + 20, SLOT_BG);
        g.renderOutline(x, y, 20, 20, borderColor);
    }

    /**
     * Same as renderSlot but 22x22.
     */
    public static void renderSlotLarge(GuiGraphics g, int x, int y, int borderColor) {
        g.fill(x, y, x + 22, y + 22, SLOT_BG);
        g.renderOutline(x, y, 22, 22, borderColor);
    }

    public static void renderEnergySlot(GuiGraphics g, int x, int y) {
        // Reuses the standard slot frame with the energy border colour, then draws the bolt glyph
        // 5px inside it.
        renderSlot(g, x, y, BORDER_ENERGY);
        Font font = Minecraft.getInstance().font;
        g.drawString(font, "§a⚡", x + 5, y + 5, 0xFF44FF88);
    }

    /**
     * A fillColor of 0 means "pick from fluidId", and a null or blank fluidId leaves the tank
     * empty.
     */
    public static void renderTank(GuiGraphics g, int x, int y, int w, int h,
                                   String fluidId, int amount, int maxAmount,
                                   int fillColor, int borderColor) {
        // --- 槽位背景 ---
        g.fill(x, y, x + w, y + h, 0xFF0E121A);
        g.renderOutline(x, y, w, h, borderColor);

        // --- 自动着色 ---
        if (fillColor == 0 && fluidId != null && !fluidId.trim().isEmpty()) {
            fillColor = MekanismChemicalHelper.getChemicalColor(fluidId);
        }

        // --- 液位填充 ---
        if (amount > 0 && fillColor != 0 && fluidId != null && !fluidId.trim().isEmpty()) {
            // A non-positive maxAmount falls back to 1000 so the division cannot be by zero. For
            // example, h=50, amount=250 and maxAmount=1000 give pct 0.25 and fillH=(48*0.25)=12,
            // so startY=y+37 and the fill runs from y+37 down to y+49.
            int denom = maxAmount > 0 ? maxAmount : 1000;
            float pct = Mth.clamp((float) amount / denom, 0f, 1f); // 0.0-1.0
            // Even a tiny amount shows at least 8px of liquid.
            int fillH = Math.max(8, (int)((h - 2) * pct));          // 最小填充8px
            int startY = y + h - 1 - fillH;                         // 从底部向上填充

            // 主体填充
            g.fill(x + 1, startY, x + w - 1, y + h - 1, fillColor);

            // 左侧高光条
            int shineColor = (fillColor & 0x00FFFFFF) | 0x44FFFFFF;
            // The OR sets every colour bit, so the strip is translucent white at alpha 0x44
            // whatever the fill colour.
            g.fill(x + 2, startY, x + 3, y + h - 1, shineColor);

            // 顶部高光线
            g.fill(x + 1, startY, x + w - 1, Math.min(startY + 1, y + h - 1), 0x55FFFFFF);

            // 底部暗边
            g.fill(x + 1, Math.max(startY, y + h - 3), x + w - 1, y + h - 1, 0x33000000);
        }

        // --- 刻度线（约每1/7处一道暗线）---
        int numTicks = 6;
        // Six short marks sit on each inner edge at h*i/7. With h=50 the first mark is at y+7; the
        // integer division rounds down.
        for (int i = 1; i <= numTicks; i++) {
            int tickY = y + h * i / (numTicks + 1);
            g.fill(x + 1, tickY, x + 4, tickY + 1, 0x88000000);
            g.fill(x + w - 4, tickY, x + w - 1, tickY + 1, 0x88000000);
        }
    }

    public static void renderVerticalEnergyBar(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0xFF0D1812);
        g.renderOutline(x, y, w, h, 0xFF226644);
        
        long time = System.currentTimeMillis();
        // The offset steps 0..3 once every 100ms, which shifts the stripe pattern and makes it
        // appear to scroll.
        int offset = (int)((time / 100) % 4);
        
        // Bands are 2px tall on a 3px pitch. The (py+offset)%6 test alternates the bright and dark
        // green every 3px, and Math.min keeps the last band inside the border.
        for (int py = y + 1; py < y + h - 1; py += 3) {
            int c = ((py + offset) % 6 < 3) ? 0xFF00FF88 : 0xFF00AA55;
            g.fill(x + 1, py, x + w - 1, Math.min(py + 2, y + h - 1), c);
        }
    }

    public static void renderHorizontalEnergyBar(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0xFF0D1812);
        g.renderOutline(x, y, w, h, 0xFF226644);
        
        long time = System.currentTimeMillis();
        int offset = (int)((time / 100) % 4);
        
        // Same striping as the vertical bar, but across columns.
        for (int px = x + 1; px < x + w - 1; px += 3) {
            int c = ((px + offset) % 6 < 3) ? 0xFF00FF88 : 0xFF00AA55;
            g.fill(px, y + 1, Math.min(px + 2, x + w - 1), y + h - 1, c);
        }
    }

    // ============================================================
    // Mekanism 风格的动画组件
    // ============================================================

    /** 
     * Mekanism 风格动画箭头（向右）
     * 箭头部分按列逐步收缩成三角形
     */
    public static void renderMekanismArrow(GuiGraphics g, int x, int y, int width) {
        // Narrower widths are replaced by 24. The 7px head then leaves a 17px shaft.
        if (width < 20) width = 24; 
        
        int headWidth = 7;
        int shaftWidth = width - headWidth;
        int centerY = y + 8; // 以 16 像素高度为基准中线
        
        long time = System.currentTimeMillis();
        // The progress column advances once every 50ms and wraps after width+6 steps. For the last
        // few steps every column is already white before it restarts at column 0.
        int prog = (int)((time / 50) % (width + 6));
        
        // 遍历每一列像素
        for (int col = 0; col < width; col++) {
            int topY, botY;
            
            if (col < shaftWidth) {
                // 主体部分：中线上下各 3 像素
                topY = centerY - 3;
                botY = centerY + 3;
            } else {
                // 箭头部分：三角形逐步收缩
                int d = col - shaftWidth;
                // Each head column moves the edges 1px toward the centre. With width 24, column 17
                // spans centerY-6..+6 and column 23 is a single pixel. The check below never
                // fails, because d is at most 6.
                topY = centerY - 6 + d;
                botY = centerY + 6 - d;
            }
            
            if (topY <= botY) {
                // 进度已走过的列为白色，其余为灰色
                int colColor = col <= prog ? 0xFFFFFFFF : 0xFF586270;
                
                // Each column is drawn as a 1px-wide vertical strip, and the outline pixels sit
                // just above topY and just below botY.
                g.fill(x + col, topY, x + col + 1, botY + 1, colColor);
                
                // 上下 1px 描边
                g.fill(x + col, topY - 1, x + col + 1, topY, 0xFF222832);
                g.fill(x + col, botY + 1, x + col + 1, botY + 2, 0xFF222832);
            }
        }
        
        // 尾部和尖端闭合
        g.fill(x - 1, centerY - 3, x, centerY + 4, 0xFF222832);
        // The tail cap matches the shaft's 7px height, and the tip cap covers the 3px around the
        // centre line.
        g.fill(x + width, centerY - 1, x + width + 1, centerY + 2, 0xFF222832);
    }

    /**
     * 水平箭头（向右）
     */
    public static void renderHorizontalArrow(GuiGraphics g, int x, int y, int width) {
        // Plain alias for renderMekanismArrow, so both share the width fallback and animation.
        renderMekanismArrow(g, x, y, width);
    }

    /** 
     * Mekanism 风格动画箭头（向左）
     */
    public static void renderMekanismLeftArrow(GuiGraphics g, int x, int y, int width) {
        if (width < 20) width = 24;
        
        int headWidth = 7;
        int centerY = y + 8; 
        
        long time = System.currentTimeMillis();
        int prog = (int)((time / 50) % (width + 6));
        
        for (int col = 0; col < width; col++) {
            int topY, botY;
            // 左箭头：头部在最左侧，主干在右侧
            if (col < headWidth) {
                // Mirrors the right arrow: column 0 gets d=6 and becomes the single-pixel tip, and
                // column 6 gets d=0, the full 13px height.
                int d = headWidth - 1 - col;
                topY = centerY - 6 + d;
                botY = centerY + 6 - d;
            } else {
                topY = centerY - 3;
                botY = centerY + 3;
            }
            
            if (topY <= botY) {
                // 进度从右端开始计算
                int distFromRight = width - 1 - col;
                // Whitening grows from the right end, so the fill appears to travel leftward
                // toward the tip.
                int colColor = distFromRight <= prog ? 0xFFFFFFFF : 0xFF586270;
                g.fill(x + col, topY, x + col + 1, botY + 1, colColor);
                g.fill(x + col, topY - 1, x + col + 1, topY, 0xFF222832);
                g.fill(x + col, botY + 1, x + col + 1, botY + 2, 0xFF222832);
            }
        }
        
        // 尾部和头尖闭合
        g.fill(x - 1, centerY - 1, x, centerY + 2, 0xFF222832);
        g.fill(x + width, centerY - 3, x + width + 1, centerY + 4, 0xFF222832);
    }

    /** 
     * 双向箭头
     */
    public static void renderDoubleArrow(GuiGraphics g, int x, int y, int width) {
        int cy = y + 8; 
        int midX = x + width / 2;
        int headW = 5;
        
        // 从中间向两边流动
        float animT = (float)((System.currentTimeMillis() % 1400) / 1400.0);
        float maxDist = width / 2.0f;
        float currentDist = animT * (maxDist + 3.0f);
        
        for (int col = 0; col < width; col++) {
            int px = x + col;
            int distFromMid = Math.abs(px - midX);
            
            int topY, botY;
            // 两端为箭头，中间为主体
            if (col < headW) {
                // On the left, column 0 has d=5 and collapses to the single pixel at cy. Heights
                // widen toward column 4, which spans cy-4..cy+4. The body between the heads is 5px
                // tall.
                int d = headW - col;
                topY = cy - 5 + d; botY = cy + 5 - d;
            } else if (col >= width - headW) {
                int d = col - (width - headW);
                topY = cy - 5 + d; botY = cy + 5 - d;
            } else {
                topY = cy - 2; botY = cy + 2;
            }
            
            if (topY <= botY) {
                // 距中点在当前距离内的列为白色
                int colColor = distFromMid <= currentDist ? 0xFFFFFFFF : 0xFF4A5568;
                
                g.fill(px, topY, px + 1, botY + 1, colColor);
                // 上下描边
                g.fill(px, topY - 1, px + 1, topY, 0xFF18202A);
                g.fill(px, botY + 1, px + 1, botY + 2, 0xFF18202A);
            }
        }
        
        // 两端闭合
        g.fill(x - 1, cy - 1, x, cy + 2, 0xFF18202A);
        g.fill(x + width, cy - 1, x + width + 1, cy + 2, 0xFF18202A);
    }

    /** 向上箭头 */
    public static void renderUpArrow(GuiGraphics g, int x, int y) {
        int color = 0xFF6B7B8C;
        // The shape is built from a 2px tip, a 4px row, a 6px base of the head, then a 2px-wide
        // stem 4px long.
        g.fill(x + 2, y, x + 4, y + 1, color);
        g.fill(x + 1, y + 1, x + 5, y + 2, color);
        g.fill(x,     y + 2, x + 6, y + 3, color);
        g.fill(x + 2, y + 3, x + 4, y + 7, color);
    }

    /** 向下箭头 */
    public static void renderDownArrow(GuiGraphics g, int x, int y) {
        int color = 0xFF6B7B8C;
        // The same shapes as renderUpArrow, flipped: stem at the top and the tip at y+7.
        g.fill(x + 2, y + 7, x + 4, y + 8, color);
        g.fill(x + 1, y + 5, x + 5, y + 6, color);
        g.fill(x,     y + 3, x + 6, y + 4, color);
        g.fill(x + 2, y,     x + 4, y + 3, color);
    }

    /** 切换开关 */
    public static void renderToggleSwitch(GuiGraphics g, int x, int y, boolean isDecon) {
        int w = 48, h = 14;
        // 深色背景轨道
        g.fill(x, y, x + w, y + h, 0xFF1A2030);
        g.renderOutline(x, y, w, h, 0xFF3A4B60);
        
        // 滑块
        int knobX = isDecon ? x + w - 16 : x + 2;
        g.fill(knobX, y + 2, knobX + 14, y + h - 2, isDecon ? 0xFF2266CC : 0xFF226644);
        g.renderOutline(knobX, y + 2, 14, h - 4, isDecon ? 0xFF4499FF : 0xFF44FF88);
    }

    /** 带有加号的按钮背景 */
    public static void renderPlusButton(GuiGraphics g, Font font, int x, int y) {
        g.fill(x, y, x + 14, y + 14, 0xFF1C2430);
        g.renderOutline(x, y, 14, 14, 0xFF3A4B60);
        // The glyph is centred on the 14px button and placed 3px down.
        g.drawCenteredString(font, "§7+", x + 7, y + 3, 0xFFCCCCCC);
    }

    /** 带有减号的按钮背景 */
    public static void renderMinusButton(GuiGraphics g, Font font, int x, int y) {
        g.fill(x, y, x + 14, y + 14, 0xFF1C2430);
        g.renderOutline(x, y, 14, 14, 0xFF3A4B60);
        g.drawCenteredString(font, "§7-", x + 7, y + 3, 0xFFCCCCCC);
    }

    /** 结晶面板 — 按空格分行显示化学品名称 */
    public static void renderCrystallizerPanel(GuiGraphics g, Font font, int x, int y, int w, int h, String chemName, String chemColor) {
        g.fill(x, y, x + w, y + h, 0xFF050808);
        g.renderOutline(x, y, w, h, 0xFF1A2228);
        // A null or empty name is shown as "?".
        String display = chemName != null && !chemName.isEmpty() ? chemName : "?";
        // 每个单词占一行
        String[] words = display.split(" ");
        int lineY = y + 6;
        for (String word : words) {
            // chemColor is placed directly after the section sign, so it acts as the text
            // formatting code for each word.
            g.drawString(font, "§" + chemColor + word, x + 6, lineY, 0xFF00FFCC);
            lineY += 10;
        }
    }

    /** 核合成进度条 */
    public static void renderNucleoProgressBar(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0xFF0D0010);
        g.renderOutline(x, y, w, h, 0xFF441166);
        long time = System.currentTimeMillis();
        // The fill grows by 1px every 80ms and wraps after w+4 steps. It is clamped to w-2, so it
        // stays inside the border and holds full for a few steps before resetting.
        int prog = (int)((time / 80) % (w + 4));
        int fillW = Math.min(prog, w - 2);
        if (fillW > 0) {
            g.fill(x + 1, y + 1, x + 1 + fillW, y + h - 1, 0xFF8800FF);
        }
    }

    // ============================================================
    // 化学品标签
    // ============================================================
    /** 绘制化学品名标签（取 namespace:path 格式中的 path 部分） */
    public static void drawChemLabel(GuiGraphics g, Font font, int x, int y, String label, int color) {
        if (label == null || label.isEmpty()) return;
        // 从 "mekanism:hydrogen" 提取 "hydrogen"，下划线替换为空格
        String display = label.contains(":") ? label.substring(label.indexOf(':') + 1) : label;
        display = display.replace("_", " ");
        g.drawString(font, display, x, y, color);
    }
}
