/*
 * Shows a live map of the world around the player that can be panned, zoomed and rotated.
 * Projection, block picking and drawing go to WorldSceneRenderer, and live-area checks and map yaw
 * go to MapManager. The mouse handlers change the shared view state (centerWorldX, centerWorldZ,
 * halfSpan), and each pan, zoom or rotation ends in constrainViewCenter, which render also applies
 * every frame. Left drag pans, middle drag rotates about the player, the wheel zooms about the
 * cursor, and a right click on a live block opens StrikeTargetScreen. That screen repaints this
 * one behind itself through renderBehindStrikeMenu.
 */
package com.bellaren.isometricatlas.client.screen;

import com.bellaren.deathwithwings.client.ArtilleryClientState;
import com.bellaren.deathwithwings.client.MissileClientState;
import com.bellaren.deathwithwings.client.RocketClientState;
import com.bellaren.isometricatlas.client.LiveImageSettings;
import com.bellaren.isometricatlas.client.MapManager;
import com.bellaren.isometricatlas.client.render.VanillaAtlasStyle;
import com.bellaren.isometricatlas.client.render.WorldSceneRenderer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** Big atlas screen showing a live world scene around the player. */
public final class AtlasScreen extends Screen {
    private static final double MIN_HALF_SPAN = 12.0;
    private static final double MAX_HALF_SPAN = 400.0;
    /**
     * A drag event that moves more than this many pixels on either axis is dropped, so one large
     * jump between events cannot throw the view far.
     */
    private static final double MAX_DRAG_EVENT_DELTA = 64.0;
    /**
     * A 100-pixel horizontal middle drag turns the map by 35 degrees.
     */
    private static final double ROTATION_DEGREES_PER_PIXEL = 0.35;
    private static final float DEFAULT_MAP_YAW = 45.0F;

    private final MapManager manager;
    private double centerWorldX;
    private double centerWorldZ;
    /**
     * Half of the visible extent passed to the renderer. Zooming keeps it between MIN_HALF_SPAN
     * and MAX_HALF_SPAN. The value 192 is only used until init fits it to the live area.
     */
    private double halfSpan = 192.0;
    /**
     * init runs again on resize and when the strike screen hands control back, so this flag keeps
     * later inits from re-centring on the player and undoing the user's pan and zoom.
     */
    private boolean initializedView;
    private boolean dragging;
    private boolean rotating;
    /**
     * Set when a drag or rotation ends so the next frame renders with a zero interval and the
     * settled view appears at once.
     */
    private boolean refreshAfterDrag;
    /**
     * NaN means there is no anchor, and the next drag event only records the cursor position.
     */
    private double lastDragMouseX = Double.NaN;
    private double lastDragMouseY = Double.NaN;
    private double lastRotateMouseX = Double.NaN;
    private Button resetViewButton;

    public AtlasScreen(MapManager manager) {
        super(Component.translatable("screen.isometricatlas.title"));
        this.manager = manager;
    }

