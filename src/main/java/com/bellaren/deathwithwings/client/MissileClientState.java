package com.bellaren.deathwithwings.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;

/** Client-side countdown to a missile impact. */
public final class MissileClientState {
    private static long impactMillis;

    private MissileClientState() {
    }

    public static void update(int remainingTicks) {
        impactMillis = remainingTicks <= 0 ? 0L
                : System.currentTimeMillis() + remainingTicks * 50L;
    }

    public static boolean active() {
        return impactMillis > System.currentTimeMillis();
    }

    /** Draws at the helmet HUD's strike status slot, only while no screen is open. */
    public static void render(GuiGraphics graphics) {
        renderAt(graphics, RemoteHelmetHudOverlay.strikeStatusY(graphics), false);
    }

    /** Draws at the given height, also while a screen is open. */
    public static void renderOnAtlas(GuiGraphics graphics, int y) {
        renderAt(graphics, y, true);
    }

    private static void renderAt(GuiGraphics graphics, int y, boolean allowOpenScreen) {
        Minecraft client = Minecraft.getInstance();
        if (!active() || client.player == null
                || (!allowOpenScreen && client.screen != null) || client.options.hideGui) {
            return;
        }
        double seconds = Math.max(0L, impactMillis - System.currentTimeMillis()) / 1000.0D;
        String message = I18n.get("hud.deathwithwings.strike.missile.impact",
                seconds);
        // Measure a fixed wide value so the label does not shift as the digits change.
        int stableWidth = client.font.width(I18n.get(
                "hud.deathwithwings.strike.missile.impact", 888.88D));
        graphics.drawString(client.font, message,
                RemoteHelmetHudOverlay.strikeStatusX(graphics, stableWidth), y, 0xFFFF5555, false);
    }
}
