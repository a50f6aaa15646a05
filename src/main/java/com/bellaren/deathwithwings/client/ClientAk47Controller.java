/*
 * Client-side control of the AK-47 item: it turns clicks and keys into shoot, reload and fire-mode
 * network requests, adds recoil, and draws the gun, a left hand, third-person arm poses and a
 * fire-mode HUD label. Every click path and the auto-fire poll go through shootIfReady, so they
 * share one cooldown. onClientTick counts down shotCooldownTicks and gunShakeTicks and eases
 * zoomProgress toward 1 or 0. onComputeFov reads the zoom values between ticks, and the hand
 * renderer reads the shake counter. The HUD is added on the first client tick that has a Gui, by
 * swapping the Gui's layer stack through reflection.
 */
package com.bellaren.deathwithwings.client;

import cn.bellaren.mig29.client.FlightViewController;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.bellaren.deathwithwings.DeathWithWingsMod;
import com.bellaren.deathwithwings.item.Ak47Item;
import com.bellaren.deathwithwings.item.ModItems;
import com.bellaren.deathwithwings.network.ModNetworking;

import java.lang.reflect.Field;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * Holds only static state and handlers, so no instance is ever made.
 */
@Mod.EventBusSubscriber(modid = "deathwithwings", value = Dist.CLIENT)
public final class ClientAk47Controller {
    /**
     * Pitch taken off per shot, which tilts the view upward; the result is clamped to the range
     * -90 to 90.
     */
    private static final float RECOIL_PITCH_DEGREES = 1.8F;
    /**
     * At full zoom the FOV is divided by this value, so 70 becomes about 46.7.
     */
    private static final float AIM_ZOOM_MULTIPLIER = 1.50F;
    /**
     * Each tick closes 35% of the gap to the target zoom: from 0 it goes 0.35, 0.5775, 0.725 and
     * onward until it snaps.
     */
    private static final float AIM_ZOOM_SMOOTHING = 0.35F;
    /**
     * First-person pose of the aimed gun, applied in order translate, rotate X, Y, Z, then scale,
     * with the shake between rotation and scale.
     */
    private static final float AIM_TRANSLATION_X = 0.070F;
    private static final float AIM_TRANSLATION_Y = -0.350F;
    private static final float AIM_TRANSLATION_Z = -0.100F;
    private static final float AIM_ROTATION_X = 5.5F;
    private static final float AIM_ROTATION_Y = 10.0F;
    private static final float AIM_ROTATION_Z = 0.0F;
    private static final float AIM_SCALE = 1.28F;
    /**
     * Left-hand pose, applied on top of the gun transform, so the hand also moves with the gun's
     * offset, shake and 1.28 scale.
     */
    private static final float AIM_LEFT_HAND_TRANSLATION_X = -0.350F;
    private static final float AIM_LEFT_HAND_TRANSLATION_Y = -0.600F;
    private static final float AIM_LEFT_HAND_TRANSLATION_Z = -0.600F;
    private static final float AIM_LEFT_HAND_ROTATION_X = -24.0F;
    private static final float AIM_LEFT_HAND_ROTATION_Y = -42.0F;
    private static final float AIM_LEFT_HAND_ROTATION_Z = -18.0F;
    private static final float AIM_LEFT_HAND_SCALE = 1.0F;
    /**
     * The counter is decremented once per client tick, so at 20 ticks per second semi-auto fires
     * at most once a second and full-auto twice.
     */
    private static final int SEMI_AUTO_COOLDOWN_TICKS = 20;
    private static final int FULL_AUTO_COOLDOWN_TICKS = 10;
    private static final int GUN_SHAKE_TICKS = 5;

    /**
     * Shared gate for every firing path; a value above zero blocks shootIfReady.
     */
    private static int shotCooldownTicks;
    private static int gunShakeTicks;
    private static float zoomProgress;
    private static float previousZoomProgress;
    /**
     * Cached after the first successful lookup so the Gui fields are scanned only once.
     */
    private static Field guiLayersField;
    private static LayeredDraw savedLayers;
    /**
     * Set only after the swap succeeds, so a failed lookup is tried again, and logged again, on
     * each tick.
     */
    private static boolean hudInstalled;

    private ClientAk47Controller() {
    }

