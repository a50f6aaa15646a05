/*
 * Lets the local player fly one of three drone entity kinds from the client. While control lasts,
 * it pins the player's body in place, points the camera at an invisible armor stand that follows
 * the drone, and swallows vanilla gameplay input. start() saves the previous camera, perspective
 * and hotbar slot, freezes the player and installs a HUD layer. onClientTick then reads mouse
 * movement as the drift of the player's rotation from its frozen values, drives the drone and
 * throttles control packets to the server. The input handlers turn clicks into bomb or detonation
 * packets, and stopLocal() restores the saved state and clears every static field, so only one
 * drone is controlled at a time.
 */
package com.bellaren.deathwithwings.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.bellaren.deathwithwings.DeathWithWingsMod;
import com.bellaren.deathwithwings.entity.FpvDroneEntity;
import com.bellaren.deathwithwings.entity.TolokaEntity;
import com.bellaren.deathwithwings.entity.VampireDroneEntity;
import com.bellaren.deathwithwings.network.ControlInputPacket;
import com.bellaren.deathwithwings.network.ModNetworking;
import com.bellaren.deathwithwings.sound.ModSounds;

import java.lang.reflect.Field;

import net.minecraft.ChatFormatting;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * Every handler and all state are static, and handlers subscribe on the client side only; the
 * private constructor means the class is never instantiated.
 */
@Mod.EventBusSubscriber(modid = "deathwithwings", value = Dist.CLIENT)
public final class ClientDroneController {
    private static final String KEY_CATEGORY = "key.categories.deathwithwings";
    /**
     * Client ticks that onClientTick waits for the drone entity to appear in the client level
     * before it treats control as lost and calls stopLocal(true).
     */
    private static final int DRONE_LOOKUP_GRACE_TICKS = 20;
    /**
     * Ticks after start() during which interaction clicks are drained and ignored, so a button
     * still held when control begins does not fire a bomb or a detonation.
     */
    private static final int STARTUP_INPUT_LOCK_TICKS = 6;
    /**
     * Unchanged ticks skipped between control packets: after a send the counter is 4, the next
     * four idle ticks count it down to 0, and the fifth tick sends again, so an idle drone still
     * gets a packet every 5 ticks.
     */
    private static final int CONTROL_PACKET_KEEPALIVE_TICKS = 4;
    /**
     * Degrees of yaw or pitch change below which a rotation counts as unchanged for packet
     * throttling.
     */
    private static final float CONTROL_PACKET_ROTATION_EPSILON = 0.05F;
    private static final KeyMapping STOP_CONTROL = new KeyMapping("key.deathwithwings.stop_control", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_O, KEY_CATEGORY);

    /**
     * -1 means no drone is controlled; isControlling() and every handler test for a non-negative
     * id.
     */
    private static int activeDroneId = -1;
    /**
     * cameraPitch is the smoothed pitch that is rendered and sent; targetCameraPitch is where
     * mouse input wants it, and syncViewFromMouse eases the first toward the second.
     */
    private static float cameraPitch = 20.0F;
    private static float targetCameraPitch = 20.0F;
    /**
     * controlYaw is the heading sent to the drone and the server; cameraYaw is the rendered yaw,
     * and the previous values feed per-frame interpolation in onCameraAngles.
     */
    private static float controlYaw = 0.0F;
    private static float cameraYaw = 0.0F;
    private static float previousCameraYaw = 0.0F;
    private static float previousCameraPitch = 20.0F;
    /**
     * Smoothed values that the HUD overlay reads through the public getters.
     */
    private static float hudYaw = 0.0F;
    private static float hudBodyPitch = 0.0F;
    private static float hudBodyRoll = 0.0F;
    /**
     * The player's rotation and position at start(); the rotation is rewritten every tick, so any
     * change seen the next tick is new mouse movement.
     */
    private static float frozenPlayerYaw = 0.0F;
    private static float frozenPlayerPitch = 0.0F;
    private static double frozenPlayerX = 0.0D;
    private static double frozenPlayerY = 0.0D;
    private static double frozenPlayerZ = 0.0D;
    private static boolean frozenPlayerPositionSet = false;
    /**
     * -1 stands for unknown health, which updateDamageFlash never treats as a drop.
     */
    private static float lastKnownHealth = -1.0F;
    private static String targetName = "";
    private static int damageFlashTicks = 0;
    private static int droneLookupGraceTicks = 0;
    private static int startupInputLockTicks = 0;
    private static int controlPacketKeepaliveTicks = 0;
    /**
     * Values in the last control packet, compared each tick to decide whether a new packet is due.
     */
    private static int lastSentForward;
    private static int lastSentStrafe;
    private static int lastSentVertical;
    private static float lastSentYaw;
    private static float lastSentPitch;
    /**
     * Camera state saved in start() and restored by stopLocal().
     */
    private static Entity previousCameraEntity = null;
    /**
     * The invisible armor stand used as the camera entity; it is built locally and never added to
     * the level.
     */
    private static ArmorStand cameraProxy = null;
    private static CameraType previousCameraType = null;
    /**
     * frozenHotbarSlot is forced back every tick; previousHotbarSlot is restored on stop. Both are
     * -1 when unset.
     */
    private static int frozenHotbarSlot = -1;
    private static int previousHotbarSlot = -1;
    /**
     * Cached reflective handle to Gui's layered draw field, plus the vanilla layers it held before
     * the swap.
     */
    private static Field guiLayersField = null;
    private static LayeredDraw savedLayers = null;
    private static boolean hudInstalled = false;
    private static boolean fpvControl = false;
    private static boolean tolokaControl = false;
    private static boolean tolokaDetonationHeld = false;
    private static int tolokaLookIdleTicks = 0;
    private static boolean blankBombSelected = false;
    private static boolean screenOpenedDuringControl = false;

