/*
 * Turns riding a Mig29Entity on the client into a chase-camera flight view: an invisible armor
 * stand is placed behind and above the plane and made the camera entity, while the player's own
 * rotation, hotbar slot and gameplay keys are frozen. The Post client tick decides each tick
 * whether to start, keep or stop the view, and start must run before maintainView because it
 * captures the saved camera, HUD and player state that stop later restores. Mouse movement is read
 * each tick as the drift of the frozen player rotation and becomes a yaw and pitch free-look
 * offset that drifts back to zero once the mouse rests. The camera angle event combines those
 * offsets with the plane's render orientation. All state is static and shared by the event
 * handlers.
 */
package cn.bellaren.mig29.client;

import cn.bellaren.mig29.entity.Mig29Entity;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

/**
 * Registered on the Forge event bus for the client distribution only, so every handler below is
 * static.
 */
@Mod.EventBusSubscriber(modid = "deathwithwings", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class FlightViewController {
    /**
     * Distance in blocks that the camera sits behind the plane, measured back along the nose
     * vector.
     */
    public static final double CAMERA_DISTANCE = 22.0D;
    private static final float CAMERA_HEIGHT = 6.0F;
    /**
     * Added to the computed pitch so that, with no free-look offset, the camera looks down onto
     * the plane.
     */
    private static final float DEFAULT_DOWNWARD_PITCH = 16.0F;
    /**
     * Ticks without mouse movement before the offsets start easing back to zero.
     */
    private static final int RECENTER_DELAY_TICKS = 10;
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Entity id of the flown plane; -1 means inactive, which is what isActive tests.
     */
    private static int activePlaneId = -1;
    private static Entity previousCameraEntity;
    private static CameraType previousCameraType;
    /**
     * Non-null only while active; its position and rotation are set directly each tick rather than
     * by movement.
     */
    private static ArmorStand cameraProxy;
    /**
     * -1 means no slot was captured, so freezeHotbar and stop leave the selection alone.
     */
    private static int frozenHotbarSlot = -1;
    /**
     * Captured at start; the player is snapped back to these each tick, so any mouse drift shows
     * up as a difference.
     */
    private static float frozenPlayerYaw;
    private static float frozenPlayerPitch;
    /**
     * Current and previous tick offsets are both kept so rendering can interpolate between them by
     * partial tick.
     */
    private static float cameraYawOffset;
    private static float previousCameraYawOffset;
    private static float cameraPitchOffset;
    private static float previousCameraPitchOffset;
    private static int mouseIdleTicks;
    private static Field guiLayersField;
    /**
     * The Gui's original layer stack, held so stop can put it back.
     */
    private static LayeredDraw savedLayers;
    private static boolean hudInstalled;
    private static Mig29EngineSoundInstance engineSound;

    private FlightViewController() {
    }

    public static boolean isActive() {
        return activePlaneId >= 0;
    }

    /**
     * Looks the plane up by its stored id first and falls back to the player's vehicle if the
     * level has no Mig29Entity with that id; null when inactive or no level is loaded.
     */
    public static Mig29Entity getActivePlane() {
        Minecraft minecraft = Minecraft.getInstance();
        if (!isActive() || minecraft.level == null) {
            return null;
        }
        Entity entity = minecraft.level.getEntity(activePlaneId);
        if (entity instanceof Mig29Entity plane) {
            return plane;
        }
        return minecraft.player != null && minecraft.player.getVehicle() instanceof Mig29Entity plane
                ? plane
                : null;
    }

    /**
     * The isActive check keeps a null viewer from matching the null proxy when inactive.
     */
    public static boolean isCameraViewer(Entity viewer) {
        return isActive() && viewer == cameraProxy;
    }

    /**
     * The nose is local -Z rotated by the attitude, and atan2(-x, z) maps it to Minecraft yaw: a
     * nose along +X gives atan2(-1, 0) = -90 degrees. rotLerp interpolates the offset the short
     * way round, so 179 to -179 passes through 180.
     */
    public static float getCameraYaw(Mig29Entity plane, float partialTick) {
        Quaternionf attitude = plane.getRenderOrientation(partialTick);
        Vector3f nose = attitude.transform(new Vector3f(0.0F, 0.0F, -1.0F)).normalize();
        float aircraftHeading = (float) Math.toDegrees(Math.atan2(-nose.x, nose.z));
        float offset = Mth.rotLerp(partialTick, previousCameraYawOffset, cameraYawOffset);
        return aircraftHeading + offset;
    }

    /**
     * Minecraft pitch is positive when looking down, hence the negated asin; the clamp on nose.y
     * keeps asin defined if normalisation rounds past 1. A 30 degree climb gives nose.y 0.5, so
     * -30 + 16 = -14 with no offset, and the sum is then held within plus or minus 89.
     */
    public static float getCameraPitch(Mig29Entity plane, float partialTick) {
        Quaternionf attitude = plane.getRenderOrientation(partialTick);
        Vector3f nose = attitude.transform(new Vector3f(0.0F, 0.0F, -1.0F)).normalize();
        float aircraftPitch = -(float) Math.toDegrees(Math.asin(Mth.clamp(nose.y, -1.0F, 1.0F)));
        float lookOffset = Mth.lerp(partialTick, previousCameraPitchOffset, cameraPitchOffset);
        return Mth.clamp(aircraftPitch + DEFAULT_DOWNWARD_PITCH + lookOffset, -89.0F, 89.0F);
    }

    /**
     * Runs after each client tick: a water-disabled plane dismounts the player and ends the view,
     * leaving a plane ends it, and a new plane id restarts it before the per-tick upkeep.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        Mig29Entity riddenPlane = minecraft.player != null
                && minecraft.player.getVehicle() instanceof Mig29Entity plane ? plane : null;
        if (riddenPlane != null && riddenPlane.isWaterDisabled()) {
            minecraft.player.stopRiding();
            if (isActive()) {
                stop();
            }
            return;
        }
        if (riddenPlane == null) {
            if (isActive()) {
                stop();
            }
            return;
        }
        if (!isActive() || activePlaneId != riddenPlane.getId()) {
            start(riddenPlane);
        }
        maintainView(minecraft, riddenPlane);
    }

    /**
     * While flying with no screen open, scrolling is cancelled and the captured slot is reapplied.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        if (!isActive() || Minecraft.getInstance().screen != null) {
            return;
        }
        event.setCanceled(true);
        freezeHotbar(Minecraft.getInstance());
    }

    /**
     * Mouse buttons are cancelled the same way, so clicks never reach attack or use.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        if (!isActive() || Minecraft.getInstance().screen != null) {
            return;
        }
        event.setCanceled(true);
        freezeHotbar(Minecraft.getInstance());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onKeyInput(InputEvent.Key event) {
        // Escape always passes through so the pause menu still opens; with any screen open nothing
        // is filtered.
        if (!isActive() || Minecraft.getInstance().screen != null || event.getKey() == GLFW.GLFW_KEY_ESCAPE) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // Sneak is only blocked while the engine runs, so the player can still dismount with the
        // engine off.
        boolean blocksDismount = minecraft.player != null
                && minecraft.player.getVehicle() instanceof Mig29Entity plane
                && plane.isEngineRunning()
                && minecraft.options.keyShift.matches(event.getKey(), event.getScanCode());
        if (blocksDismount || minecraft.options.keyTogglePerspective.matches(event.getKey(), event.getScanCode())
                || isBlockedGameplayKey(minecraft, event.getKey(), event.getScanCode())) {
            if (event.isCancelable()) {
                event.setCanceled(true);
            }
            // The sneak press is drained as well as cancelled so no queued click triggers a
            // dismount on the next tick.
            if (blocksDismount) {
                drainKey(minecraft.options.keyShift);
            }
            // Reapplies the camera in case the perspective key changed it, then clears the blocked
            // keys.
            forceFlightCamera(minecraft);
            drainBlockedGameplayInputs(minecraft);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        if (!isActive() || Minecraft.getInstance().screen != null) {
            return;
        }
        // Attack, use and pick-block triggers are cancelled without the hand swing animation.
        if (event.isAttack() || event.isUseItem() || event.isPickBlock()) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderHand(RenderHandEvent event) {
        if (isActive()) {
            event.setCanceled(true);
        }
    }

    /**
     * Hides the local player's model from the chase camera.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (isActive() && event.getEntity() == minecraft.player) {
            event.setCanceled(true);
        }
    }

    /**
     * Only overrides angles when the proxy is the camera and no screen is open; roll is zeroed so
     * the view stays level however the plane banks.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.getInstance();
        Mig29Entity plane = getActivePlane();
        if (plane == null || minecraft.screen != null || minecraft.getCameraEntity() != cameraProxy) {
            return;
        }

        float partialTick = (float) event.getPartialTick();
        event.setYaw(getCameraYaw(plane, partialTick));
        event.setPitch(getCameraPitch(plane, partialTick));
        event.setRoll(0.0F);
    }

    private static void start(Mig29Entity plane) {
        Minecraft minecraft = Minecraft.getInstance();
        // Switching straight to another plane restores the old state before capturing it again.
        if (isActive()) {
            stop();
        }
        activePlaneId = plane.getId();
        previousCameraEntity = minecraft.getCameraEntity();
        previousCameraType = minecraft.options.getCameraType();
        if (minecraft.player != null) {
            frozenHotbarSlot = minecraft.player.getInventory().selected;
            frozenPlayerYaw = minecraft.player.getYRot();
            frozenPlayerPitch = minecraft.player.getXRot();
        }
        previousCameraYawOffset = 0.0F;
        cameraYawOffset = 0.0F;
        previousCameraPitchOffset = 0.0F;
        cameraPitchOffset = 0.0F;
        // Starting at the delay means any non-zero offset would begin easing back at once.
        mouseIdleTicks = RECENTER_DELAY_TICKS;
        cameraProxy = new ArmorStand(minecraft.level, plane.getX(), plane.getY(), plane.getZ());
        cameraProxy.setInvisible(true);
        cameraProxy.setNoGravity(true);
        // Offsets are zeroed before this because the camera angles read them, and snap makes the
        // previous position equal the new one so the first frame does not sweep in from the spawn
        // point.
        updateCameraProxy(plane, true);
        installHudLayer(minecraft);
        forceFlightCamera(minecraft);
        resetPlayerView(minecraft);
    }

    /**
     * Runs every tick while flying, after start.
     */
    private static void maintainView(Minecraft minecraft, Mig29Entity plane) {
        // Keeps one engine sound playing exactly while the engine runs, creating or stopping it as
        // that state changes.
        if (plane.isEngineRunning() && engineSound == null) {
            engineSound = new Mig29EngineSoundInstance(plane);
            minecraft.getSoundManager().play(engineSound);
        } else if (!plane.isEngineRunning() && engineSound != null) {
            engineSound.stopSound();
            engineSound = null;
        }
        forceFlightCamera(minecraft);
        if (plane.isEngineRunning()) {
            drainKey(minecraft.options.keyShift);
        }
        drainBlockedGameplayInputs(minecraft);
        freezeHotbar(minecraft);
        // With a screen open the offsets, including the previous ones, stay as they were and the
        // player is not snapped back.
        if (minecraft.screen == null && minecraft.player != null) {
            previousCameraYawOffset = cameraYawOffset;
            previousCameraPitchOffset = cameraPitchOffset;
            // Mouse movement turns the frozen player; the difference becomes a free-look offset.
            float yawDelta = Mth.wrapDegrees(minecraft.player.getYRot() - frozenPlayerYaw);
            float pitchDelta = minecraft.player.getXRot() - frozenPlayerPitch;
            // The small threshold ignores float noise left by resetting the rotation.
            boolean mouseMoved = Math.abs(yawDelta) > 0.001F || Math.abs(pitchDelta) > 0.001F;
            if (mouseMoved) {
                cameraYawOffset = Mth.wrapDegrees(cameraYawOffset + yawDelta);
                // Pitch offset is limited to 72 degrees up and 55 down.
                cameraPitchOffset = Mth.clamp(cameraPitchOffset + pitchDelta, -72.0F, 55.0F);
                mouseIdleTicks = 0;
            } else if (++mouseIdleTicks >= RECENTER_DELAY_TICKS) {
                cameraYawOffset = Mth.rotLerp(0.28F, cameraYawOffset, 0.0F);
                cameraPitchOffset = Mth.lerp(0.28F, cameraPitchOffset, 0.0F);
                if (Math.abs(cameraYawOffset) < 0.05F) {
                    cameraYawOffset = 0.0F;
                }
                if (Math.abs(cameraPitchOffset) < 0.05F) {
                    cameraPitchOffset = 0.0F;
                }
            }
            // Resetting after reading the delta means next tick's delta measures only new mouse
            // movement.
            resetPlayerView(minecraft);
            updateCameraProxy(plane, false);
            return;
        }
        updateCameraProxy(plane, false);
    }

    /**
     * Places the proxy CAMERA_DISTANCE back along the nose from the plane's pivot height and
     * raises it by CAMERA_HEIGHT, less the proxy's eye height so the eye lands on that point; a
     * level plane at z 100 facing -Z puts the proxy at z 122. It uses the tick orientation and a
     * partial tick of 1 so it matches the end-of-tick offsets.
     */
    private static void updateCameraProxy(Mig29Entity plane, boolean snap) {
        if (cameraProxy == null) {
            return;
        }
        Quaternionf attitude = plane.getOrientation();
        Vector3f nose = attitude.transform(new Vector3f(0.0F, 0.0F, -1.0F)).normalize();
        float yaw = getCameraYaw(plane, 1.0F);
        float pitch = getCameraPitch(plane, 1.0F);
        double wantedX = plane.getX() - nose.x * CAMERA_DISTANCE;
        double wantedY = plane.getY() + Mig29Entity.ATTITUDE_PIVOT_Y
                - nose.y * CAMERA_DISTANCE + CAMERA_HEIGHT - cameraProxy.getEyeHeight();
        double wantedZ = plane.getZ() - nose.z * CAMERA_DISTANCE;
        float oldYaw = cameraProxy.getYRot();
        float oldPitch = cameraProxy.getXRot();
        double oldX = snap ? wantedX : cameraProxy.getX();
        double oldY = snap ? wantedY : cameraProxy.getY();
        double oldZ = snap ? wantedZ : cameraProxy.getZ();
        cameraProxy.setPos(wantedX, wantedY, wantedZ);
        // Old positions are the last tick's spot so the renderer interpolates smoothly; with snap
        // they equal the new spot and nothing is interpolated.
        cameraProxy.xo = oldX;
        cameraProxy.yo = oldY;
        cameraProxy.zo = oldZ;
        cameraProxy.xOld = oldX;
        cameraProxy.yOld = oldY;
        cameraProxy.zOld = oldZ;
        cameraProxy.setYRot(yaw);
        cameraProxy.setXRot(pitch);
        cameraProxy.yHeadRot = yaw;
        cameraProxy.yHeadRotO = snap ? yaw : oldYaw;
        cameraProxy.yBodyRot = yaw;
        cameraProxy.yBodyRotO = snap ? yaw : oldYaw;
        cameraProxy.yRotO = snap ? yaw : oldYaw;
        cameraProxy.xRotO = snap ? pitch : oldPitch;
    }

    /**
     * Drains inputs first so keys held during flight do not fire once control returns.
     */
    private static void stop() {
        Minecraft minecraft = Minecraft.getInstance();
        drainBlockedGameplayInputs(minecraft);
        if (minecraft.getCameraEntity() == cameraProxy) {
            // Falls back to the player when no previous camera entity was saved.
            minecraft.setCameraEntity(previousCameraEntity != null ? previousCameraEntity : minecraft.player);
        }
        if (previousCameraType != null) {
            minecraft.options.setCameraType(previousCameraType);
        }
        // Restores the captured slot and rotation only if a slot was captured at start.
        if (minecraft.player != null && frozenHotbarSlot >= 0) {
            minecraft.player.getInventory().selected = frozenHotbarSlot;
            resetPlayerView(minecraft);
        }
        restoreHudLayer(minecraft);
        if (engineSound != null) {
            engineSound.stopSound();
            engineSound = null;
        }
        activePlaneId = -1;
        previousCameraEntity = null;
        previousCameraType = null;
        cameraProxy = null;
        frozenHotbarSlot = -1;
        previousCameraYawOffset = 0.0F;
        cameraYawOffset = 0.0F;
        previousCameraPitchOffset = 0.0F;
        cameraPitchOffset = 0.0F;
        mouseIdleTicks = 0;
    }

    /**
     * Keeps first person, since the camera entity itself is the proxy behind the plane, and
     * discards queued perspective toggles. The mouse is regrabbed whenever the camera is moved
     * back to the proxy.
     */
    private static void forceFlightCamera(Minecraft minecraft) {
        if (minecraft.options.getCameraType() != CameraType.FIRST_PERSON) {
            minecraft.options.setCameraType(CameraType.FIRST_PERSON);
        }
        while (minecraft.options.keyTogglePerspective.consumeClick()) {
        }
        minecraft.options.keyTogglePerspective.setDown(false);
        if (cameraProxy != null && minecraft.getCameraEntity() != cameraProxy) {
            minecraft.setCameraEntity(cameraProxy);
            minecraft.mouseHandler.grabMouse();
        }
    }

    /**
     * Sets both current and previous rotations so the player does not interpolate between the
     * drifted and frozen angles.
     */
    private static void resetPlayerView(Minecraft minecraft) {
        if (minecraft.player == null) {
            return;
        }
        minecraft.player.setYRot(frozenPlayerYaw);
        minecraft.player.setXRot(frozenPlayerPitch);
        minecraft.player.yRotO = frozenPlayerYaw;
        minecraft.player.xRotO = frozenPlayerPitch;
        minecraft.player.yHeadRot = frozenPlayerYaw;
        minecraft.player.yHeadRotO = frozenPlayerYaw;
        minecraft.player.yBodyRot = frozenPlayerYaw;
        minecraft.player.yBodyRotO = frozenPlayerYaw;
    }

    private static void freezeHotbar(Minecraft minecraft) {
        if (minecraft.player != null && frozenHotbarSlot >= 0) {
            minecraft.player.getInventory().selected = frozenHotbarSlot;
        }
    }

    /**
     * Matches the same key set that drainBlockedGameplayInputs clears, plus every hotbar slot key.
     */
    private static boolean isBlockedGameplayKey(Minecraft minecraft, int key, int scanCode) {
        if (minecraft.options.keyDrop.matches(key, scanCode)
                || minecraft.options.keyPlayerList.matches(key, scanCode)
                || minecraft.options.keySwapOffhand.matches(key, scanCode)
                || minecraft.options.keyInventory.matches(key, scanCode)
                || minecraft.options.keyPickItem.matches(key, scanCode)
                || minecraft.options.keyAttack.matches(key, scanCode)
                || minecraft.options.keyUse.matches(key, scanCode)) {
            return true;
        }
        for (KeyMapping hotbarKey : minecraft.options.keyHotbarSlots) {
            if (hotbarKey.matches(key, scanCode)) {
                return true;
            }
        }
        return false;
    }

    private static void drainBlockedGameplayInputs(Minecraft minecraft) {
        drainKey(minecraft.options.keyAttack);
        drainKey(minecraft.options.keyUse);
        drainKey(minecraft.options.keyDrop);
        drainKey(minecraft.options.keyPlayerList);
        drainKey(minecraft.options.keySwapOffhand);
        drainKey(minecraft.options.keyInventory);
        drainKey(minecraft.options.keyPickItem);
        for (KeyMapping hotbarKey : minecraft.options.keyHotbarSlots) {
            drainKey(hotbarKey);
        }
    }

    /**
     * Consumes every queued click and clears the held state, so neither a pending press nor a held
     * key acts later.
     */
    private static void drainKey(KeyMapping keyMapping) {
        while (keyMapping.consumeClick()) {
        }
        keyMapping.setDown(false);
    }

    /**
     * Replaces the Gui's layer stack with one that draws the saved vanilla stack only when
     * inactive or a screen is open, then draws FlightHud on top. On a reflection failure it logs
     * and leaves the vanilla HUD with hudInstalled still false.
     */
    private static void installHudLayer(Minecraft minecraft) {
        if (hudInstalled) {
            return;
        }
        try {
            Field field = findGuiLayersField();
            savedLayers = (LayeredDraw) field.get(minecraft.gui);
            // Vanilla layers are hidden while flying unless a screen is open.
            field.set(minecraft.gui, new LayeredDraw()
                    .add(savedLayers, () -> !isActive() || Minecraft.getInstance().screen != null)
                    .add(FlightHud::render));
            hudInstalled = true;
        } catch (ReflectiveOperationException exception) {
            LOGGER.warn("Unable to install the independent MiG-29 flight HUD", exception);
        }
    }

    private static void restoreHudLayer(Minecraft minecraft) {
        if (!hudInstalled || savedLayers == null) {
            return;
        }
        try {
            findGuiLayersField().set(minecraft.gui, savedLayers);
        } catch (ReflectiveOperationException exception) {
            LOGGER.warn("Unable to restore vanilla HUD after MiG-29 flight", exception);
        } finally {
            hudInstalled = false;
            savedLayers = null;
        }
    }

    /**
     * Uses the first declared field on Gui whose type is exactly LayeredDraw and caches it; the
     * exception is caught by both callers as a ReflectiveOperationException.
     */
    private static Field findGuiLayersField() throws NoSuchFieldException {
        if (guiLayersField != null) {
            return guiLayersField;
        }
        for (Field field : Gui.class.getDeclaredFields()) {
            if (field.getType() == LayeredDraw.class) {
                field.setAccessible(true);
                guiLayersField = field;
                return field;
            }
        }
        throw new NoSuchFieldException("LayeredDraw field on Gui");
    }
}
