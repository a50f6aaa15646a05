/*
 * Stores absolute end and first-impact times, which update sets from tick counts sent in. active
 * and renderAt read those times against the clock on every frame. Before first impact, renderAt
 * counts down to it, and after that it counts down to the end of the strike. The text is centred
 * with the helmet HUD helpers, or drawn at a y the atlas passes in.
 */
package com.bellaren.deathwithwings.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;

/**
 * Client-side countdown for an active rocket strike, converted from ticks to wall-clock time.
 */
public final class RocketClientState {
    private static long endMillis;
    private static long firstImpactMillis;

    private RocketClientState() {
    }

    public static void update(int remainingTicks, int firstImpactTicks) {
        long now = System.currentTimeMillis();
        // A tick is counted as 50 ms, which is 20 ticks per second. A count of zero or less stores
        // 0, so active becomes false at once.
        endMillis = remainingTicks <= 0 ? 0L : now + remainingTicks * 50L;
        firstImpactMillis = firstImpactTicks <= 0 ? 0L : now + firstImpactTicks * 50L;
    }

    public static boolean active() {
        return endMillis > System.currentTimeMillis();
    }

    /** Renders only while no screen is open. */
    public static void render(GuiGraphics graphics) {
        renderAt(graphics, RemoteHelmetHudOverlay.strikeStatusY(graphics), false);
    }

    /** Renders on the atlas, even while a screen is open. */
    public static void renderOnAtlas(GuiGraphics graphics, int y) {
        renderAt(graphics, y, true);
    }

    private static void renderAt(GuiGraphics graphics, int y, boolean allowScreen) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!active() || minecraft.player == null
                || !allowScreen && minecraft.screen != null || minecraft.options.hideGui) {
            return;
        }
        long now = System.currentTimeMillis();
        // A first-impact time of 0 is never in the future, so without a pending impact the end
        // countdown is shown straight away. For example, 2500 ms left is shown as 2.5 s.
        boolean waitingForFirstImpact = now < firstImpactMillis;
        double seconds = (waitingForFirstImpact ? Math.max(0L, firstImpactMillis - now)
                : Math.max(0L, endMillis - now)) / 1000.0;
        String translationKey = waitingForFirstImpact
                ? "hud.deathwithwings.strike.mlrs.first_impact"
                : "hud.deathwithwings.strike.mlrs.active";
        String text = I18n.get(translationKey, seconds);
        // The width is measured from both messages filled with 888.88, not from the live text, so
        // the centred position does not shift as the digits change.
        int stableWidth = Math.max(
                minecraft.font.width(I18n.get(
                        "hud.deathwithwings.strike.mlrs.first_impact", 888.88)),
                minecraft.font.width(I18n.get(
                        "hud.deathwithwings.strike.mlrs.active", 888.88)));
        graphics.drawString(minecraft.font, text,
                RemoteHelmetHudOverlay.strikeStatusX(graphics, stableWidth),
                y, 0xFFFF5555, false);
    }
}