    private ClientDroneController() {
    }

    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(STOP_CONTROL);
    }

    /**
     * Entered again with the same id, it keeps the saved camera and perspective, so the proxy is
     * never saved as the camera to restore. Switching to another drone first stops the old one
     * without a signal-lost message. Packet state is reset so the first tick always sends a
     * packet.
     */
    public static void start(int droneId, float initialPitch, double playerX, double playerY, double playerZ) {
        Minecraft minecraft = Minecraft.getInstance();
        boolean alreadyControllingThisDrone = activeDroneId == droneId;
        if (activeDroneId >= 0 && !alreadyControllingThisDrone) {
            stopLocal(false);
        }

        activeDroneId = droneId;
        targetName = "";
        droneLookupGraceTicks = DRONE_LOOKUP_GRACE_TICKS;
        startupInputLockTicks = STARTUP_INPUT_LOCK_TICKS;
        resetControlPacketState();
        Entity initialEntity = getActiveEntity();
        fpvControl = initialEntity instanceof FpvDroneEntity;
        tolokaControl = initialEntity instanceof TolokaEntity;
        tolokaDetonationHeld = false;
        tolokaLookIdleTicks = 0;
        blankBombSelected = false;
        screenOpenedDuringControl = false;
        // Pitch range depends on the drone kind, which is known only if the entity is already in
        // the client level; otherwise alignCameraToDrone corrects it later.
        cameraPitch = clampCameraPitch(initialPitch, fpvControl || tolokaControl);
        targetCameraPitch = cameraPitch;
        previousCameraPitch = cameraPitch;
        if (!alreadyControllingThisDrone) {
            previousCameraEntity = minecraft.getCameraEntity();
            previousCameraType = minecraft.options.getCameraType();
        }
        drainInteractionInputs(minecraft);

        Entity drone = getActiveEntity();
        // When the drone has not reached the client yet, the player's yaw is used until
        // alignCameraToDrone snaps to the drone on the tick it appears.
        controlYaw = drone != null ? drone.getYRot() : (minecraft.player != null ? minecraft.player.getYRot() : 0.0F);
        cameraYaw = controlYaw;
        previousCameraYaw = cameraYaw;
        hudYaw = controlYaw;
        hudBodyPitch = getBodyPitch(drone);
        hudBodyRoll = getBodyRoll(drone);

        if (minecraft.player != null) {
            previousHotbarSlot = minecraft.player.getInventory().selected;
            frozenHotbarSlot = previousHotbarSlot;

            // The position comes from the caller, not from the player, and the player is pinned
            // there until stop.
            frozenPlayerX = playerX;
            frozenPlayerY = playerY;
            frozenPlayerZ = playerZ;
            frozenPlayerPositionSet = true;
            // Motion and pose are settled before the rotation is captured, because the captured
            // yaw and pitch become the baseline for mouse deltas.
            stabilizeLocalPlayer(minecraft);
            frozenPlayerYaw = minecraft.player.getYRot();
            frozenPlayerPitch = minecraft.player.getXRot();
            resetPlayerView(minecraft);
        }

        // Gives -1 when the drone is absent, so the first health reading starts no damage flash.
        lastKnownHealth = getDroneHealth(drone);
        damageFlashTicks = 0;
        installHudLayer(minecraft);
        if (drone != null) {
            // Snaps the proxy so the first frame shows no sweep from its spawn point; with no
            // drone, the tick builds the proxy and forceDroneCamera does nothing until then.
            ensureCameraProxy(minecraft, drone, true);
        }
        forceDroneCamera(minecraft);
    }

    public static void stop(int droneId) {
        stop(droneId, false);
    }

    /**
     * A negative id acts as a wildcard and stops whatever drone is active; destroyed only chooses
     * whether the signal-lost message appears.
     */
    public static void stop(int droneId, boolean destroyed) {
        if (activeDroneId == droneId || droneId < 0) {
            stopLocal(destroyed);
        }
    }

    public static boolean isControlling() {
        return activeDroneId >= 0;
    }

    /**
     * The controlled model is hidden so it does not block the camera inside it, except for the
     * Toloka entity, which stays visible.
     */
    public static boolean shouldHideControlledModel(Entity entity) {
        return isControlling() && entity != null && entity.getId() == activeDroneId && !(entity instanceof TolokaEntity);
    }

    public static float getHudYaw() {
        return hudYaw;
    }

    public static float getHudBodyPitch() {
        return hudBodyPitch;
    }

    public static float getHudBodyRoll() {
        return hudBodyRoll;
    }

    public static float getControlYaw() {
        return controlYaw;
    }

    public static float getCameraPitch() {
        return cameraPitch;
    }

    /**
     * Fades linearly over the 10-tick flash: 10 ticks gives 1.0, 5 gives 0.5, 1 gives 0.1 and 0
     * gives 0.
     */
    public static float getDamageFlashAlpha() {
        return damageFlashTicks <= 0 ? 0.0F : damageFlashTicks / 10.0F;
    }

    public static String getTargetName() {
        return targetName;
    }

    public static boolean isBlankBombSelected() {
        return blankBombSelected;
    }

    public static void setTargetName(int droneId, String name) {
        if (activeDroneId == droneId) {
            targetName = name;
        }
    }

    /**
     * Ignored for any drone but the active one; it restarts the full 10-tick flash and plays the
     * damage sound at the given point, with pitch used as the sound pitch.
     */
    public static void handleDamageFeedback(int droneId, double x, double y, double z, float pitch) {
        if (activeDroneId != droneId) {
            return;
        }

        damageFlashTicks = 10;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null) {
            minecraft.level.playLocalSound(x, y, z, ModSounds.DRONE_DAMAGE.get(), SoundSource.NEUTRAL, 0.78F, pitch, false);
        }
    }

    public static VampireDroneEntity getActiveDrone() {
        Entity entity = getActiveEntity();
        return entity instanceof VampireDroneEntity drone ? drone : null;
    }

    public static FpvDroneEntity getActiveFpv() {
        Entity entity = getActiveEntity();
        return entity instanceof FpvDroneEntity fpv ? fpv : null;
    }

    public static TolokaEntity getActiveToloka() {
        Entity entity = getActiveEntity();
        return entity instanceof TolokaEntity toloka ? toloka : null;
    }

    /**
     * Gives null when not controlling, when there is no level, or when the id resolves to any
     * entity other than the three drone kinds, so callers see a missing drone and an unexpected
     * one alike.
     */
    public static Entity getActiveEntity() {
        Minecraft minecraft = Minecraft.getInstance();
        if (!isControlling() || minecraft.level == null) {
            return null;
        }

        Entity entity = minecraft.level.getEntity(activeDroneId);
        if (entity instanceof VampireDroneEntity || entity instanceof FpvDroneEntity || entity instanceof TolokaEntity) {
            return entity;
        }
        return null;
    }

    /**
     * Returns how far the Toloka model must be shifted to sit under the camera at this frame. Both
     * the drone's and the proxy's positions are interpolated, and the camera mount height is
     * subtracted from the proxy's eye so the result is in base coordinates. For example, a proxy
     * eye at Y 71.5 with a mount height of 1.5 anchors the base at 70.0; a drone interpolated to
     * 69.8 gets a Y offset of 0.2. It is zero whenever the proxy is missing or any level does not
     * match.
     */
    public static Vec3 getControlledTolokaRenderOffset(TolokaEntity toloka, float partialTick) {
        if (toloka == null || toloka.getId() != activeDroneId || cameraProxy == null || minecraftLevelMismatch(toloka)) {
            return Vec3.ZERO;
        }

        double droneX = Mth.lerp(partialTick, toloka.xOld, toloka.getX());
        double droneY = Mth.lerp(partialTick, toloka.yOld, toloka.getY());
        double droneZ = Mth.lerp(partialTick, toloka.zOld, toloka.getZ());
        double proxyX = Mth.lerp(partialTick, cameraProxy.xOld, cameraProxy.getX());
        double proxyY = Mth.lerp(partialTick, cameraProxy.yOld, cameraProxy.getY());
        double proxyZ = Mth.lerp(partialTick, cameraProxy.zOld, cameraProxy.getZ());

        double anchoredBaseY = proxyY + cameraProxy.getEyeHeight() - TolokaEntity.CAMERA_HEIGHT_FROM_BASE;
        return new Vec3(proxyX - droneX, anchoredBaseY - droneY, proxyZ - droneZ);
    }

    /**
     * Also true when the proxy belongs to an old level, for example after a dimension change and
     * before ensureCameraProxy rebuilds it.
     */
    private static boolean minecraftLevelMismatch(Entity entity) {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.level == null || entity.level() != minecraft.level || cameraProxy.level() != minecraft.level;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent.Post event) {
        if (!isControlling()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // Losing the level or player, or the player dying, ends control quietly, without the
        // signal-lost message.
        if (minecraft.level == null || minecraft.player == null) {
            stopLocal(false);
            return;
        }
        if (!minecraft.player.isAlive() || minecraft.player.isDeadOrDying()) {
            stopLocal(false);
            return;
        }

        // Runs even while a screen is open, so the player body cannot drift while a menu is shown.
        freezeLocalPlayerTransform(minecraft);

        // While a screen is open no input is read and no packet is sent; only the proxy and camera
        // are kept in place, and the flag makes the first tick after closing drop any buffered
        // clicks.
        if (minecraft.screen != null) {
            screenOpenedDuringControl = true;
            Entity pausedEntity = getActiveEntity();
            if (pausedEntity != null) {
                ensureCameraProxy(minecraft, pausedEntity, false);
                forceDroneCamera(minecraft);
            }
            return;
        }

        if (screenOpenedDuringControl) {
            drainInteractionInputs(minecraft);
            screenOpenedDuringControl = false;
        }

        forceDroneCamera(minecraft);
        drainBlockedGameplayInputs(minecraft);
        freezeHotbarSelection(minecraft);

        // During the startup lock, clicks are drained every tick until the counter reaches 0.
        if (startupInputLockTicks > 0) {
            drainInteractionInputs(minecraft);
            startupInputLockTicks--;
        }

        Entity controlledEntity = getActiveEntity();
        if (controlledEntity == null) {
            // A missing drone spends one grace tick at a time; once grace runs out it counts as
            // destroyed and the signal-lost message is shown. Grace is zeroed as soon as the drone
            // is found, so a drone that vanishes later ends control on the next tick.
            if (droneLookupGraceTicks > 0) {
                droneLookupGraceTicks--;
                resetPlayerView(minecraft);
                return;
            }
            stopLocal(true);
            return;
        }
        // A water-disabled Vampire drone ends control without the signal-lost message.
        if (controlledEntity instanceof VampireDroneEntity vampire && vampire.isWaterDisabled()) {
            stopLocal(false);
            return;
        }

        fpvControl = controlledEntity instanceof FpvDroneEntity;
        tolokaControl = controlledEntity instanceof TolokaEntity;

        // Grace is still positive on the first tick that finds the drone (start() sets it to 20),
        // so this snap runs exactly once per control session, even when the drone was present from
        // the start.
        if (droneLookupGraceTicks > 0) {
            alignCameraToDrone(controlledEntity);
        }
        droneLookupGraceTicks = 0;
        ensureCameraProxy(minecraft, controlledEntity, false);
        forceDroneCamera(minecraft);
        syncViewFromMouse(minecraft, controlledEntity);
        updateDamageFlash(controlledEntity);

        int forward;
        int strafe;
        int vertical;

        // Vampire drones take three axes in -1..1, and the stop key only asks the server to stop
        // while the drone is parked on the ground.
        if (controlledEntity instanceof VampireDroneEntity drone) {
            if (STOP_CONTROL.consumeClick()) {
                requestStopIfParked(drone);
            }

            forward = boolToAxis(minecraft.options.keyUp.isDown(), minecraft.options.keyDown.isDown());
            strafe = boolToAxis(minecraft.options.keyRight.isDown(), minecraft.options.keyLeft.isDown());
            vertical = boolToAxis(minecraft.options.keyJump.isDown(), minecraft.options.keyShift.isDown());

            applyVampireClientControl(minecraft, drone, forward, strafe, vertical);
            updateHudSmoothing(drone, forward, strafe, vertical);
        } else if (controlledEntity instanceof FpvDroneEntity fpv) {
            // FPV drones take only forward throttle; strafe and vertical are always sent as 0, and
            // the drone is steered by camera yaw and pitch instead.
            forward = minecraft.options.keyUp.isDown() ? 1 : 0;
            strafe = 0;
            vertical = 0;

            updateFpvHudSmoothing(fpv);
            fpv.applyClientControl(controlYaw, cameraPitch, forward > 0);
        } else if (controlledEntity instanceof TolokaEntity toloka) {
            // For the Toloka entity, the stop key sends a request with no parked check.
            if (STOP_CONTROL.consumeClick()) {
                ModNetworking.sendStopRequest(activeDroneId);
            }

            forward = boolToAxis(minecraft.options.keyUp.isDown(), minecraft.options.keyDown.isDown());
            strafe = boolToAxis(minecraft.options.keyRight.isDown(), minecraft.options.keyLeft.isDown());
            vertical = boolToAxis(minecraft.options.keyJump.isDown(), minecraft.options.keyShift.isDown());

            toloka.applyClientControlInput(forward, strafe, vertical, cameraPitch);
            updateTolokaHudSmoothing(toloka);
        } else {
            return;
        }

        // Camera yaw advances after the drone took this tick's input, the player rotation is reset
        // so the next tick measures fresh mouse movement, and the packet goes last so it carries
        // the final yaw and pitch.
        advanceCameraYaw(controlledEntity);
        resetPlayerView(minecraft);
        sendControlInputIfNeeded(forward, strafe, vertical);
    }

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (!isControlling()) {
            return;
        }

        if (event.getEntity() != Minecraft.getInstance().player) {
            return;
        }

        event.getInput().leftImpulse = 0.0F;
        event.getInput().forwardImpulse = 0.0F;
        event.getInput().up = false;
        event.getInput().down = false;
        event.getInput().left = false;
        event.getInput().right = false;
        event.getInput().jumping = false;
        event.getInput().shiftKeyDown = false;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        if (!isControlling()) {
            return;
        }
        if (Minecraft.getInstance().screen != null) {
            return;
        }
        event.setCanceled(true);
        freezeHotbarSelection(Minecraft.getInstance());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        if (!isControlling()) {
            return;
        }
        if (Minecraft.getInstance().screen != null) {
            if (tolokaDetonationHeld && event.getButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT && event.getAction() == GLFW.GLFW_RELEASE) {
                tolokaDetonationHeld = false;
                ModNetworking.sendTolokaDetonation(activeDroneId, false);
            }
            return;
        }
        event.setCanceled(true);
        freezeHotbarSelection(Minecraft.getInstance());

        TolokaEntity toloka = getActiveToloka();
        if (toloka != null && startupInputLockTicks <= 0) {
            if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                if (event.getAction() == GLFW.GLFW_PRESS && !tolokaDetonationHeld) {
                    tolokaDetonationHeld = true;
                    ModNetworking.sendTolokaDetonation(activeDroneId, true);
                } else if (event.getAction() == GLFW.GLFW_RELEASE && tolokaDetonationHeld) {
                    tolokaDetonationHeld = false;
                    ModNetworking.sendTolokaDetonation(activeDroneId, false);
                }
            }
            return;
        }

        if (startupInputLockTicks <= 0 && event.getButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT && event.getAction() == GLFW.GLFW_PRESS) {
            if (getActiveDrone() != null) {
                ModNetworking.sendDropBomb(activeDroneId, blankBombSelected);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onKeyInput(InputEvent.Key event) {
        if (!isControlling()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen != null) {
            return;
        }

        if (event.getKey() == GLFW.GLFW_KEY_ESCAPE) {
            return;
        }

        if (minecraft.options.keyTogglePerspective.matches(event.getKey(), event.getScanCode())) {
            cancelIfPossible(event);
            forceDroneCamera(minecraft);
            return;
        }

        if (event.getAction() == GLFW.GLFW_PRESS && event.getKey() == GLFW.GLFW_KEY_TAB && getActiveDrone() != null) {
            cancelIfPossible(event);
            blankBombSelected = !blankBombSelected;
            if (minecraft.player != null) {
                minecraft.player.displayClientMessage(Component.translatable(blankBombSelected
                        ? "message.deathwithwings.selected_blank_bomb"
                        : "message.deathwithwings.selected_bomb"), true);
            }
            drainBlockedGameplayInputs(minecraft);
            return;
        }

        if (event.getAction() == GLFW.GLFW_PRESS && STOP_CONTROL.matches(event.getKey(), event.getScanCode())) {
            cancelIfPossible(event);
            VampireDroneEntity drone = getActiveDrone();
            if (drone != null) {
                requestStopIfParked(drone);
            } else if (getActiveToloka() != null) {
                ModNetworking.sendStopRequest(activeDroneId);
            }
            // Drains the stop key so the click is not handled a second time by consumeClick in
            // onClientTick.
            drainStopInput();
            return;
        }

        if (isBlockedGameplayKey(minecraft, event.getKey(), event.getScanCode())) {
            cancelIfPossible(event);
            drainBlockedGameplayInputs(minecraft);
        }
    }

    @SubscribeEvent
    public static void onMouseAction(InputEvent.InteractionKeyMappingTriggered event) {
        if (!isControlling()) {
            return;
        }
        if (Minecraft.getInstance().screen != null) {
            return;
        }

        if (startupInputLockTicks > 0) {
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }

        if (event.isAttack()) {
            event.setCanceled(true);
            event.setSwingHand(false);
            if (getActiveDrone() != null) {
                ModNetworking.sendDropBomb(activeDroneId, blankBombSelected);
            }
        } else if (event.isUseItem() || event.isPickBlock()) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderHand(RenderHandEvent event) {
        if (isControlling()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.getInstance();
        Entity drone = getActiveEntity();
        if (drone == null || minecraft.screen != null || minecraft.getCameraEntity() != cameraProxy) {
            return;
        }

        forceDroneCamera(minecraft);

        float partialTick = (float) event.getPartialTick();
        float renderYaw = drone instanceof FpvDroneEntity fpv
                ? fpv.getClientViewYaw(partialTick)
                : Mth.rotLerp(partialTick, previousCameraYaw, cameraYaw);
        float renderPitch = drone instanceof FpvDroneEntity fpv
                ? fpv.getClientViewPitch(partialTick)
                : Mth.lerp(partialTick, previousCameraPitch, cameraPitch);
        event.setYaw(renderYaw);
        event.setPitch(renderPitch);
        event.setRoll(0.0F);
    }

    /**
     * Gives 1 for positive only, -1 for negative only, and 0 when both keys or neither are down.
     */
    private static int boolToAxis(boolean positive, boolean negative) {
        return (positive ? 1 : 0) - (negative ? 1 : 0);
    }

    /**
     * The wide range of -85 to 85 is used for FPV drones and, through the callers, for the Toloka
     * entity; Vampire drones get 0 to 90, from level down to straight down.
     */
    private static float clampCameraPitch(float pitch, boolean fpv) {
        return fpv ? Mth.clamp(pitch, -85.0F, 85.0F) : Mth.clamp(pitch, 0.0F, 90.0F);
    }

    /**
     * The mouse moves the player's rotation; the change since the frozen values is this tick's
     * look input, with yaw wrapped so crossing ±180 stays small. The Toloka entity looks freely,
     * and after 10 idle ticks it eases back 22 percent of the way to its body yaw and 20 percent
     * of the way to level pitch each tick (target 30 becomes 24, then 19.2).
     */
    private static void syncViewFromMouse(Minecraft minecraft, Entity drone) {
        if (minecraft.player != null) {
            float yawDelta = Mth.wrapDegrees(minecraft.player.getYRot() - frozenPlayerYaw);
            float pitchDelta = minecraft.player.getXRot() - frozenPlayerPitch;

            if (drone instanceof TolokaEntity toloka) {
                previousCameraYaw = cameraYaw;
                if (Math.abs(yawDelta) > 0.001F || Math.abs(pitchDelta) > 0.001F) {
                    cameraYaw = Mth.wrapDegrees(cameraYaw + yawDelta);
                    targetCameraPitch = clampCameraPitch(targetCameraPitch + pitchDelta, true);
                    tolokaLookIdleTicks = 0;
                } else {
                    tolokaLookIdleTicks++;
                    if (tolokaLookIdleTicks > 10) {
                        cameraYaw = Mth.rotLerp(0.22F, cameraYaw, toloka.getYRot());
                        targetCameraPitch = Mth.lerp(0.20F, targetCameraPitch, 0.0F);
                    }
                }
                // For the Toloka entity the heading sent always equals the free-look yaw.
                controlYaw = cameraYaw;
                previousCameraPitch = cameraPitch;
                // Eases 62 percent toward the target each tick: 20 toward 30 gives 26.2, then
                // 29.3. Within 0.035 it snaps, so the value settles instead of creeping forever.
                cameraPitch = Mth.lerp(0.62F, cameraPitch, targetCameraPitch);
                if (Math.abs(cameraPitch - targetCameraPitch) < 0.035F) {
                    cameraPitch = targetCameraPitch;
                }
                resetPlayerView(minecraft);
                return;
            }

            // A parked Vampire drone ignores mouse yaw, while pitch still changes.
            boolean canTurn = !(drone instanceof VampireDroneEntity vampire) || !vampire.isParkedOnGround();
            if (canTurn && Math.abs(yawDelta) > 0.001F) {
                controlYaw = Mth.wrapDegrees(controlYaw + yawDelta);
            }

            if (Math.abs(pitchDelta) > 0.001F) {
                targetCameraPitch = clampCameraPitch(targetCameraPitch + pitchDelta, drone instanceof FpvDroneEntity);
            }
        }

        // With no player the deltas are skipped, but pitch still eases toward the target. FPV
        // drones respond faster, at 0.90 against 0.62: from 0 toward 40, FPV reaches 36 in one
        // tick, others 24.8.
        previousCameraPitch = cameraPitch;
        float pitchInputResponse = drone instanceof FpvDroneEntity ? 0.90F : 0.62F;
        cameraPitch = Mth.lerp(pitchInputResponse, cameraPitch, targetCameraPitch);
        if (Math.abs(cameraPitch - targetCameraPitch) < 0.035F) {
            cameraPitch = targetCameraPitch;
        }
        resetPlayerView(minecraft);
    }

    /**
     * The Toloka entity's yaw was already set in syncViewFromMouse. FPV drones report their own
     * view yaw. A parked Vampire drone keeps its body yaw and overwrites controlYaw, discarding
     * mouse yaw; otherwise the camera takes controlYaw. For Vampire drones the yaw is also written
     * onto the entity, with yRotO set for smooth rendering.
     */
    private static void advanceCameraYaw(Entity drone) {
        if (drone instanceof TolokaEntity) {
            return;
        }

        if (drone instanceof FpvDroneEntity fpv) {
            previousCameraYaw = cameraYaw;
            cameraYaw = fpv.getClientViewYaw(1.0F);
            return;
        }

        previousCameraYaw = cameraYaw;
        if (drone instanceof VampireDroneEntity vampire && vampire.isParkedOnGround()) {
            cameraYaw = vampire.getYRot();
            controlYaw = cameraYaw;
        } else {
            cameraYaw = controlYaw;
        }
        drone.yRotO = previousCameraYaw;
        drone.setYRot(cameraYaw);
    }

    private static float getRenderCameraYaw(float partialTick) {
        return cameraYaw;
    }

    /**
     * Called many times per tick as a guard: it forces first person, swallows every queued
     * perspective toggle and points the camera at the proxy when something else is the camera. The
     * mouse is grabbed again only when no screen is open.
     */
    private static void forceDroneCamera(Minecraft minecraft) {
        if (minecraft.options.getCameraType() != CameraType.FIRST_PERSON) {
            minecraft.options.setCameraType(CameraType.FIRST_PERSON);
        }
        while (minecraft.options.keyTogglePerspective.consumeClick()) {
        }
        minecraft.options.keyTogglePerspective.setDown(false);
        if (cameraProxy != null && minecraft.getCameraEntity() != cameraProxy) {
            minecraft.setCameraEntity(cameraProxy);
            if (minecraft.screen == null) {
                minecraft.mouseHandler.grabMouse();
            }
        }
    }

    /**
     * Clears the stop key, queued and held use or attack clicks, and the blocked gameplay keys,
     * then restores the frozen hotbar slot.
     */
    private static void drainInteractionInputs(Minecraft minecraft) {
        drainStopInput();
        while (minecraft.options.keyUse.consumeClick()) {
        }
        while (minecraft.options.keyAttack.consumeClick()) {
        }
        minecraft.options.keyUse.setDown(false);
        minecraft.options.keyAttack.setDown(false);
        drainBlockedGameplayInputs(minecraft);
        freezeHotbarSelection(minecraft);
    }

    private static void drainStopInput() {
        while (STOP_CONTROL.consumeClick()) {
        }
        STOP_CONTROL.setDown(false);
    }

    /**
     * Attack and use count as blocked here, but drainBlockedGameplayInputs leaves them;
     * drainInteractionInputs clears those.
     */
    private static boolean isBlockedGameplayKey(Minecraft minecraft, int key, int scanCode) {
        if (minecraft.options.keyDrop.matches(key, scanCode)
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
        drainKey(minecraft.options.keyDrop);
        drainKey(minecraft.options.keySwapOffhand);
        drainKey(minecraft.options.keyInventory);
        drainKey(minecraft.options.keyPickItem);
        for (KeyMapping hotbarKey : minecraft.options.keyHotbarSlots) {
            drainKey(hotbarKey);
        }
    }

    /**
     * Consumes every queued click, then clears the held state, so neither a later consumeClick nor
     * isDown sees the press.
     */
    private static void drainKey(KeyMapping keyMapping) {
        while (keyMapping.consumeClick()) {
        }
        keyMapping.setDown(false);
    }

    private static void cancelIfPossible(InputEvent event) {
        if (event.isCancelable()) {
            event.setCanceled(true);
        }
    }

    /**
     * Used once, on the first tick the drone is found. FPV drones and the Toloka entity take the
     * drone's camera pitch, while a Vampire drone keeps the pitch given to start(). Yaw, HUD
     * values and health are all rebased on the drone so smoothing starts from its real state.
     */
    private static void alignCameraToDrone(Entity drone) {
        if (drone instanceof FpvDroneEntity fpv) {
            fpvControl = true;
            cameraPitch = fpv.getCameraPitch();
            targetCameraPitch = cameraPitch;
        }
        tolokaControl = drone instanceof TolokaEntity;
        if (drone instanceof TolokaEntity toloka) {
            cameraPitch = toloka.getCameraPitch();
            targetCameraPitch = cameraPitch;
            tolokaLookIdleTicks = 0;
        }
        controlYaw = drone.getYRot();
        cameraYaw = controlYaw;
        previousCameraYaw = controlYaw;
        previousCameraPitch = cameraPitch;
        hudYaw = controlYaw;
        hudBodyPitch = getBodyPitch(drone);
        hudBodyRoll = getBodyRoll(drone);
        lastKnownHealth = getDroneHealth(drone);
    }

    /**
     * Writes current, previous, head and body rotations alike, so the player never turns on screen
     * and the next mouse delta is measured from the frozen values.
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

    /**
     * Does nothing until start() sets the frozen position. Previous-position fields get the same
     * values, so rendering does not interpolate any movement. Walk animation, sprint, sneak, swim,
     * elytra flight and non-standing poses are cleared, and dimensions are refreshed after a pose
     * change.
     */
    private static void freezeLocalPlayerTransform(Minecraft minecraft) {
        if (minecraft.player == null || !frozenPlayerPositionSet) {
            return;
        }

        minecraft.player.setPos(frozenPlayerX, frozenPlayerY, frozenPlayerZ);
        minecraft.player.xo = frozenPlayerX;
        minecraft.player.yo = frozenPlayerY;
        minecraft.player.zo = frozenPlayerZ;
        minecraft.player.xOld = frozenPlayerX;
        minecraft.player.yOld = frozenPlayerY;
        minecraft.player.zOld = frozenPlayerZ;
        minecraft.player.setDeltaMovement(Vec3.ZERO);
        minecraft.player.walkDist = 0.0F;
        minecraft.player.walkDistO = 0.0F;
        minecraft.player.walkAnimation.setSpeed(0.0F);
        minecraft.player.walkAnimation.update(0.0F, 1.0F);
        if (minecraft.player.isSprinting()) {
            minecraft.player.setSprinting(false);
        }
        if (minecraft.player.isShiftKeyDown()) {
            minecraft.player.setShiftKeyDown(false);
        }
        if (minecraft.player.isSwimming()) {
            minecraft.player.setSwimming(false);
        }
        if (minecraft.player.isFallFlying()) {
            minecraft.player.stopFallFlying();
        }
        if (minecraft.player.getPose() != Pose.STANDING) {
            minecraft.player.setPose(Pose.STANDING);
            minecraft.player.refreshDimensions();
        }
    }

    /**
     * Used once in start(); beyond the per-tick freeze it also stops item use and clears the
     * player's current input, so a key held at start does not carry over.
     */
    private static void stabilizeLocalPlayer(Minecraft minecraft) {
        if (minecraft.player == null) {
            return;
        }

        minecraft.player.setDeltaMovement(Vec3.ZERO);
        if (minecraft.player.isSprinting()) {
            minecraft.player.setSprinting(false);
        }
        if (minecraft.player.isShiftKeyDown()) {
            minecraft.player.setShiftKeyDown(false);
        }
        if (minecraft.player.isSwimming()) {
            minecraft.player.setSwimming(false);
        }
        if (minecraft.player.isFallFlying()) {
            minecraft.player.stopFallFlying();
        }
        minecraft.player.stopUsingItem();
        freezeLocalPlayerTransform(minecraft);

        if (minecraft.player.input != null) {
            minecraft.player.input.leftImpulse = 0.0F;
            minecraft.player.input.forwardImpulse = 0.0F;
            minecraft.player.input.up = false;
            minecraft.player.input.down = false;
            minecraft.player.input.left = false;
            minecraft.player.input.right = false;
            minecraft.player.input.jumping = false;
            minecraft.player.input.shiftKeyDown = false;
        }
    }

    /**
     * Does nothing while no slot is frozen (-1), so it cannot touch the inventory outside control.
     */
    private static void freezeHotbarSelection(Minecraft minecraft) {
        if (minecraft.player == null || frozenHotbarSlot < 0) {
            return;
        }
        minecraft.player.getInventory().selected = frozenHotbarSlot;
    }

    /**
     * Any drop in health restarts the 10-tick flash; otherwise the flash counts down by one.
     * Health rises start nothing, and no flash fires while the last health is -1.
     */
    private static void updateDamageFlash(Entity drone) {
        float health = getDroneHealth(drone);
        if (lastKnownHealth >= 0.0F && health < lastKnownHealth) {
            damageFlashTicks = 10;
        } else if (damageFlashTicks > 0) {
            damageFlashTicks--;
        }
        lastKnownHealth = health;
    }

    /**
     * A parked drone ignores forward and strafe, and counts only upward vertical. Forward tilts
     * the HUD nose down 14 degrees and climbing adds 4 more, so forward plus up wants -18; strafe
     * wants 16 degrees of roll. Each tick moves 42 percent of the way (0 toward -18 gives -7.56).
     * If the smoothed value strays more than 28 degrees of pitch or 30 of roll from the drone's
     * real body angles, it snaps to them.
     */
    private static void updateHudSmoothing(VampireDroneEntity drone, int forward, int strafe, int vertical) {
        boolean parked = drone.isParkedOnGround();
        int effectiveForward = parked ? 0 : forward;
        int effectiveStrafe = parked ? 0 : strafe;
        int effectiveVertical = parked ? Math.max(vertical, 0) : vertical;
        float wantedPitch = Mth.clamp((-effectiveForward * 14.0F) - (effectiveVertical * 4.0F), -20.0F, 20.0F);
        float wantedRoll = Mth.clamp(effectiveStrafe * 16.0F, -22.0F, 22.0F);
        hudYaw = Mth.rotLerp(0.62F, hudYaw, cameraYaw);
        hudBodyPitch = Mth.lerp(0.42F, hudBodyPitch, wantedPitch);
        hudBodyRoll = Mth.lerp(0.42F, hudBodyRoll, wantedRoll);

        if (Math.abs(hudBodyPitch - drone.getBodyPitch()) > 28.0F) {
            hudBodyPitch = drone.getBodyPitch();
        }
        if (Math.abs(hudBodyRoll - drone.getBodyRoll()) > 30.0F) {
            hudBodyRoll = drone.getBodyRoll();
        }
    }

    /**
     * FPV HUD pitch follows the view pitch rather than the body pitch, and yaw eases faster than
     * for Vampire drones.
     */
    private static void updateFpvHudSmoothing(FpvDroneEntity fpv) {
        hudYaw = Mth.rotLerp(0.72F, hudYaw, cameraYaw);
        hudBodyPitch = Mth.lerp(0.52F, hudBodyPitch, fpv.getClientViewPitch(1.0F));
        hudBodyRoll = Mth.lerp(0.52F, hudBodyRoll, fpv.getBodyRoll());
    }

    private static void updateTolokaHudSmoothing(TolokaEntity toloka) {
        hudYaw = Mth.rotLerp(0.72F, hudYaw, cameraYaw);
        hudBodyPitch = Mth.lerp(0.45F, hudBodyPitch, toloka.getBodyPitch());
        hudBodyRoll = Mth.lerp(0.45F, hudBodyRoll, toloka.getBodyRoll());
    }

    /**
     * A Vampire drone can be released only while parked on the ground; otherwise the stop key does
     * nothing.
     */
    private static void requestStopIfParked(VampireDroneEntity drone) {
        if (drone.isParkedOnGround()) {
            ModNetworking.sendStopRequest(activeDroneId);
        }
    }

    /**
     * The armor stand is built only when missing or in an old level, and a new one is always
     * snapped so it does not sweep in from its spawn point.
     */
    private static void ensureCameraProxy(Minecraft minecraft, Entity drone, boolean snap) {
        if (minecraft.level == null) {
            return;
        }

        if (cameraProxy == null || cameraProxy.level() != minecraft.level) {
            cameraProxy = new ArmorStand(minecraft.level, drone.getX(), drone.getY(), drone.getZ());
            cameraProxy.setInvisible(true);
            cameraProxy.setNoGravity(true);
            snap = true;
        }

        updateCameraProxy(drone, snap);
    }

    /**
     * Places the proxy so its eye sits at the drone's camera mount. Without snap, the old proxy
     * position and rotation become the previous values, so rendering interpolates from where the
     * camera was; with snap, previous equals current and the camera jumps.
     */
    private static void updateCameraProxy(Entity drone, boolean snap) {
        if (cameraProxy == null) {
            return;
        }

        double wantedX = drone.getX();
        double wantedY = getCameraMountY(drone) - cameraProxy.getEyeHeight();
        double wantedZ = drone.getZ();
        double oldX = snap ? wantedX : cameraProxy.getX();
        double oldY = snap ? wantedY : cameraProxy.getY();
        double oldZ = snap ? wantedZ : cameraProxy.getZ();
        float oldYaw = snap ? cameraYaw : cameraProxy.getYRot();
        float oldPitch = snap ? cameraPitch : cameraProxy.getXRot();

        cameraProxy.setPos(wantedX, wantedY, wantedZ);
        cameraProxy.xo = oldX;
        cameraProxy.yo = oldY;
        cameraProxy.zo = oldZ;
        cameraProxy.xOld = oldX;
        cameraProxy.yOld = oldY;
        cameraProxy.zOld = oldZ;
        cameraProxy.setYRot(cameraYaw);
        cameraProxy.setXRot(cameraPitch);
        cameraProxy.yHeadRot = cameraYaw;
        cameraProxy.yHeadRotO = oldYaw;
        cameraProxy.yBodyRot = cameraYaw;
        cameraProxy.yBodyRotO = oldYaw;
        cameraProxy.yRotO = oldYaw;
        cameraProxy.xRotO = oldPitch;
    }

    /**
     * The Toloka entity mounts the camera at a fixed height above its base; other drones use their
     * eye height.
     */
    private static double getCameraMountY(Entity drone) {
        if (drone instanceof TolokaEntity) {
            return drone.getY() + TolokaEntity.CAMERA_HEIGHT_FROM_BASE;
        }
        return drone.getEyeY();
    }

    private static void applyVampireClientControl(Minecraft minecraft, VampireDroneEntity drone, int forward, int strafe, int vertical) {
        // Vampire drones get controlYaw, not cameraYaw, so they steer by the heading sent to the
        // server.
        drone.applyClientControlInput(forward, strafe, vertical, controlYaw, cameraPitch);
    }

    /**
     * The yaw difference is wrapped, so 359.98 against 0.02 counts as 0.04 and is unchanged.
     * Comparisons with NaN are always false, so after a reset the first send is forced by the
     * Integer.MIN_VALUE axes and the zero keepalive, not by the NaN angles.
     */
    private static void sendControlInputIfNeeded(int forward, int strafe, int vertical) {
        boolean changed = forward != lastSentForward
                || strafe != lastSentStrafe
                || vertical != lastSentVertical
                || Math.abs(Mth.wrapDegrees(controlYaw - lastSentYaw)) > CONTROL_PACKET_ROTATION_EPSILON
                || Math.abs(cameraPitch - lastSentPitch) > CONTROL_PACKET_ROTATION_EPSILON;

        if (!changed && controlPacketKeepaliveTicks > 0) {
            controlPacketKeepaliveTicks--;
            return;
        }

        ModNetworking.sendControlInput(new ControlInputPacket(activeDroneId, forward, strafe, vertical, controlYaw, cameraPitch));
        lastSentForward = forward;
        lastSentStrafe = strafe;
        lastSentVertical = vertical;
        lastSentYaw = controlYaw;
        lastSentPitch = cameraPitch;
        controlPacketKeepaliveTicks = CONTROL_PACKET_KEEPALIVE_TICKS;
    }

    private static void resetControlPacketState() {
        controlPacketKeepaliveTicks = 0;
        lastSentForward = Integer.MIN_VALUE;
        lastSentStrafe = Integer.MIN_VALUE;
        lastSentVertical = Integer.MIN_VALUE;
        lastSentYaw = Float.NaN;
        lastSentPitch = Float.NaN;
    }

    /**
     * fpvControl is captured first, because the message below needs it after the fields are
     * cleared. A held detonation is released while the drone id is still valid.
     */
    private static void stopLocal(boolean destroyed) {
        Minecraft minecraft = Minecraft.getInstance();
        boolean wasFpv = fpvControl;

        if (tolokaDetonationHeld && activeDroneId >= 0) {
            ModNetworking.sendTolokaDetonation(activeDroneId, false);
        }

        drainInteractionInputs(minecraft);

        // The camera is restored only if the proxy is still the camera, so a camera switched by
        // other code is left alone; with no saved entity, the player is used.
        if (minecraft.getCameraEntity() == cameraProxy) {
            minecraft.setCameraEntity(previousCameraEntity != null ? previousCameraEntity : minecraft.player);
        }
        if (previousCameraType != null) {
            minecraft.options.setCameraType(previousCameraType);
        }
        if (minecraft.player != null && previousHotbarSlot >= 0) {
            minecraft.player.getInventory().selected = previousHotbarSlot;
        }

        // Leaves the player with the rotation it had at start, dropping any mouse movement from
        // the last tick.
        resetPlayerView(minecraft);
        restoreHudLayer(minecraft);

        if (destroyed && minecraft.player != null) {
            minecraft.player.displayClientMessage(Component.translatable(wasFpv
                    ? "message.deathwithwings.fpv_signal_lost"
                    : "message.deathwithwings.drone_signal_lost").withStyle(ChatFormatting.RED), true);
        }

        // controlYaw, hudYaw, cameraPitch and targetCameraPitch are not reset here; start() sets
        // them before any use.
        activeDroneId = -1;
        droneLookupGraceTicks = 0;
        startupInputLockTicks = 0;
        resetControlPacketState();
        previousCameraEntity = null;
        cameraProxy = null;
        previousCameraType = null;
        frozenHotbarSlot = -1;
        previousHotbarSlot = -1;
        frozenPlayerPositionSet = false;
        cameraYaw = 0.0F;
        previousCameraYaw = 0.0F;
        previousCameraPitch = 20.0F;
        hudBodyPitch = 0.0F;
        hudBodyRoll = 0.0F;
        lastKnownHealth = -1.0F;
        targetName = "";
        damageFlashTicks = 0;
        fpvControl = false;
        tolokaControl = false;
        tolokaDetonationHeld = false;
        tolokaLookIdleTicks = 0;
        blankBombSelected = false;
        screenOpenedDuringControl = false;
    }

    /**
     * Body angle helpers give 0 for null or any other entity kind.
     */
    private static float getBodyPitch(Entity entity) {
        if (entity instanceof VampireDroneEntity drone) {
            return drone.getBodyPitch();
        }
        if (entity instanceof FpvDroneEntity fpv) {
            return fpv.getBodyPitch();
        }
        if (entity instanceof TolokaEntity toloka) {
            return toloka.getBodyPitch();
        }
        return 0.0F;
    }

    private static float getBodyRoll(Entity entity) {
        if (entity instanceof VampireDroneEntity drone) {
            return drone.getBodyRoll();
        }
        if (entity instanceof FpvDroneEntity fpv) {
            return fpv.getBodyRoll();
        }
        if (entity instanceof TolokaEntity toloka) {
            return toloka.getBodyRoll();
        }
        return 0.0F;
    }

    /**
     * Gives -1 for null or any other entity kind, the value updateDamageFlash treats as unknown.
     */
    private static float getDroneHealth(Entity entity) {
        if (entity instanceof VampireDroneEntity drone) {
            return drone.getDroneHealth();
        }
        if (entity instanceof FpvDroneEntity fpv) {
            return fpv.getDroneHealth();
        }
        if (entity instanceof TolokaEntity toloka) {
            return toloka.getDroneHealth();
        }
        return -1.0F;
    }

    /**
     * Swaps Gui's layered draw for a new one that draws the saved vanilla layers only when not
     * controlling or when a screen is open, then always draws the drone overlay. The hudInstalled
     * guard prevents wrapping twice, which would save the wrapper itself as the vanilla layers. If
     * reflection fails, a warning is logged and control goes on with the vanilla HUD.
     */
    private static void installHudLayer(Minecraft minecraft) {
        if (hudInstalled) {
            return;
        }
        try {
            Field field = findGuiLayersField();

            savedLayers = (LayeredDraw) field.get(minecraft.gui);
            field.set(minecraft.gui, new LayeredDraw()
                    .add(savedLayers, () -> !isControlling() || Minecraft.getInstance().screen != null)
                    .add(DroneHudOverlay::render));
            hudInstalled = true;
        } catch (ReflectiveOperationException ex) {
            DeathWithWingsMod.LOGGER.warn("Unable to replace vanilla HUD layers for Vampire drone view", ex);
        }
    }

    /**
     * The flags are cleared in finally, so a failed restore is not tried again on the next stop.
     */
    private static void restoreHudLayer(Minecraft minecraft) {
        if (!hudInstalled || savedLayers == null) {
            return;
        }

        try {
            findGuiLayersField().set(minecraft.gui, savedLayers);
        } catch (ReflectiveOperationException ex) {
            DeathWithWingsMod.LOGGER.warn("Unable to restore vanilla HUD layers after Vampire drone control", ex);
        } finally {
            hudInstalled = false;
            savedLayers = null;
        }
    }

    /**
     * Takes the first field declared on Gui whose type is exactly LayeredDraw, makes it accessible
     * and caches it for later calls.
     */
    private static Field findGuiLayersField() throws NoSuchFieldException {
        if (guiLayersField != null) {
            return guiLayersField;
        }
        for (Field field : Gui.class.getDeclaredFields()) {
            if (field.getType() == LayeredDraw.class) {
                field.setAccessible(true);
                guiLayersField = field;
                return guiLayersField;
            }
        }
        throw new NoSuchFieldException("LayeredDraw field on Gui");
    }
}
