/*
 * Draws the flight heads-up display while the player rides a Mig29Entity, the flight view is
 * active and no screen is open. render is the single entry point. It always draws the engine
 * status line and stops there if the engine is off. Otherwise it interpolates the plane's
 * orientation once and passes that quaternion to the compass and attitude panels, reads telemetry
 * straight from the entity, draws the lock reticle only in targeting view, and blinks a stall
 * warning. Nothing is kept between frames; each call redraws everything.
 */
package cn.bellaren.mig29.client;

import cn.bellaren.mig29.entity.Mig29Entity;

import com.mojang.math.Axis;

import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class FlightHud {
    /**
     * Colours are ARGB ints; DIM_GREEN is GREEN's RGB at lower alpha.
     */
    private static final int GREEN = 0xFF46FF78;
    private static final int DIM_GREEN = 0xAA46FF78;
    private static final int LINE = 0xCCB8FFD0;
    private static final int YELLOW = 0xFFF5D64C;
    private static final int RED = 0xFFF15C5C;

    /**
     * Shared vertical band that centres the left telemetry column and the right attitude panel on
     * the screen's mid-height.
     */
    private static final int PANEL_HEIGHT = 132;
    private static final int SIDE_PANEL_MARGIN = 14;
    private static final int ATTITUDE_WIDTH = 96;

    public static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!FlightViewController.isActive() || minecraft.screen != null) {
            return;
        }
        if (minecraft.player == null || !(minecraft.player.getVehicle() instanceof Mig29Entity plane)) {
            return;
        }

        renderEngineStatus(graphics, minecraft.font, plane, graphics.guiHeight());
        if (!plane.isEngineRunning()) {
            return;
        }

        // The fraction between game ticks, so orientation and target position move smoothly
        // between ticks.
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        Quaternionf attitude = plane.getRenderOrientation(partialTick);

        if (ClientEvents.isTargetingViewActive(plane)) {
            renderReticle(graphics, minecraft, plane, partialTick);
        }
        renderCompass(graphics, minecraft.font, attitude, graphics.guiWidth());
        renderAttitude(graphics, minecraft.font, attitude, graphics.guiWidth(), graphics.guiHeight());
        renderTelemetry(graphics, minecraft.font, plane, graphics.guiHeight());

        // Division binds before &, so this is (tickCount / 5) & 1: the warning shows for 5 ticks,
        // hides for 5, and sits 58 px above the screen centre.
        if (plane.isStalled() && (plane.tickCount / 5 & 1) == 0) {
            int centerX = graphics.guiWidth() / 2;
            int centerY = graphics.guiHeight() / 2 - 58;
            graphics.drawCenteredString(minecraft.font, "STALL  -  INCREASE THROTTLE / LOWER NOSE", centerX, centerY, RED);
        }
    }

    private static void renderReticle(
            GuiGraphics graphics,
            Minecraft minecraft,
            Mig29Entity plane,
            float partialTick
    ) {
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        double targetX = width / 2.0;
        double targetY = height / 2.0;

        // A negative lock id means no target; a missing level also leaves target null and the
        // reticle at the centre.
        Entity target = plane.getLockTargetId() >= 0 && minecraft.level != null
                ? minecraft.level.getEntity(plane.getLockTargetId())
                : null;
        if (target != null) {
            Vec3 point = target.getEyePosition(partialTick);
            Camera camera = minecraft.gameRenderer.getMainCamera();
            Vec3 relative = point.subtract(camera.getPosition());
            Vector3f look = camera.getLookVector();
            Vector3f up = camera.getUpVector();
            Vector3f left = camera.getLeftVector();
            // Dot product of the camera-relative offset with the look vector gives distance along
            // the view axis.
            double depth = relative.x * look.x + relative.y * look.y + relative.z * look.z;

            // Only project targets in front of the camera; otherwise the square stays at the screen centre
            // instead of showing a mirrored position.
            if (depth > 0.05) {
                // Pixels per unit of lateral offset at depth 1, from the vertical FOV. With FOV 70
                // and height 480: tan(35°)≈0.700, scale≈343. A point 1 unit up at depth 10 lands
                // about 34 px above centre. leftward is subtracted because screen x grows to the
                // right.
                double scale = height / (2.0 * Math.tan(Math.toRadians(minecraft.options.fov().get() / 2.0)));
                double upward = relative.x * up.x + relative.y * up.y + relative.z * up.z;
                double leftward = relative.x * left.x + relative.y * left.y + relative.z * left.z;
                targetX = width / 2.0 - leftward * scale / depth;
                targetY = height / 2.0 - upward * scale / depth;
            }
        }

        // Lock progress of 20 means full lock (lock = 1). Colour ramps green to yellow to red. At
        // 0.25 it is red 128, green 255; at 0.75 it is red 255, green 128.
        float lock = plane.getLockProgress() / 20.0f;
        int red = lock < 0.5f ? Math.round(lock * 2f * 255f) : 0xFF;
        int green = lock < 0.5f ? 0xFF : Math.round((1f - (lock - 0.5f) * 2f) * 255f);
        int color = 0xFF000000 | (red << 16) | (green << 8);

        // Clamping pins off-screen targets within 10 px of the edge instead of drawing them
        // outside the view.
        int x = (int) Math.max(10, Math.min(width - 10, targetX));
        int y = (int) Math.max(10, Math.min(height - 10, targetY));
        // A slightly larger box marks a tracked target; the smaller one is the idle boresight.
        int radius = target == null ? 7 : 8;
        cornerBox(graphics, x, y, radius, color);
        graphics.fill(x - 2, y, x + 3, y + 1, color);
        graphics.fill(x, y - 2, x + 1, y + 3, color);

        if (target != null) {
            // The text is steady while locking and blinks every 4 ticks once the lock is complete.
            boolean showLockText = lock < 1f || (plane.tickCount / 4 & 1) == 0;
            if (showLockText) {
                // Push/pop confines the half-scale text transform to this label.
                graphics.pose().pushPose();
                graphics.pose().translate(x, y + radius + 4, 0f);
                graphics.pose().scale(0.5f, 0.5f, 1f);
                graphics.drawCenteredString(minecraft.font, lock >= 1f ? "LOCK" : "LOCKING", 0, 0, color);
                graphics.pose().popPose();
            }
        }
    }

    private static void renderCompass(GuiGraphics graphics, Font font, Quaternionf attitude, int width) {
        int centerX = width / 2;
        int top = 13;
        int visibleWidth = 300;

        // The nose is local -Z. atan2(-x, z) gives 0 when facing +Z and 90 when facing -X, which
        // is why directionLabel maps 0 to S and 90 to W.
        Vector3f nose = attitude.transform(new Vector3f(0f, 0f, -1f)).normalize();
        float heading = (float) Mth.wrapDegrees(Math.toDegrees(Math.atan2(-nose.x, nose.z)));

        graphics.hLine(centerX - visibleWidth / 2, centerX + visibleWidth / 2, top + 14, DIM_GREEN);
        graphics.vLine(centerX, top + 8, top + 20, GREEN);

        // Each 5° mark is wrapped relative to heading and spaced 3 px per degree. The 300 px width
        // therefore shows about ±50°. Ticks are 12 px at cardinals, 8 px at multiples of 15°, and
        // 5 px otherwise.
        for (int degree = 0; degree < 360; degree += 5) {
            float relative = Mth.wrapDegrees(degree - heading);
            int x = centerX + Math.round(relative * 3f);
            if (x < centerX - visibleWidth / 2 || x > centerX + visibleWidth / 2) {
                continue;
            }

            boolean cardinal = degree % 90 == 0;
            int tickHeight = cardinal ? 12 : degree % 15 == 0 ? 8 : 5;
            graphics.vLine(x, top + 14 - tickHeight / 2, top + 14 + tickHeight / 2,
                    cardinal ? GREEN : DIM_GREEN);
            if (cardinal || degree % 15 == 0) {
                graphics.drawCenteredString(font, directionLabel(degree), x, top + 24,
                        cardinal ? GREEN : DIM_GREEN);
            }
        }
    }

    private static String directionLabel(int degree) {
        // Non-cardinal multiples of 15 fall through to their plain degree number, such as "45".
        return switch (Math.floorMod(degree, 360)) {
            case 0 -> "S";
            case 90 -> "W";
            case 180 -> "N";
            case 270 -> "E";
            default -> Integer.toString(degree);
        };
    }

    private static void renderAttitude(GuiGraphics graphics, Font font, Quaternionf attitude, int width, int height) {
        // The attitude panel hugs the right edge, mirroring the telemetry margin on the left.
        int x = width - SIDE_PANEL_MARGIN - ATTITUDE_WIDTH;
        int y = height / 2 - PANEL_HEIGHT / 2;
        int centerX = x + ATTITUDE_WIDTH / 2;
        int centerY = y + PANEL_HEIGHT / 2;

        Vector3f nose = attitude.transform(new Vector3f(0f, 0f, -1f)).normalize();
        Vector3f roof = attitude.transform(new Vector3f(0f, 1f, 0f)).normalize();
        Vector3f right = attitude.transform(new Vector3f(1f, 0f, 0f)).normalize();

        // The clamp keeps asin from returning NaN when float drift pushes nose.y slightly past ±1.
        float pitch = (float) Math.toDegrees(Math.asin(Mth.clamp(nose.y, -1f, 1f)));
        // Roll comes from how far the right wing dips relative to the roof vector. Wings level
        // give right.y = 0 and roof.y = 1, so roll is 0.
        float roll = (float) Math.toDegrees(Math.atan2(-right.y, roof.y));
        // 1.3 px per degree, capped at ±42 px, so the horizon stops moving beyond about 32° of
        // pitch.
        int horizonOffset = Mth.clamp(Math.round(pitch * 1.3f), -42, 42);
        int horizonY = centerY + horizonOffset;

        // Faint fixed reference line at panel centre that does not rotate with roll.
        graphics.hLine(x + 16, x + ATTITUDE_WIDTH - 16, centerY, 0x6630FF60);
        graphics.pose().pushPose();
        graphics.pose().translate(centerX, horizonY, 0f);
        // Rungs and the horizon bar are drawn in a frame rotated by -roll about the horizon point.
        // Rungs sit at ±18 and ±36; step 0 is skipped because the horizon bar occupies it.
        graphics.pose().mulPose(Axis.ZP.rotationDegrees(-roll));
        for (int step = -36; step <= 36; step += 18) {
            if (step == 0) {
                continue;
            }
            int half = Math.abs(step) == 36 ? 18 : 24;
            graphics.fill(-half, step - 1, half + 1, step + 1, DIM_GREEN);
        }
        int bar = 30;
        graphics.fill(-bar, -1, bar + 1, 2, GREEN);
        // Short upward ticks at both ends of the horizon bar show which side is up when rolled
        // past 90°.
        graphics.fill(-bar, -4 - 6, -bar + 5, 2, GREEN);
        graphics.fill(bar - 4, -4 - 6, bar + 1, 2, GREEN);
        graphics.pose().popPose();

        // The fixed aircraft symbol is drawn after popPose, so it stays upright while the horizon
        // rotates behind it.
        graphics.vLine(centerX, centerY - 5, centerY + 5, LINE);
        graphics.hLine(centerX - 14, centerX + 14, centerY, LINE);
        graphics.drawCenteredString(font, "PITCH " + format0(pitch), centerX, y + 8, GREEN);
        graphics.drawCenteredString(font, "ROLL " + format0(roll), centerX, y + PANEL_HEIGHT - 14, GREEN);
    }

    private static void renderTelemetry(GuiGraphics graphics, Font font, Mig29Entity plane, int height) {
        int x = SIDE_PANEL_MARGIN;
        int y = height / 2 - PANEL_HEIGHT / 2 + 8;
        // Speed per tick is scaled by the entity's multiplier and by 20 ticks per second. abs
        // keeps reverse motion positive.
        double speedMetersPerSecond = Math.abs(plane.getSpeed()) * Mig29Entity.TRAVEL_SPEED_MULTIPLIER * 20.0;

        graphics.drawString(font, "ALTITUDE", x, y, DIM_GREEN, false);
        // Locale.ROOT keeps '.' as the decimal separator whatever the system locale.
        graphics.drawString(font, String.format(Locale.ROOT, "  %7.1f m", plane.getY()), x, y + 13, GREEN, false);

        graphics.drawString(font, "AIRSPEED", x, y + 31, DIM_GREEN, false);
        graphics.drawString(font, String.format(Locale.ROOT, "  %6.1f m/s", speedMetersPerSecond), x, y + 44, GREEN, false);

        graphics.drawString(font, String.format(Locale.ROOT, "THROTTLE  %3.0f%%", plane.getThrottle() * 100f), x, y + 65, GREEN, false);

        float gear = plane.getGearProgress();
        String gearText;
        int gearColor;
        // Below 0.08 the gear reads DOWN, at or above 0.92 it reads UP, and anything between reads
        // TRANSIT.
        if (gear <= 0.08f) {
            gearText = "GEAR      DOWN";
            gearColor = GREEN;
        } else if (gear >= 0.92f) {
            gearText = "GEAR      UP";
            gearColor = YELLOW;
        } else {
            gearText = "GEAR      TRANSIT";
            gearColor = DIM_GREEN;
        }
        graphics.drawString(font, gearText, x, y + 83, gearColor, false);

        if (plane.isFlightDisabled()) {
            graphics.drawString(font, "AIRFRAME  DISABLED", x, y + 101, RED, false);
        }
    }

    private static void renderEngineStatus(GuiGraphics graphics, Font font, Mig29Entity plane, int height) {
        int x = SIDE_PANEL_MARGIN;
        // The +127 offset puts this line below the telemetry rows, which end at y + 109 from the
        // same base.
        int y = height / 2 - PANEL_HEIGHT / 2 + 127;

        String status = plane.isEngineRunning()
                ? "ENGINE    RUNNING"
                : "ENGINE    OFF  [" + Mig29KeyMappings.TOGGLE_ENGINE.getTranslatedKeyMessage().getString() + "]";
        graphics.drawString(font, status, x, y, plane.isEngineRunning() ? GREEN : RED, false);
    }

    private static String format0(float value) {
        return String.format(Locale.ROOT, "%.0f", value);
    }

    private static void cornerBox(GuiGraphics graphics, int x, int y, int radius, int color) {
        // Bracket arms are half the radius but at least 3 px: radius 8 gives 4, radius 7 gives 3.
        int length = Math.max(3, radius / 2);
        int thickness = 1;
        // Eight fills draw one horizontal and one vertical arm at each of the four corners.
        graphics.fill(x - radius, y - radius, x - radius + length, y - radius + thickness, color);
        graphics.fill(x + radius - length, y - radius, x + radius, y - radius + thickness, color);
        graphics.fill(x - radius, y + radius - thickness, x - radius + length, y + radius, color);
        graphics.fill(x + radius - length, y + radius - thickness, x + radius, y + radius, color);
        graphics.fill(x - radius, y - radius, x - radius + thickness, y - radius + length, color);
        graphics.fill(x - radius, y + radius - length, x - radius + thickness, y + radius, color);
        graphics.fill(x + radius - thickness, y - radius, x + radius, y - radius + length, color);
        graphics.fill(x + radius - thickness, y + radius - length, x + radius, y + radius, color);
    }

    /**
     * Private constructor: the class only offers static drawing methods.
     */
    private FlightHud() {
    }
}