    /**
     * Registers the static handlers on the Forge event bus.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.register(ClientAk47Controller.class);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent.Post event) {
        // Returns at once after the first success, so calling it on every tick costs little.
        installHudLayer(Minecraft.getInstance());
        if (shotCooldownTicks > 0) {
            shotCooldownTicks--;
        }
        if (gunShakeTicks > 0) {
            gunShakeTicks--;
        }
        var minecraft = Minecraft.getInstance();
        // Full-auto polls the raw GLFW button state each tick, so a held button keeps firing at
        // the cooldown rate; semi-auto fires only from the press events below.
        if (!ClientDroneController.isControlling() && minecraft.screen == null && isHoldingAutomaticAk47()) {
            var holding = GLFW.glfwGetMouseButton(minecraft.getWindow().getWindow(), GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
            if (holding) {
                shootIfReady(minecraft);
            }
        }
        // Saving the old value before updating lets onComputeFov blend the two by partial tick.
        previousZoomProgress = zoomProgress;
        var targetZoom = isFirstPersonAimingAk47() ? 1.0F : 0.0F;
        zoomProgress += (targetZoom - zoomProgress) * AIM_ZOOM_SMOOTHING;
        // Snaps to the target once within 0.002, so the FOV returns exactly to normal instead of
        // approaching it forever.
        if (Math.abs(targetZoom - zoomProgress) < 0.002F) {
            zoomProgress = targetZoom;
        }
    }

    /**
     * Replaces the vanilla attack and arm swing with a shot whenever the main hand holds the AK-47
     * and no screen is open.
     */
    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (ClientDroneController.isControlling()) return;
        if (!event.isAttack() || event.getHand() != InteractionHand.MAIN_HAND) return;
        var minecraft = Minecraft.getInstance();
        if (minecraft.screen != null || minecraft.player == null || !isHoldingAk47()) return;
        event.setCanceled(true);
        event.setSwingHand(false);
        shootIfReady(minecraft);
    }

    /**
     * A raw left press also shoots; if this and the attack mapping both run for one click, the
     * cooldown set by the first call makes the second return early.
     */
    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        if (ClientDroneController.isControlling()) return;
        if (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_LEFT || event.getAction() != GLFW.GLFW_PRESS) return;
        var minecraft = Minecraft.getInstance();
        if (minecraft.screen != null || minecraft.player == null || !isHoldingAk47()) return;
        event.setCanceled(true);
        shootIfReady(minecraft);
    }

    /**
     * R asks the server to reload and Tab flips the fire mode; other keys pass through untouched.
     */
    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        if (ClientDroneController.isControlling()) return;
        if (event.getAction() != GLFW.GLFW_PRESS) return;
        var minecraft = Minecraft.getInstance();
        if (minecraft.screen != null || minecraft.player == null || !isHoldingAk47()) return;
        if (event.getKey() == GLFW.GLFW_KEY_R) {
            ModNetworking.reloadAk47();
        } else if (event.getKey() == GLFW.GLFW_KEY_TAB) {
            // The local toggle's result picks the message at once, while the network call sends
            // the same toggle to the server.
            var automatic = Ak47Item.toggleAutomatic(minecraft.player.getMainHandItem());
            ModNetworking.toggleAk47FireMode();
            minecraft.player.displayClientMessage(
                    Component.translatable(automatic
                            ? "message.deathwithwings.ak47_auto_mode"
                            : "message.deathwithwings.ak47_single_mode"),
                    true
            );
        }
    }

    /**
     * Cancels vanilla drawing of the main hand in first person and draws the gun and left hand
     * itself.
     */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!event.getItemStack().is(ModItems.AK47.get()) || !isFirstPersonHoldingAk47()) return;
        var minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) return;

        event.setCanceled(true);
        var poseStack = event.getPoseStack();
        // The push and pop keep the aim and shake transforms from reaching anything drawn after
        // the hand.
        poseStack.pushPose();
        renderAimedAk47(event, minecraft, poseStack, event.getPartialTick());
        poseStack.popPose();
    }

    /**
     * Callers must have checked that the player exists. Ammo is read from the client copy of the
     * stack, so an empty magazine blocks the shot without sending anything.
     */
    private static void shootIfReady(Minecraft minecraft) {
        var stack = minecraft.player.getMainHandItem();
        if (shotCooldownTicks > 0 || Ak47Item.getAmmo(stack) <= 0) return;
        var automatic = Ak47Item.isAutomatic(stack);
        // Cooldown and shake are set before the packet goes out, so a second call in the same tick
        // finds the cooldown and returns.
        shotCooldownTicks = automatic ? FULL_AUTO_COOLDOWN_TICKS : SEMI_AUTO_COOLDOWN_TICKS;
        gunShakeTicks = GUN_SHAKE_TICKS;
        ModNetworking.shootAk47(automatic);
        // From -89 the new pitch would be -90.8, so it is clamped to -90.
        minecraft.player.setXRot(Mth.clamp(minecraft.player.getXRot() - RECOIL_PITCH_DEGREES, -90.0F, 90.0F));
    }

    // Replaces the Gui's layer stack through reflection with one that draws the original layers, then the AK-47 HUD
    private static void installHudLayer(Minecraft minecraft) {
        // The saved stack is added first with an always-true condition, so the vanilla HUD draws
        // first, then the helmet overlay, and the AK-47 label last, on top.
        if (hudInstalled || minecraft.gui == null) return;
        try {
            var layers = findGuiLayersField();
            savedLayers = (LayeredDraw) layers.get(minecraft.gui);
            layers.set(minecraft.gui, new LayeredDraw()
                    .add(savedLayers, () -> true)
                    .add(RemoteHelmetHudOverlay::render)
                    .add(ClientAk47Controller::renderHud));
            hudInstalled = true;
        } catch (ReflectiveOperationException ex) {
            // Only logged; the game keeps its unchanged HUD.
            DeathWithWingsMod.LOGGER.warn("Unable to install AK47 HUD layer", ex);
        }
    }

    /**
     * Draws the fire-mode label only in plain play: no screen, no drone control and no flight
     * view.
     */
    static void renderHud(GuiGraphics graphics, DeltaTracker deltaTracker) {
        var minecraft = Minecraft.getInstance();
        if (minecraft.screen != null || minecraft.player == null || !isHoldingAk47() || ClientDroneController.isControlling() || FlightViewController.isActive()) return;
        var stack = minecraft.player.getMainHandItem();
        var mode = Component.translatable(Ak47Item.isAutomatic(stack) ? "screen.deathwithwings.ak47_hud.auto" : "screen.deathwithwings.ak47_hud.single");
        var remoteHud = RemoteHelmetHudOverlay.isActive();
        var width = minecraft.font.width(mode);
        // The label sits 8 px from the left and 62 px above the bottom, unless the remote-helmet
        // HUD is active and supplies its own spot.
        var x = remoteHud ? RemoteHelmetHudOverlay.auxiliaryStatusX() : 8;
        var y = remoteHud ? RemoteHelmetHudOverlay.auxiliaryStatusY(graphics) : graphics.guiHeight() - 62;
        // The backing box pads the text 4 px on each side and 3 px above, and reaches 10 px below
        // the text top.
        graphics.fill(x - 4, y - 3, x + width + 4, y + 10, 0x66000000);
        graphics.drawString(minecraft.font, mode, x, y, Ak47Item.isAutomatic(stack) ? 0xFFFFAA44 : 0xFFEFEFEF, false);
    }

    /**
     * Blends last and current zoom by partial tick; at eased 0.5 the divisor is 1.25, so 70
     * becomes 56.
     */
    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        var partialTick = Mth.clamp((float) event.getPartialTick(), 0.0F, 1.0F);
        var eased = Mth.clamp(Mth.lerp(partialTick, previousZoomProgress, zoomProgress), 0.0F, 1.0F);
        // With no zoom the FOV is left exactly as other handlers set it.
        if (eased <= 0.0F) return;
        event.setFOV(event.getFOV() / Mth.lerp(eased, 1.0F, AIM_ZOOM_MULTIPLIER));
    }

    /**
     * Applies to any player drawn with the AK-47 in the main hand, not just the local one, and
     * ties both arms to the head's rotation.
     */
    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        var player = event.getEntity();
        if (!player.getMainHandItem().is(ModItems.AK47.get())) return;
        PlayerModel<?> model = event.getRenderer().getModel();
        model.rightArmPose = HumanoidModel.ArmPose.CROSSBOW_HOLD;
        model.leftArmPose = HumanoidModel.ArmPose.EMPTY;
        // Minus a half turn of pitch raises the right arm to point forward, following the head's
        // pitch.
        model.rightArm.xRot = -Mth.HALF_PI + model.head.xRot + 0.1f;
        model.rightArm.yRot = -0.3f + model.head.yRot;
        model.rightArm.zRot = 0.02f;
        model.leftArm.xRot = -1.5f + model.head.xRot;
        model.leftArm.yRot = 0.6f + model.head.yRot;
        model.leftArm.zRot = -0.02f;
        // Copying into the sleeves keeps the outer skin layer lined up with the posed arms.
        model.rightSleeve.copyFrom(model.rightArm);
        model.leftSleeve.copyFrom(model.leftArm);
    }

    /**
     * The shake is applied before the scale, so its offsets are not enlarged by the 1.28 factor.
     */
    private static void renderAimedAk47(RenderHandEvent event, Minecraft minecraft, PoseStack poseStack, float partialTick) {
        poseStack.translate(AIM_TRANSLATION_X, AIM_TRANSLATION_Y, AIM_TRANSLATION_Z);
        poseStack.mulPose(Axis.XP.rotationDegrees(AIM_ROTATION_X));
        poseStack.mulPose(Axis.YP.rotationDegrees(AIM_ROTATION_Y));
        poseStack.mulPose(Axis.ZP.rotationDegrees(AIM_ROTATION_Z));
        applyGunShake(poseStack, partialTick);
        poseStack.scale(AIM_SCALE, AIM_SCALE, AIM_SCALE);
        // Draws the stack in the right-hand first-person display context, seeded with the player's
        // id.
        minecraft.getItemRenderer().renderStatic(
                minecraft.player,
                event.getItemStack(),
                ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                false,
                poseStack,
                event.getMultiBufferSource(),
                minecraft.level,
                event.getPackedLight(),
                OverlayTexture.NO_OVERLAY,
                minecraft.player.getId()
        );
        // Runs while the gun transform is still on the stack, which is what places the hand
        // relative to the gun.
        renderAimHands(poseStack, event.getMultiBufferSource(), event.getPackedLight(), minecraft.player);
    }

    /**
     * Draws no hand for an invisible player or a renderer that is not a PlayerRenderer.
     */
    private static void renderAimHands(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, LocalPlayer player) {
        if (player.isInvisible()) return;
        var renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(player);
        if (!(renderer instanceof PlayerRenderer playerRenderer)) return;
        poseStack.pushPose();
        poseStack.translate(AIM_LEFT_HAND_TRANSLATION_X, AIM_LEFT_HAND_TRANSLATION_Y, AIM_LEFT_HAND_TRANSLATION_Z);
        poseStack.mulPose(Axis.XP.rotationDegrees(AIM_LEFT_HAND_ROTATION_X));
        poseStack.mulPose(Axis.YP.rotationDegrees(AIM_LEFT_HAND_ROTATION_Y));
        poseStack.mulPose(Axis.ZP.rotationDegrees(AIM_LEFT_HAND_ROTATION_Z));
        poseStack.scale(AIM_LEFT_HAND_SCALE, AIM_LEFT_HAND_SCALE, AIM_LEFT_HAND_SCALE);
        playerRenderer.renderLeftHand(poseStack, bufferSource, packedLight, player);
        poseStack.popPose();
    }

    /**
     * Progress falls from 1 just after a shot to 0; the sine is 0 at both ends and peaks at 0.5.
     * With 3 ticks left and partial 0.5, progress is 0.5 and wave is 1, giving a z push of -0.009
     * and -1.1 degrees of pitch.
     */
    private static void applyGunShake(PoseStack poseStack, float partialTick) {
        if (gunShakeTicks <= 0) return;
        var progress = Mth.clamp((gunShakeTicks - partialTick) / GUN_SHAKE_TICKS, 0.0F, 1.0F);
        var wave = Mth.sin(progress * Mth.PI);
        poseStack.translate(0.004F * wave, -0.003F * wave, -0.018F * progress);
        poseStack.mulPose(Axis.XP.rotationDegrees(-1.1F * wave));
        poseStack.mulPose(Axis.ZP.rotationDegrees(0.45F * wave));
    }

    /**
     * True while the player is using the AK-47 in the main hand; this drives the aim zoom.
     */
    private static boolean isUsingAk47() {
        var minecraft = Minecraft.getInstance();
        return minecraft.player != null
                && minecraft.player.isUsingItem()
                && minecraft.player.getUsedItemHand() == InteractionHand.MAIN_HAND
                && minecraft.player.getUseItem().is(ModItems.AK47.get());
    }

    private static boolean isHoldingAk47() {
        var minecraft = Minecraft.getInstance();
        return minecraft.player != null && minecraft.player.getMainHandItem().is(ModItems.AK47.get());
    }

    private static boolean isHoldingAutomaticAk47() {
        var minecraft = Minecraft.getInstance();
        return minecraft.player != null
                && minecraft.player.getMainHandItem().is(ModItems.AK47.get())
                && Ak47Item.isAutomatic(minecraft.player.getMainHandItem());
    }

    /**
     * Zoom is applied only in first-person camera modes.
     */
    private static boolean isFirstPersonAimingAk47() {
        var minecraft = Minecraft.getInstance();
        return minecraft.options.getCameraType().isFirstPerson() && isUsingAk47();
    }

    private static boolean isFirstPersonHoldingAk47() {
        var minecraft = Minecraft.getInstance();
        return minecraft.options.getCameraType().isFirstPerson() && isHoldingAk47();
    }

    /**
     * Matches the field by its LayeredDraw type, not by name, and takes the first one reflection
     * reports. If there is none it throws, and installHudLayer catches that.
     */
    private static Field findGuiLayersField() throws NoSuchFieldException {
        if (guiLayersField != null) return guiLayersField;
        for (var field : Gui.class.getDeclaredFields()) {
            if (field.getType() == LayeredDraw.class) {
                field.setAccessible(true);
                guiLayersField = field;
                return field;
            }
        }
        throw new NoSuchFieldException("LayeredDraw field on Gui");
    }
}
