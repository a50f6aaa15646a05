/*
 * Draws a green helmet HUD while the player wears the remote-control headgear and no drone
 * control, flight view, screen or hidden GUI takes over. render checks isActive, then draws vitals
 * bars (skipped in creative), a heading compass tape, coordinates and biome, a crosshair and the
 * entity scanner. The coordinate block moves down when the atlas live preview is ready. The public
 * position helpers let other HUD widgets line up with that layout, for example the strike
 * countdown.
 */
package com.bellaren.deathwithwings.client;

import cn.bellaren.mig29.client.FlightViewController;

import com.bellaren.deathwithwings.item.RemoteControlHeadgear;
import com.bellaren.isometricatlas.client.LiveImageSettings;
import com.bellaren.isometricatlas.client.MapManager;

import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class RemoteHelmetHudOverlay {
    private static final int ARMOR = 0xFFB8B9C4;
    private static final int AIR = 0xFF56B8FF;
    private static final int HEALTH = 0xFFFF1313;
    private static final int FOOD = 0xFF9D6D43;
    private static final int XP = 0xFF83B35D;
    private static final int GREEN = 0xFF46FF78;
    private static final int DIM_GREEN = 0xAA46FF78;

    private RemoteHelmetHudOverlay() {
    }

    public static boolean isActive() {
        Minecraft minecraft = Minecraft.getInstance();
        // Every condition must hold, so opening any screen, pressing F1, steering a drone or
        // entering flight view hides the whole HUD.
        return minecraft.player != null && minecraft.screen == null
                && !minecraft.options.hideGui
                && !ClientDroneController.isControlling()
                && !FlightViewController.isActive()
                && RemoteControlHeadgear.isWearing(minecraft.player);
    }

    /** True when a spectator wears the helmet, so all helmet widgets are hidden. */
    public static boolean hideAllForSpectator() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null && minecraft.player.isSpectator()
                && RemoteControlHeadgear.isWearing(minecraft.player);
    }

    public static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        if (!isActive()) return;
        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        // isActive already guarantees a non-null player, but spectators get no widgets here, which
        // matches hideAllForSpectator.
        if (player.isSpectator()) return;
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();

        // instabuild is set in creative mode, where health and hunger do not apply, so only the
        // vitals bars are skipped.
        if (!player.getAbilities().instabuild) renderVitals(graphics, minecraft.font, player, width, height);
        renderCompass(graphics, minecraft.font, minecraft.getCameraEntity(), width);
        renderCoordinates(graphics, minecraft.font, player);
        renderCrosshair(graphics, width, height);
        EntityScannerHud.render(graphics, deltaTracker, width, height);
    }

    private static void renderVitals(GuiGraphics graphics, Font font, Player player, int width, int height) {
        int center = width / 2;
        int halfWidth = 86;
        int bottom = height - 42;
        // A max health of zero or less would divide by zero, so the bar shows empty instead.
        float health = player.getMaxHealth() <= 0 ? 0 : player.getHealth() / player.getMaxHealth();
        float hunger = player.getFoodData().getFoodLevel() / 20.0F;
        renderBar(graphics, center - 91, bottom, halfWidth, health, HEALTH);
        renderBar(graphics, center + 5, bottom, halfWidth, hunger, FOOD);
        int secondaryY = bottom - 14;
        if (player.getArmorValue() > 0) {
            renderBar(graphics, center - 91, secondaryY, halfWidth, player.getArmorValue() / 20.0F, ARMOR);
        }
        // The air bar shows while air is below maximum, even after surfacing, and also underwater
        // at full air, so it stays visible while diving.
        if (player.getAirSupply() < player.getMaxAirSupply() || player.isUnderWater()) {
            renderBar(graphics, center + 5, secondaryY, halfWidth,
                    player.getAirSupply() / (float) player.getMaxAirSupply(), AIR);
        }
        int xpY = height - 30;
        // The health bar spans center-91 to center-5 and the hunger bar center+5 to center+91,
        // leaving a 10 px gap. The XP bar is 182 wide and covers that whole span.
        renderBar(graphics, center - 91, xpY, 182, player.experienceProgress, XP);
        String level = Integer.toString(player.experienceLevel);
        graphics.drawCenteredString(font, level, center, xpY - 11, XP);
    }

    private static void renderBar(GuiGraphics graphics, int x, int y, int width, float ratio, int color) {
        ratio = Mth.clamp(ratio, 0, 1);
        graphics.fill(x, y, x + width, y + 8, 0x99080A0B);
        // The fill sits inside a 1 px border, so its length is the rounded share of width-2. With
        // width 86 and ratio 0.5, that gives 42 px.
        graphics.fill(x + 1, y + 1, x + 1 + Math.round((width - 2) * ratio), y + 7, color);
        // Masking the alpha byte with 0xAA dims the outline of any colour that has full alpha,
        // such as these constants, to alpha 0xAA.
        graphics.renderOutline(x, y, width, 8, color & 0xAAFFFFFF);
    }

    private static void renderCoordinates(GuiGraphics graphics, Font font, Player player) {
        int x = 14;
        int y = coordinateTop(graphics);
        graphics.drawString(font, I18n.get("hud.deathwithwings.remote_helmet.coordinates"), x, y, GREEN, false);
        graphics.drawString(font, String.format(Locale.ROOT, "X  %.1f", player.getX()), x, y + 13, DIM_GREEN, false);
        graphics.drawString(font, String.format(Locale.ROOT, "Y  %.1f", player.getY()), x, y + 24, DIM_GREEN, false);
        graphics.drawString(font, String.format(Locale.ROOT, "Z  %.1f", player.getZ()), x, y + 35, DIM_GREEN, false);

        // A biome with no registry key falls back to minecraft:unknown, so the label below always
        // has an id to work with.
        ResourceLocation biomeId = player.level().getBiome(player.blockPosition()).unwrapKey()
                .map(key -> key.location())
                .orElse(ResourceLocation.fromNamespaceAndPath("minecraft", "unknown"));
        String biomeKey = "biome." + biomeId.getNamespace() + "." + biomeId.getPath();
        // The translation key is built as biome.namespace.path, and the raw path is shown if no
        // translation exists.
        String biomeName = I18n.exists(biomeKey) ? I18n.get(biomeKey) : biomeId.getPath();
        graphics.drawString(font, I18n.get("hud.deathwithwings.remote_helmet.biome"), x, y + 52, GREEN, false);
        graphics.drawString(font, biomeName, x, y + 65, DIM_GREEN, false);
    }

    private static int coordinateTop(GuiGraphics graphics) {
        MapManager manager = MapManager.INSTANCE;
        // When the live atlas preview is drawn, the text starts under it. At a GUI width of 480,
        // side is 160, gap is 53, the preview is 107 and the top is 129. At a width of 300, side
        // is clamped to 116 and the top is 100.
        if (LiveImageSettings.accessEnabled() && manager.isRenderReady()) {
            int side = Math.max(116, Math.min(184, graphics.guiWidth() / 3));
            int gap = Math.max(38, side / 3);
            int previewSize = Math.max(48, side - gap);
            return 8 + previewSize + 14;
        }
        return 18;
    }

    public static int auxiliaryStatusX() {
        return 14;
    }

    public static int auxiliaryStatusY(GuiGraphics graphics) {
        // The offset of 80 places auxiliary status just below the biome name, which is drawn at
        // coordinateTop+65.
        return coordinateTop(graphics) + 80;
    }

    public static int strikeStatusY(GuiGraphics graphics) {
        // The fixed row 53 sits below the compass, whose labels start at 37.
        return 53;
    }

    public static int strikeStatusX(GuiGraphics graphics, int textWidth) {
        // Halving the leftover width centres text of the given width; callers pass a fixed width
        // so the position holds steady.
        return (graphics.guiWidth() - textWidth) / 2;
    }

    private static void renderCompass(GuiGraphics graphics, Font font, Entity camera, int width) {
        if (camera == null) return;
        int center = width / 2;
        int top = 13;
        graphics.hLine(center - 150, center + 150, top + 14, DIM_GREEN);
        graphics.vLine(center, top + 8, top + 20, GREEN);
        // The tape scales at 3 px per degree over ±150 px, so about 50 degrees to each side are
        // visible. With a yaw of 30, the 0 mark has a delta of -30 and is drawn at center-90.
        float yaw = Mth.wrapDegrees(camera.getYRot());
        for (int mark = 0; mark < 360; mark += 5) {
            float delta = Mth.wrapDegrees(mark - yaw);
            int x = center + Math.round(delta * 3.0F);
            if (x < center - 150 || x > center + 150) continue;
            boolean cardinal = mark % 90 == 0;
            // Cardinal marks get 12 px ticks and 15-degree marks get 8 px. The rest get 5 px,
            // extending mostly above the baseline at top+14.
            int tick = cardinal ? 12 : mark % 15 == 0 ? 8 : 5;
            graphics.vLine(x, top + 14 - tick, top + 14 + tick / 2, cardinal ? GREEN : DIM_GREEN);
            if (cardinal || mark % 15 == 0) {
                graphics.drawCenteredString(font, directionLabel(mark), x, top + 24,
                        cardinal ? GREEN : DIM_GREEN);
            }
        }
    }

    private static String directionLabel(int angle) {
        // Minecraft yaw 0 faces south and increases toward west, so 0, 90, 180 and 270 map to S,
        // W, N and E. Other multiples of 15 show their degrees.
        return switch (Math.floorMod(angle, 360)) {
            case 0 -> "S";
            case 90 -> "W";
            case 180 -> "N";
            case 270 -> "E";
            default -> Integer.toString(angle);
        };
    }

    private static void renderCrosshair(GuiGraphics graphics, int width, int height) {
        int x = width / 2;
        int y = height / 2;
        // The four arms leave a 4 px gap around the centre, where a 5x5 outlined box marks the aim
        // point.
        graphics.hLine(x - 12, x - 4, y, GREEN);
        graphics.hLine(x + 4, x + 12, y, GREEN);
        graphics.vLine(x, y - 12, y - 4, GREEN);
        graphics.vLine(x, y + 4, y + 12, GREEN);
        graphics.renderOutline(x - 2, y - 2, 5, 5, DIM_GREEN);
    }
}
