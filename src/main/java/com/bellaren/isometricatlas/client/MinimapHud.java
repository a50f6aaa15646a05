/*
 * Adds a minimap panel and the artillery, missile and rocket client overlays to the in-game HUD by
 * wrapping the Gui's layer stack through reflection. installHudLayer must run once the Gui exists;
 * it appends render after the existing layers, so the minimap draws above them. render draws the
 * weapon overlays first and then, only when the player, level, settings and MapManager all allow
 * it, a square map centred on the player inside a frame.
 */
package com.bellaren.isometricatlas.client;

import com.mojang.logging.LogUtils;
import com.bellaren.deathwithwings.client.ArtilleryClientState;
import com.bellaren.deathwithwings.client.MissileClientState;
import com.bellaren.deathwithwings.client.RocketClientState;
import com.bellaren.deathwithwings.item.RemoteControlHeadgear;
import com.bellaren.isometricatlas.client.render.VanillaAtlasStyle;
import com.bellaren.isometricatlas.client.render.WorldSceneRenderer;

import java.lang.reflect.Field;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;

import org.slf4j.Logger;

public final class MinimapHud {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static Field guiLayersField;
    /**
     * Set only after a successful swap, so repeated installs never wrap the layers twice, and a
     * failed attempt can be retried later.
     */
    private static boolean hudInstalled;

    private MinimapHud() {}

    public static void installHudLayer(Minecraft minecraft) {
        if (hudInstalled || minecraft.gui == null) return;
        try {
            Field field = findGuiLayersField();
            LayeredDraw existingLayers = (LayeredDraw) field.get(minecraft.gui);
            // The old layers are kept as one always-on sub-layer, so vanilla HUD elements still
            // render beneath the minimap.
            field.set(minecraft.gui, new LayeredDraw().add(existingLayers, () -> true).add(MinimapHud::render));
            hudInstalled = true;
        } catch (ReflectiveOperationException exception) {
            LOGGER.warn("Unable to install UAV Reconnaissance minimap HUD layer", exception);
        }
    }

    private static Field findGuiLayersField() throws NoSuchFieldException {
        if (guiLayersField != null) return guiLayersField;
        for (Field field : Gui.class.getDeclaredFields()) {
            // Matches by type, not name, and takes the first LayeredDraw field declared on Gui;
            // the result is cached for later calls.
            if (field.getType() == LayeredDraw.class) {
                field.setAccessible(true);
                guiLayersField = field;
                return field;
            }
        }
        throw new NoSuchFieldException("LayeredDraw field on Gui");
    }

    public static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        // A spectator wearing the headgear gets no overlays at all, not even the weapon states
        // below.
        if (minecraft.player != null && minecraft.player.isSpectator() && RemoteControlHeadgear.isWearing(minecraft.player)) return;
        ArtilleryClientState.render(graphics);
        MissileClientState.render(graphics);
        RocketClientState.render(graphics);
        MapManager manager = MapManager.INSTANCE;
        if (minecraft.level == null || minecraft.player == null || minecraft.player.isSpectator() || minecraft.screen != null
                || minecraft.options.hideGui || !LiveImageSettings.accessEnabled() || !manager.isRenderReady()) return;
        if (MapAccessGuard.isBlocked(minecraft)) return;
        // Example: a 480-wide GUI gives panelWidth 160 (clamped to 116–184), mapWidth 53,
        // panelHeight 107, so the map area is 97×97 at (13,13).
        int panelWidth = Math.max(116, Math.min(184, graphics.guiWidth() / 3)), mapWidth = Math.max(38, panelWidth / 3);
        int panelHeight = Math.max(48, panelWidth - mapWidth), panelX = 8, panelY = 8;
        WorldSceneRenderer.Area mapArea = new WorldSceneRenderer.Area(panelX + 5, panelY + 5,
                panelHeight - 10, panelHeight - 10);
        double range = minimapHalfSpan(manager, mapArea);
        WorldSceneRenderer.INSTANCE.renderAndBlit(graphics, mapArea, manager, minecraft.player.getX(),
                minecraft.player.getZ(), range, LiveImageSettings.minimapFrameIntervalNanos(), false, null);
        drawFrame(graphics, panelX, panelY, panelHeight, panelHeight);
    }

    private static double minimapHalfSpan(MapManager manager, WorldSceneRenderer.Area area) {
        // The half-span depends only on the zoom level: 0 gives 12, 1 gives 48, any other value
        // 84.
        return switch (manager.minimapZoomLevel()) {
            case 0 -> 12.0D;
            case 1 -> 48.0D;
            default -> 84.0D;
        };
    }

    private static void drawFrame(GuiGraphics graphics, int x, int y, int width, int height) {
        VanillaAtlasStyle.drawFrame(graphics, x, y, width, height);
    }
}