    @Override
    protected void init() {
        if (!initializedView && minecraft != null && minecraft.player != null) {
            centerWorldX = minecraft.player.getX();
            centerWorldZ = minecraft.player.getZ();
            // The fitted span is capped at MAX_HALF_SPAN but is not raised to MIN_HALF_SPAN.
            halfSpan = Math.min(MAX_HALF_SPAN, WorldSceneRenderer.INSTANCE.fitLiveHalfSpan(manager, mapArea()));
            initializedView = true;
        }
        // The button sits near the top-right corner at width minus 76, and never left of x = 4 on
        // narrow windows.
        resetViewButton = addRenderableWidget(Button.builder(
                        Component.translatable("screen.isometricatlas.reset_view"), b -> resetView())
                .bounds(Math.max(4, width - 76), 5, 68, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        renderAtlas(graphics, mouseX, mouseY, delta, true);
    }

    /**
     * Used by StrikeTargetScreen. Hover effects are off, so no block highlight and no reset button
     * are drawn under the strike panel.
     */
    void renderBehindStrikeMenu(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        renderAtlas(graphics, mouseX, mouseY, delta, false);
    }

    private void renderAtlas(GuiGraphics graphics, int mouseX, int mouseY, float delta,
                             boolean includeHoverEffects) {
        constrainViewCenter();
        VanillaAtlasStyle.drawScreenBackground(graphics, 0, 0, width, height);
        WorldSceneRenderer.Area area = mapArea();
        drawFogBackdrop(graphics, area);
        // Picking is skipped while dragging or rotating and when the cursor is outside the map. A
        // picked block outside the live area is then discarded.
        BlockPos hovered = includeHoverEffects && !dragging && !rotating && area.contains(mouseX, mouseY)
                ? WorldSceneRenderer.INSTANCE.pickDisplayedBlock(mouseX, mouseY, area) : null;
        if (hovered != null && !manager.isLiveAt(hovered.getX() + 0.5, hovered.getZ() + 0.5)) hovered = null;
        // After a release, refreshAfterDrag makes this frame pass 0 so it redraws immediately, and
        // it is cleared below. During a drag the drag interval is used, and otherwise the idle
        // interval.
        long frameNanos = refreshAfterDrag ? 0L
                : dragging || rotating ? LiveImageSettings.atlasDragFrameIntervalNanos()
                : LiveImageSettings.atlasIdleFrameIntervalNanos();
        WorldSceneRenderer.INSTANCE.renderAndBlit(graphics, area, manager, centerWorldX, centerWorldZ, halfSpan,
                frameNanos, true, hovered);
        refreshAfterDrag = false;
        drawBorder(graphics, area);
        Component title = Component.translatable("screen.isometricatlas.live_feed.title");
        graphics.drawString(font, title, (width - font.width(title)) / 2, 9, 0xFF404040, false);
        // The three strike overlays are all drawn 8 pixels below the top of the map.
        ArtilleryClientState.renderOnAtlas(graphics, area.y() + 8);
        MissileClientState.renderOnAtlas(graphics, area.y() + 8);
        RocketClientState.renderOnAtlas(graphics, area.y() + 8);
        if (includeHoverEffects && resetViewButton != null) {
            resetViewButton.render(graphics, mouseX, mouseY, delta);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        WorldSceneRenderer.Area area = mapArea();
        // Clicks outside the map fall through to the widgets, such as the reset button.
        if (!area.contains(mouseX, mouseY)) return super.mouseClicked(mouseX, mouseY, button);
        // A right click is always consumed, but it opens the strike menu only when the picked
        // block lies in the live area.
        if (button == 1) {
            BlockPos selected = WorldSceneRenderer.INSTANCE.pickDisplayedBlock(mouseX, mouseY, area);
            if (selected != null && manager.isLiveAt(selected.getX() + 0.5, selected.getZ() + 0.5)) {
                // Clears the pan anchor before leaving so that a stale position is not reused when
                // this screen returns.
                resetDragAnchor();
                if (minecraft != null) minecraft.setScreen(new StrikeTargetScreen(this, manager, selected));
            }
            return true;
        }
        if (button == 0) {
            dragging = true;
            lastDragMouseX = mouseX;
            lastDragMouseY = mouseY;
            return true;
        }
        if (button == 2) {
            rotating = true;
            lastRotateMouseX = mouseX;
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // A refresh is requested only if a drag was really in progress.
            refreshAfterDrag = dragging;
            dragging = false;
            resetDragAnchor();
            return true;
        }
        if (button == 2) {
            refreshAfterDrag = rotating;
            rotating = false;
            lastRotateMouseX = Double.NaN;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && dragging) {
            if (Double.isNaN(lastDragMouseX) || Double.isNaN(lastDragMouseY)) {
                lastDragMouseX = mouseX;
                lastDragMouseY = mouseY;
                return true;
            }
            double deltaX = mouseX - lastDragMouseX;
            double deltaY = mouseY - lastDragMouseY;
            lastDragMouseX = mouseX;
            lastDragMouseY = mouseY;
            // The anchor was already moved to the current position, so after a dropped jump the
            // next event measures from here.
            if (Math.abs(deltaX) > MAX_DRAG_EVENT_DELTA
                    || Math.abs(deltaY) > MAX_DRAG_EVENT_DELTA) return true;
            // Converts the pixel movement into a world displacement scaled by the current
            // halfSpan.
            WorldSceneRenderer.PanDelta displacement = WorldSceneRenderer.INSTANCE.panDelta(
                    deltaX, deltaY, mapArea(), halfSpan);
            centerWorldX += displacement.x();
            centerWorldZ += displacement.z();
            constrainViewCenter();
            return true;
        }
        if (button == 2 && rotating) {
            if (Double.isNaN(lastRotateMouseX)) {
                lastRotateMouseX = mouseX;
                return true;
            }
            double deltaX = mouseX - lastRotateMouseX;
            lastRotateMouseX = mouseX;
            if (Math.abs(deltaX) > MAX_DRAG_EVENT_DELTA) return true;
            rotateAroundPlayer(deltaX * ROTATION_DEGREES_PER_PIXEL);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        WorldSceneRenderer.Area area = mapArea();
        if (!area.contains(mouseX, mouseY)) return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        // Zoom keeps the world point under the cursor fixed. It unprojects the cursor at the same
        // focus height before and after changing the span, then shifts the centre by the
        // difference.
        float focusY = WorldSceneRenderer.INSTANCE.focusHeight(manager, centerWorldX, centerWorldZ);
        WorldSceneRenderer.WorldPoint before = WorldSceneRenderer.INSTANCE.unproject(
                mouseX, mouseY, manager, area, centerWorldX, centerWorldZ, focusY, halfSpan);
        // One notch up (scrollY = 1) multiplies the span by 0.82, for example 192 becomes 157.44.
        // One notch down divides by 0.82, giving about 234.1.
        halfSpan = clamp(halfSpan * Math.pow(0.82, scrollY), MIN_HALF_SPAN, MAX_HALF_SPAN);
        WorldSceneRenderer.WorldPoint after = WorldSceneRenderer.INSTANCE.unproject(
                mouseX, mouseY, manager, area, centerWorldX, centerWorldZ, focusY, halfSpan);
        centerWorldX += before.x() - after.x();
        centerWorldZ += before.z() - after.z();
        constrainViewCenter();
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_I) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Leaves a 12-pixel margin at each side, 30 pixels at the top and 18 at the bottom. Width and
     * height never fall below 1.
     */
    private WorldSceneRenderer.Area mapArea() {
        return new WorldSceneRenderer.Area(12, 30,
                Math.max(1, width - 24), Math.max(1, height - 48));
    }

    private static void drawBorder(GuiGraphics graphics, WorldSceneRenderer.Area area) {
        // Draws the frame 5 pixels outside the map on every side.
        VanillaAtlasStyle.drawFrame(graphics, area.x() - 5, area.y() - 5,
                area.width() + 10, area.height() + 10);
    }

    private static void drawFogBackdrop(GuiGraphics graphics, WorldSceneRenderer.Area area) {
        // End portal effect fills the map area before the scene is drawn over it.
        graphics.fillRenderType(RenderType.endPortal(), area.x(), area.y(),
                area.right(), area.bottom(), 0);
    }

    private void resetDragAnchor() {
        lastDragMouseX = Double.NaN;
        lastDragMouseY = Double.NaN;
    }

    /**
     * Rotates the view centre about the player's position by the same angle that the map yaw is
     * turned. Example: a centre 10 blocks along +X from the player, turned 90 degrees, gives
     * centeredX 10 and centeredZ 0, which becomes an offset of X 0 and Z 10.
     */
    private void rotateAroundPlayer(double deltaDegrees) {
        if (minecraft == null || minecraft.player == null || deltaDegrees == 0.0) return;
        double anchorX = minecraft.player.getX();
        double anchorZ = minecraft.player.getZ();
        double centeredX = centerWorldX - anchorX;
        double centeredZ = centerWorldZ - anchorZ;
        double radians = Math.toRadians(deltaDegrees);
        double cosine = Math.cos(radians);
        double sine = Math.sin(radians);
        centerWorldX = anchorX + centeredX * cosine - centeredZ * sine;
        centerWorldZ = anchorZ + centeredX * sine + centeredZ * cosine;
        manager.rotateMapYaw(deltaDegrees);
        constrainViewCenter();
    }

    private void resetView() {
        rotating = false;
        lastRotateMouseX = Double.NaN;
        // Turns by the difference to the default yaw, for example from a yaw of 100 it rotates by
        // -55. Differences within 0.0001 degrees are ignored.
        double toInitialAngle = DEFAULT_MAP_YAW - manager.mapYawDegrees();
        if (Math.abs(toInitialAngle) > 0.0001) {
            rotateAroundPlayer(toInitialAngle);
            refreshAfterDrag = true;
        }
    }

    private void constrainViewCenter() {
        if (minecraft == null || minecraft.player == null) return;
        // The clamp is a square, not a circle: a live radius of 4 gives 80 blocks on each axis
        // from the player. Nothing happens while there is no player.
        double maxDistance = (manager.liveRadius() + 1.0) * 16.0;
        centerWorldX = clamp(centerWorldX, minecraft.player.getX() - maxDistance,
                minecraft.player.getX() + maxDistance);
        centerWorldZ = clamp(centerWorldZ, minecraft.player.getZ() - maxDistance,
                minecraft.player.getZ() + maxDistance);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
