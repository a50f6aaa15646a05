/*
 * Draws grey panels and a bevelled frame out of filled rectangles. drawPanel fills the area first
 * and then draws the frame over it. Later fills paint over earlier ones, so the frame steps run in
 * order: panel-coloured border bands, light top and left edges, dark inner lines, then the dark
 * outer bottom and right edges.
 */
package com.bellaren.isometricatlas.client.render;

import net.minecraft.client.gui.GuiGraphics;

public final class VanillaAtlasStyle {
    private static final int PANEL = 0xFFC6C6C6;
    private static final int HIGHLIGHT = 0xFFFFFFFF;
    private static final int LIGHT_EDGE = 0xFFE0E0E0;
    private static final int DARK_EDGE = 0xFF555555;
    private static final int SHADOW = 0xFF707070;

    private VanillaAtlasStyle() {
    }

    public static void drawScreenBackground(GuiGraphics graphics, int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        graphics.fill(x, y, x + width, y + height, PANEL);
    }

    public static void drawPanel(GuiGraphics graphics, int x, int y, int width, int height) {
        drawScreenBackground(graphics, x, y, width, height);
        drawFrame(graphics, x, y, width, height);
    }

    public static void drawFrame(GuiGraphics graphics, int x, int y, int width, int height) {
        // The frame uses 5-pixel bands and 2-pixel corner insets on each side, so boxes under 12
        // pixels get no frame, only the fill.
        if (width < 12 || height < 12) {
            return;
        }
        // Corners and edges approximate the classic Minecraft container frame.
        graphics.fill(x + 2, y, x + width - 2, y + 5, PANEL);
        graphics.fill(x + 2, y + height - 5, x + width - 2, y + height, PANEL);
        graphics.fill(x, y + 2, x + 5, y + height - 2, PANEL);
        graphics.fill(x + width - 5, y + 2, x + width, y + height - 2, PANEL);

        // The outer top and left edges stop 2 pixels short of the corners, which leaves the
        // corners cut off.
        graphics.fill(x + 2, y, x + width - 2, y + 1, HIGHLIGHT);
        graphics.fill(x, y + 2, x + 1, y + height - 2, HIGHLIGHT);
        graphics.fill(x + 1, y + 1, x + width - 2, y + 2, LIGHT_EDGE);
        graphics.fill(x + 1, y + 1, x + 2, y + height - 2, LIGHT_EDGE);

        // A dark line on the inner top and left and a lighter shadow on the inner bottom and right
        // make the inner border look sunken.
        graphics.fill(x + 4, y + 4, x + width - 4, y + 5, DARK_EDGE);
        graphics.fill(x + 4, y + 4, x + 5, y + height - 4, DARK_EDGE);
        graphics.fill(x + 4, y + height - 5, x + width - 4, y + height - 4, SHADOW);
        graphics.fill(x + width - 5, y + 4, x + width - 4, y + height - 4, SHADOW);

        // The dark outer bottom and right edges finish the raised outer look opposite the white
        // highlights.
        graphics.fill(x + 2, y + height - 1, x + width - 2, y + height, DARK_EDGE);
        graphics.fill(x + width - 1, y + 2, x + width, y + height - 2, DARK_EDGE);
    }
}
