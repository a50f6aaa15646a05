/*
 * Keeps the client's artillery-strike countdown as two static wall-clock deadlines and draws it as
 * red HUD text. update turns server tick counts into millisecond deadlines, and active and both
 * render entry points read those shared fields. The text counts down to the first impact until
 * that moment passes, then counts down to the end of the strike. render draws on the normal HUD
 * only while no screen is open, whereas renderOnAtlas draws at a caller-given y even with a screen
 * open.
 */
package com.bellaren.deathwithwings.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;

public final class ArtilleryClientState {
    private static long endMillis;
    private static long firstImpactMillis;

    private ArtilleryClientState() {
    }

    public static void update(int remainingTicks, int firstImpactTicks) {
        var now = System.currentTimeMillis();
        // Each tick counts as 50 ms, so 100 ticks becomes now plus 5000 ms; zero or negative
        // stores 0, which active() always treats as expired.
        endMillis = remainingTicks <= 0 ? 0L : now + remainingTicks * 50L;
        firstImpactMillis = firstImpactTicks <= 0 ? 0L : now + firstImpactTicks * 50L;
    }

    public static boolean active() {
        return endMillis > System.currentTimeMillis();
    }

    public static void render(GuiGraphics graphics) {
        renderAt(graphics, RemoteHelmetHudOverlay.strikeStatusY(graphics), false);
    }

    public static void renderOnAtlas(GuiGraphics graphics, int y) {
        renderAt(graphics, y, true);
    }

    private static void renderAt(GuiGraphics graphics, int y, boolean allowScreen) {
        var minecraft = Minecraft.getInstance();
        // Nothing is drawn when the strike has ended, there is no player, the HUD is hidden, or a
        // screen is open on the plain HUD path.
        if (!active() || minecraft.player == null || (!allowScreen && minecraft.screen != null) || minecraft.options.hideGui) return;
        var remainingMillis = Math.max(0L, endMillis - System.currentTimeMillis());
        // When firstImpactMillis is 0 or already past, this is false and the label switches to the
        // overall remaining time.
        var waitingForFirstImpact = System.currentTimeMillis() < firstImpactMillis;
        var seconds = waitingForFirstImpact
                ? Math.max(0L, firstImpactMillis - System.currentTimeMillis()) / 1000.0
                : remainingMillis / 1000.0;
        var translationKey = waitingForFirstImpact
                ? "hud.deathwithwings.strike.artillery.first_impact"
                : "hud.deathwithwings.strike.artillery.active";
        var text = I18n.get(translationKey, seconds);
        // Width of the widest possible text, so the position does not jitter as the countdown changes
        var stableWidth = Math.max(minecraft.font.width(I18n.get(
                "hud.deathwithwings.strike.artillery.first_impact",
                888.88
        )), minecraft.font.width(I18n.get(
                "hud.deathwithwings.strike.artillery.active",
                888.88
        )));
        graphics.drawString(
                minecraft.font,
                text,
                RemoteHelmetHudOverlay.strikeStatusX(graphics, stableWidth),
                y,
                0xFFFF5555,
                false
        );
    }
}
