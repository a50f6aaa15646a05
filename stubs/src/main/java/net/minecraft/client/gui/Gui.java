// Stand-in for Minecraft's net.minecraft.client.gui.Gui.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;

/**
 * The in-game HUD. Its layers live in one private {@link LayeredDraw} field, drawn every frame; the mod swaps that
 * field by reflection to put its own layers in. The vanilla part is plain: a crosshair and the hotbar's selected slot.
 */
public class Gui {
    private final Minecraft minecraft;
    private LayeredDraw layers = new LayeredDraw();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        layers.add(this::renderCrosshair).add(this::renderHotbar);
    }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        if (minecraft.options.hideGui) {
            return;
        }
        layers.render(graphics, deltaTracker);
    }

    private void renderCrosshair(GuiGraphics graphics, DeltaTracker deltaTracker) {
        if (minecraft.screen != null || !minecraft.options.getCameraType().isFirstPerson()) {
            return;
        }
        int x = graphics.guiWidth() / 2;
        int y = graphics.guiHeight() / 2;
        graphics.fill(x - 4, y, x + 5, y + 1, 0xFFFFFFFF);
        graphics.fill(x, y - 4, x + 1, y + 5, 0xFFFFFFFF);
    }

    private void renderHotbar(GuiGraphics graphics, DeltaTracker deltaTracker) {
        if (minecraft.player == null) {
            return;
        }
        int left = graphics.guiWidth() / 2 - 91;
        int top = graphics.guiHeight() - 22;
        graphics.fill(left, top, left + 182, top + 22, 0x80000000);
        int selected = minecraft.player.getInventory().selected;
        graphics.renderOutline(left + selected * 20, top, 22, 22, 0xFFFFFFFF);
        for (int slot = 0; slot < 9; slot++) {
            graphics.renderItem(minecraft.player.getInventory().getItem(slot), left + 3 + slot * 20, top + 3);
        }
    }
}
