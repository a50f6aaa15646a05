/*
 * Draws the drone pilot's heads-up display over the game view whenever ClientDroneController
 * reports an active vampire drone, FPV drone or Toloka. render picks one active entity, with
 * Toloka first, then FPV, then the vampire drone, and builds that kind's telemetry text. It then
 * draws the layers in a fixed order: the red damage flash first so everything else sits on top of
 * it, then telemetry, compass, the attitude indicator (skipped for Toloka), a status bar for that
 * kind, the crosshair, the target marker and the Toloka countdown. Yaw, pitch, roll, flash
 * strength, bomb selection and target name all come from ClientDroneController; the class holds no
 * mutable state of its own.
 */
package com.bellaren.deathwithwings.client;

import com.mojang.math.Axis;
import com.bellaren.deathwithwings.entity.FpvDroneEntity;
import com.bellaren.deathwithwings.entity.TolokaEntity;
import com.bellaren.deathwithwings.entity.VampireDroneEntity;

import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class DroneHudOverlay {

    /**
     * Colours are ARGB; DIM_GREEN is GREEN's RGB with alpha 0xAA instead of 0xFF, so secondary
     * marks read fainter.
     */
    private static final int GREEN = 0xFF46FF78;
    private static final int DIM_GREEN = 0xAA46FF78;
    private static final int BLUE = 0xFF45A7FF;
    private static final int LINE = 0xCCB8FFD0;
    /**
     * Shared by the telemetry column and the attitude panel so both start at the same top y,
     * vertically centred on the screen.
     */
    private static final int PANEL_HEIGHT = 132;
    private static final int SIDE_PANEL_MARGIN = 14;
    private static final int ATTITUDE_WIDTH = 96;

    private DroneHudOverlay() {}

    public static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        VampireDroneEntity drone = ClientDroneController.getActiveDrone();
        FpvDroneEntity fpv = ClientDroneController.getActiveFpv();
        TolokaEntity toloka = ClientDroneController.getActiveToloka();
        Minecraft minecraft = Minecraft.getInstance();
        // Hides the HUD when nothing is piloted, when there is no local player, or while any
        // screen such as a menu is open.
        if ((drone == null && fpv == null && toloka == null) || minecraft.player == null || minecraft.screen != null) return;

        // Same priority as the telemetry and status choices below, so the compass always refers to
        // the entity whose numbers are shown.
        Entity active = toloka != null ? toloka : (fpv != null ? fpv : drone);
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        Font font = minecraft.font;
        // When Toloka and FPV are both null, the early return guarantees drone is non-null, so
        // createTelemetryLines never receives null.
        String[] telemetryLines = toloka != null
                ? createTolokaTelemetryLines(toloka, minecraft.player)
                : (fpv != null ? createFpvTelemetryLines(fpv, minecraft.player) : createTelemetryLines(drone, minecraft.player));

        renderDamageFlash(graphics, width, height);
        renderTelemetry(graphics, font, telemetryLines, height);
        renderCompass(graphics, font, active, minecraft.player, width);
        if (toloka == null) {
            renderAttitude(graphics, width, height);
        }
        if (toloka != null) {
            renderTolokaStatus(graphics, font, toloka, width, height);
        } else if (fpv != null) {
            renderFpvStatus(graphics, font, fpv, width, height);
        } else {
            renderDroneHealth(graphics, font, drone, width, height);
        }
        renderCrosshair(graphics, width, height);
        renderTargetMarker(graphics, font, width, height);
        if (toloka != null) {
            renderTolokaDetonation(graphics, font, toloka, width, height);
        }
    }

    /**
     * Produces nine lines: position, three speeds, distance from the player, and one line for each
     * bomb kind.
     */
    private static String[] createTelemetryLines(VampireDroneEntity drone, Player player) {
        double horizontal = drone.getHorizontalSpeed();
        double vertical = drone.getVerticalSpeed();
        double total = drone.getTotalSpeed();
        double distance = player.distanceTo(drone);

        return new String[] {
                String.format(Locale.ROOT, "X   %.2f", drone.getX()),
                String.format(Locale.ROOT, "Y   %.2f", drone.getY()),
                String.format(Locale.ROOT, "Z   %.2f", drone.getZ()),
                I18n.get("screen.deathwithwings.drone_hud.horizontal_speed", format2(horizontal)),
                I18n.get("screen.deathwithwings.drone_hud.vertical_speed", format2(vertical)),
                I18n.get("screen.deathwithwings.drone_hud.total_speed", format2(total)),
                I18n.get("screen.deathwithwings.drone_hud.distance", format2(distance)),
                ammoLine(drone),
                blankAmmoLine(drone)
        };
    }

    private static String ammoLine(VampireDroneEntity drone) {
        // ammoLine and blankAmmoLine use opposite prefixes from the same flag, so exactly one of
        // the two lines carries the "> " selection marker. Both prefixes are two characters wide,
        // so the text stays aligned.
        String prefix = ClientDroneController.isBlankBombSelected() ? "  " : "> ";
        if (drone.hasInfiniteBombs()) {
            return prefix + I18n.get("screen.deathwithwings.drone_hud.bombs_infinite");
        }
        return prefix + I18n.get("screen.deathwithwings.drone_hud.bombs", drone.getAmmo());
    }

    private static String blankAmmoLine(VampireDroneEntity drone) {
        String prefix = ClientDroneController.isBlankBombSelected() ? "> " : "  ";
        if (drone.hasInfiniteBombs()) {
            return prefix + I18n.get("screen.deathwithwings.drone_hud.blank_bombs_infinite");
        }
        return prefix + I18n.get("screen.deathwithwings.drone_hud.blank_bombs", drone.getBlankAmmo());
    }

    /**
     * Same first seven lines as the vampire drone, but with no ammo lines.
     */
    private static String[] createFpvTelemetryLines(FpvDroneEntity fpv, Player player) {
        return new String[] {
                String.format(Locale.ROOT, "X   %.2f", fpv.getX()),
                String.format(Locale.ROOT, "Y   %.2f", fpv.getY()),
                String.format(Locale.ROOT, "Z   %.2f", fpv.getZ()),
                I18n.get("screen.deathwithwings.drone_hud.horizontal_speed", format2(fpv.getHorizontalSpeed())),
                I18n.get("screen.deathwithwings.drone_hud.vertical_speed", format2(fpv.getVerticalSpeed())),
                I18n.get("screen.deathwithwings.drone_hud.total_speed", format2(fpv.getTotalSpeed())),
                I18n.get("screen.deathwithwings.drone_hud.distance", format2(player.distanceTo(fpv)))
        };
    }

    private static String[] createTolokaTelemetryLines(TolokaEntity toloka, Player player) {
        return new String[] {
                String.format(Locale.ROOT, "X   %.2f", toloka.getX()),
                String.format(Locale.ROOT, "Y   %.2f", toloka.getY() + TolokaEntity.BODY_CENTER_FROM_BASE),
                String.format(Locale.ROOT, "Z   %.2f", toloka.getZ()),
                I18n.get("screen.deathwithwings.drone_hud.horizontal_speed", format2(toloka.getHorizontalSpeed())),
                I18n.get("screen.deathwithwings.drone_hud.vertical_speed", format2(toloka.getVerticalSpeed())),
                I18n.get("screen.deathwithwings.drone_hud.total_speed", format2(toloka.getTotalSpeed())),
                I18n.get("screen.deathwithwings.drone_hud.distance", format2(player.distanceTo(toloka)))
        };
    }

    /**
     * Snaps magnitudes below 0.005 to zero, so a value such as -0.003 prints "0.00" instead of
     * "-0.00".
     */
    private static String format2(double value) {
        if (Math.abs(value) < 0.005D) value = 0.0D;
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Same snapping at whole-number precision: -0.4 would otherwise print "-0".
     */
    private static String format0(float value) {
        if (Math.abs(value) < 0.5F) value = 0.0F;
        return String.format(Locale.ROOT, "%.0f", value);
    }

    /**
     * Takes the widest line plus 20 px of padding, clamped to 96..136. For example, a widest line
     * of 90 gives 110, 130 gives 136, and 50 gives 96.
     */
    private static int telemetryPanelWidth(Font font, String[] lines) {
        int max = 0;
        for (String line : lines) max = Math.max(max, font.width(line));
        return Math.max(96, Math.min(136, max + 20));
    }

    /**
     * Text starts 8 px below the shared panel top with a 14 px line pitch. With nine lines the
     * last starts at top+120, still inside the 132 px panel; at a GUI height of 240 the first line
     * sits at y 62.
     */
    private static void renderTelemetry(GuiGraphics graphics, Font font, String[] lines, int height) {
        int x = SIDE_PANEL_MARGIN;
        int y = height / 2 - PANEL_HEIGHT / 2;
        int textY = y + 8;
        for (String line : lines) {
            graphics.drawString(font, line, x, textY, GREEN, false);
            textY += 14;
        }
    }

    /**
     * The compass tape spans 150 px on each side of centre at 3 px per degree, so it shows about
     * ±50 degrees around the HUD yaw.
     */
    private static void renderCompass(GuiGraphics graphics, Font font, Entity drone, Player player, int width) {
        int center = width / 2;
        int top = 13;
        int tapeHalf = 150;

        graphics.hLine(center - tapeHalf, center + tapeHalf, top + 14, DIM_GREEN);
        graphics.vLine(center, top + 8, top + 20, GREEN);

        float yaw = Mth.wrapDegrees(ClientDroneController.getHudYaw());
        for (int mark = 0; mark < 360; mark += 5) {
            // wrapDegrees keeps the offset within ±180 so marks on either side of north wrap
            // correctly. With yaw 10, mark 45 gives delta 35 and is drawn at x centre+105; mark 90
            // gives 240 px and is skipped.
            float delta = Mth.wrapDegrees(mark - yaw);
            int x = center + Math.round(delta * 3.0F);
            if (x < center - tapeHalf || x > center + tapeHalf) continue;

            boolean cardinal = mark % 90 == 0;
            // Tick heights are 12 at cardinal points, 8 every 15 degrees and 5 otherwise; only the
            // first two kinds get labels.
            int h = cardinal ? 12 : (mark % 15 == 0 ? 8 : 5);
            graphics.vLine(x, top + 14 - h, top + 14 + h / 2, cardinal ? GREEN : DIM_GREEN);

            if (cardinal || mark % 15 == 0) {
                String label = directionLabel(mark);
                graphics.drawCenteredString(font, label, x, top + 24, cardinal ? GREEN : DIM_GREEN);
            }
        }

        // A blue square shows which way the player lies from the drone, relative to the HUD
        // heading. It is hidden when that direction falls outside the visible ±50 degrees.
        float playerBearing = bearingFromDroneToPlayer(drone, player);
        float deltaToPlayer = Mth.wrapDegrees(playerBearing - yaw);
        int dotX = center + Math.round(deltaToPlayer * 3.0F);
        if (dotX >= center - tapeHalf && dotX <= center + tapeHalf) {
            graphics.fill(dotX - 4, top + 3, dotX + 5, top + 12, BLUE);
            graphics.renderOutline(dotX - 4, top + 3, 9, 9, 0xDDCFEAFF);
        }
    }

    /**
     * Follows the game's yaw convention, where 0 faces south, 90 west, 180 north and 270 east.
     * Other angles print as numbers, for example "45".
     */
    private static String directionLabel(int angle) {
        return switch (Math.floorMod(angle, 360)) {
            case 0 -> "S";
            case 90 -> "W";
            case 180 -> "N";
            case 270 -> "E";
            default -> Integer.toString(angle);
        };
    }

    /**
     * atan2(-dx, dz) yields the same yaw convention as the labels. A player due south (dz 10, dx
     * 0) gives 0; a player due east (dx 10) gives -90, which is east.
     */
    private static float bearingFromDroneToPlayer(Entity drone, Player player) {
        double dx = player.getX() - drone.getX();
        double dz = player.getZ() - drone.getZ();
        return (float) Mth.wrapDegrees(Math.toDegrees(Math.atan2(-dx, dz)));
    }

    private static void renderAttitude(GuiGraphics graphics, int width, int height) {
        int x = width - SIDE_PANEL_MARGIN - ATTITUDE_WIDTH;
        int y = height / 2 - PANEL_HEIGHT / 2;
        int w = ATTITUDE_WIDTH;
        int h = PANEL_HEIGHT;
        int centerX = x + w / 2;
        int centerY = y + h / 2;

        float roll = ClientDroneController.getHudBodyRoll();
        float pitch = ClientDroneController.getHudBodyPitch();
        // The horizon moves 1.3 px per degree of pitch, clamped to ±42 px. For example, pitch 20
        // moves it 26 px, and pitch 40 would give 52 but stops at 42.
        int horizonY = centerY + Mth.clamp(Math.round(pitch * 1.3F), -42, 42);

        // A faint fixed reference line at the panel centre, unaffected by pitch or roll.
        graphics.hLine(x + 16, x + w - 16, centerY, 0x6630FF60);

        // The push and pop confine the translate and rotation to the horizon ladder, so the fixed
        // aircraft mark and the text drawn after popPose stay upright.
        graphics.pose().pushPose();
        graphics.pose().translate(centerX, horizonY, 0);
        graphics.pose().mulPose(Axis.ZP.rotationDegrees(-roll));
        // Ladder rungs sit at -36, -18, 18 and 36 px; the outer pair is drawn narrower (18 px each
        // side) than the inner pair (24 px).
        for (int offset = -36; offset <= 36; offset += 18) {
            if (offset == 0) continue;
            int tickWidth = Math.abs(offset) == 36 ? 18 : 24;
            graphics.fill(-tickWidth, offset - 1, tickWidth + 1, offset + 1, DIM_GREEN);
        }
        // With ATTITUDE_WIDTH 96 this gives max(30, 30) = 30, so the horizon bar spans 61 px.
        int horizonHalf = Math.max(30, w / 2 - 18);
        graphics.fill(-horizonHalf, -1, horizonHalf + 1, 2, GREEN);
        // Short stubs rising 10 px at each end of the horizon bar make its left and right ends
        // visible when it is rolled.
        graphics.fill(-horizonHalf, -10, -horizonHalf + 5, 2, GREEN);
        graphics.fill(horizonHalf - 4, -10, horizonHalf + 1, 2, GREEN);
        graphics.pose().popPose();

        graphics.vLine(centerX, centerY - 5, centerY + 5, LINE);
        graphics.hLine(centerX - 14, centerX + 14, centerY, LINE);

        graphics.drawCenteredString(Minecraft.getInstance().font, "PITCH " + format0(pitch), centerX, y + 8, GREEN);
        graphics.drawCenteredString(Minecraft.getInstance().font, "ROLL " + format0(roll), centerX, y + h - 14, GREEN);
    }

    private static void renderDroneHealth(GuiGraphics graphics, Font font, VampireDroneEntity drone, int width, int height) {
        // Health is clamped to 0..MAX_HEALTH before the ratio is taken, so the bar never over- or
        // under-fills. The label shows damage percent while the fill shows remaining health.
        float health = Mth.clamp(drone.getDroneHealth(), 0.0F, VampireDroneEntity.MAX_HEALTH);
        float healthRatio = health / VampireDroneEntity.MAX_HEALTH;
        float damageRatio = 1.0F - healthRatio;
        int barWidth = 180;
        int barHeight = 9;
        int x = width / 2 - barWidth / 2;
        int y = height - 34;

        String label = I18n.get("screen.deathwithwings.drone_hud.damage", format0(damageRatio * 100.0F));
        graphics.drawCenteredString(font, label, width / 2, y - 13, GREEN);
        graphics.fill(x, y, x + barWidth, y + barHeight, 0xAA3A0505);
        // Inner fill width is 178 × healthRatio; at 75% health that is 133.5, rounded to 134 px,
        // and the label reads 25.
        graphics.fill(x + 1, y + 1, x + 1 + Math.round((barWidth - 2) * healthRatio), y + barHeight - 1, healthColor(healthRatio));
        graphics.renderOutline(x, y, barWidth, barHeight, DIM_GREEN);
    }

    /**
     * Two 90 px bars sit 18 px apart on either side of centre, health on the left and battery on
     * the right.
     */
    private static void renderFpvStatus(GuiGraphics graphics, Font font, FpvDroneEntity fpv, int width, int height) {
        float healthRatio = Mth.clamp(fpv.getDroneHealth() / FpvDroneEntity.MAX_HEALTH, 0.0F, 1.0F);
        float damageRatio = 1.0F - healthRatio;
        boolean infinitePower = fpv.hasInfinitePower();
        // With infinite power the battery bar is drawn full and its label switches to the infinite
        // text.
        float batteryRatio = infinitePower ? 1.0F : Mth.clamp(fpv.getBatteryPercent() / 100.0F, 0.0F, 1.0F);

        int barWidth = 90;
        int barHeight = 9;
        int gap = 18;
        int healthX = width / 2 - gap / 2 - barWidth;
        int batteryX = width / 2 + gap / 2;
        int y = height - 34;

        graphics.drawCenteredString(font,
                I18n.get("screen.deathwithwings.drone_hud.damage", format0(damageRatio * 100.0F)),
                healthX + barWidth / 2, y - 13, GREEN);
        graphics.fill(healthX, y, healthX + barWidth, y + barHeight, 0xAA3A0505);
        graphics.fill(healthX + 1, y + 1, healthX + 1 + Math.round((barWidth - 2) * healthRatio), y + barHeight - 1, healthColor(healthRatio));
        graphics.renderOutline(healthX, y, barWidth, barHeight, DIM_GREEN);

        String batteryLabel = infinitePower
                ? I18n.get("screen.deathwithwings.drone_hud.battery_infinite")
                : I18n.get("screen.deathwithwings.drone_hud.battery", format0(batteryRatio * 100.0F));
        graphics.drawCenteredString(font,
                batteryLabel,
                batteryX + barWidth / 2, y - 13, GREEN);
        graphics.fill(batteryX, y, batteryX + barWidth, y + barHeight, 0xAA2C2404);
        graphics.fill(batteryX + 1, y + 1, batteryX + 1 + Math.round((barWidth - 2) * batteryRatio), y + barHeight - 1, batteryColor(batteryRatio));
        graphics.renderOutline(batteryX, y, barWidth, barHeight, DIM_GREEN);
    }

    private static void renderTolokaStatus(GuiGraphics graphics, Font font, TolokaEntity toloka, int width, int height) {
        // Same layout as the vampire drone's single 180 px bar, but the ratio is clamped after
        // dividing by Toloka's own MAX_HEALTH.
        float healthRatio = Mth.clamp(toloka.getDroneHealth() / TolokaEntity.MAX_HEALTH, 0.0F, 1.0F);
        float damageRatio = 1.0F - healthRatio;
        int barWidth = 180;
        int barHeight = 9;
        int x = width / 2 - barWidth / 2;
        int y = height - 34;

        graphics.drawCenteredString(font,
                I18n.get("screen.deathwithwings.drone_hud.damage", format0(damageRatio * 100.0F)),
                width / 2, y - 13, GREEN);
        graphics.fill(x, y, x + barWidth, y + barHeight, 0xAA3A0505);
        graphics.fill(x + 1, y + 1, x + 1 + Math.round((barWidth - 2) * healthRatio), y + barHeight - 1, healthColor(healthRatio));
        graphics.renderOutline(x, y, barWidth, barHeight, DIM_GREEN);
    }

    private static void renderTolokaDetonation(GuiGraphics graphics, Font font, TolokaEntity toloka, int width, int height) {
        int progress = toloka.getDetonationProgress();
        // A progress of zero or less means no countdown is running, so nothing is drawn.
        if (progress <= 0) return;

        // Remaining time is (DETONATION_TICKS − progress) / 20 at 20 ticks per second, floored at
        // zero.
        float seconds = Math.max(0.0F, (TolokaEntity.DETONATION_TICKS - progress) / 20.0F);
        String text = I18n.get("screen.deathwithwings.toloka_hud.detonation", String.format(Locale.ROOT, "%.1f", seconds));
        // The colour alternates between red and white every 5 ticks of progress, so the text
        // blinks.
        int color = (progress / 5) % 2 == 0 ? 0xFFFF3636 : 0xFFFFFFFF;
        graphics.drawCenteredString(font, text, width / 2, height / 2 + 34, color);
    }

    /**
     * Battery thresholds: blue above 50%, yellow above 20%, red at 20% or below.
     */
    private static int batteryColor(float ratio) {
        if (ratio > 0.50F) return 0xDD45A7FF;
        if (ratio > 0.20F) return 0xDDF5D64C;
        return 0xDDF15C5C;
    }

    /**
     * Health thresholds: green above 55%, yellow above 25%, red at 25% or below.
     */
    private static int healthColor(float ratio) {
        if (ratio > 0.55F) return 0xDD46FF78;
        if (ratio > 0.25F) return 0xDDF5D64C;
        return 0xDDF15C5C;
    }

    /**
     * Four arms leave a 4 px gap around the centre, where a 5 px square outline marks the exact
     * centre point.
     */
    private static void renderCrosshair(GuiGraphics graphics, int width, int height) {
        int x = width / 2;
        int y = height / 2;
        graphics.hLine(x - 12, x - 4, y, GREEN);
        graphics.hLine(x + 4, x + 12, y, GREEN);
        graphics.vLine(x, y - 12, y - 4, GREEN);
        graphics.vLine(x, y + 4, y + 12, GREEN);
        graphics.renderOutline(x - 2, y - 2, 5, 5, DIM_GREEN);
    }

    private static void renderDamageFlash(GuiGraphics graphics, int width, int height) {
        float alpha = ClientDroneController.getDamageFlashAlpha();
        if (alpha <= 0.0F) return;

        // Flash alpha is scaled to at most 96 of 255 opacity; alpha 0.5 gives 48, so the fill
        // colour is 0x30FF2020.
        int opacity = Mth.clamp(Math.round(alpha * 96.0F), 0, 96);
        graphics.fill(0, 0, width, height, (opacity << 24) | 0x00FF2020);
    }

    private static void renderTargetMarker(GuiGraphics graphics, Font font, int width, int height) {
        String name = ClientDroneController.getTargetName();
        // A blank name means there is no target, so no marker is drawn.
        if (name.isBlank()) return;

        int centerX = width / 2;
        int centerY = height / 2;
        int startX = centerX + 4;
        int startY = centerY - 4;
        int elbowX = startX + 16;
        int elbowY = startY - 16;
        int lineWidth = font.width(name) + 14;

        // Seventeen 2×2 squares form a diagonal leader running up and to the right from near the
        // centre to the elbow. A line as long as the name's width plus 14 px extends from there,
        // with the name drawn just above it.
        for (int i = 0; i <= 16; i++) {
            graphics.fill(startX + i, startY - i, startX + i + 2, startY - i + 2, GREEN);
        }
        graphics.hLine(elbowX, elbowX + lineWidth, elbowY, GREEN);
        graphics.drawString(font, name, elbowX + 6, elbowY - 10, GREEN, false);
    }
}
