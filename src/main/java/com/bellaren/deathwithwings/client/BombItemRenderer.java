/*
 * Draws the bomb item by rendering one named part of the drone Blockbench model with the drone
 * texture, rather than a flat item model. renderByItem pushes a pose, and applyDisplayTransform
 * moves, rotates and picks a scale for each display context. The bomb is then optionally turned
 * 180 degrees about Y, the scale is passed to the model's centred part render, and the pose is
 * popped. The model is loaded lazily on the first render and reused by this renderer instance
 * afterwards.
 */
package com.bellaren.deathwithwings.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.bellaren.deathwithwings.DeathWithWingsMod;
import com.bellaren.deathwithwings.config.HeldItemModelConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class BombItemRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation MODEL = DeathWithWingsMod.id("models/entity/vampire_drone.bbmodel");
    private static final ResourceLocation BOMB_TEXTURE = DeathWithWingsMod.id("textures/entity/vampire_drone.png");
    private static final String BOMB_PART = "bomb_1";

    /**
     * Null until the first getModel call loads it.
     */
    private BlockbenchDroneModel model;

    public BombItemRenderer() {
        this(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    private BombItemRenderer(BlockEntityRenderDispatcher renderDispatcher, EntityModelSet modelSet) {
        super(renderDispatcher, modelSet);
    }

    @Override
    public void renderByItem(ItemStack stack,
                             ItemDisplayContext displayContext,
                             PoseStack poseStack,
                             MultiBufferSource buffer,
                             int packedLight,
                             int packedOverlay) {
        poseStack.pushPose();
        // This call both changes the pose stack and returns the scale handed to the model.
        float scale = applyDisplayTransform(displayContext, poseStack);
        if (shouldFlipBomb(displayContext)) {
            poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        }
        VertexConsumer vertexConsumer = buffer.getBuffer(RenderType.entityCutoutNoCull(BOMB_TEXTURE));
        getModel().renderPartCentered(poseStack, vertexConsumer, packedLight, BOMB_PART, scale);
        // Popping restores the caller's pose, so none of these translations or rotations leak into
        // later renders.
        poseStack.popPose();
    }

    private static float applyDisplayTransform(ItemDisplayContext displayContext, PoseStack poseStack) {
        // Moves to the centre of the item's unit cube before any context-specific offsets.
        poseStack.translate(0.5F, 0.5F, 0.5F);
        if (displayContext == ItemDisplayContext.GUI) {
            poseStack.translate(0.05F, -0.04F, 0.0F);
            poseStack.mulPose(Axis.XP.rotationDegrees(-135.0F));
            poseStack.mulPose(Axis.YP.rotationDegrees(135.0F));
            return 0.070F;
        }
        if (displayContext == ItemDisplayContext.GROUND) {
            return 0.050F;
        }
        if (displayContext == ItemDisplayContext.FIXED) {
            return 0.066F;
        }
        // First-person hands get a small downward nudge plus the configured held-item adjustment.
        // apply changes the pose and returns a multiplier, so a return of 2.0 gives a scale of
        // 0.12.
        if (displayContext.firstPerson()) {
            poseStack.translate(0.0F, -0.05F, 0.0F);
            return 0.060F * HeldItemModelConfig.apply(poseStack, HeldItemModelConfig.BOMB);
        }
        // Other contexts use 0.056. Contexts that HeldItemModelConfig.isHeld accepts also get the
        // configured pose change and multiplier.
        return 0.056F * (HeldItemModelConfig.isHeld(displayContext)
                ? HeldItemModelConfig.apply(poseStack, HeldItemModelConfig.BOMB)
                : 1.0F);
    }

    private static boolean shouldFlipBomb(ItemDisplayContext displayContext) {
        // The 180 degree turn applies to the GUI and to both first-person and third-person hands.
        // Ground and fixed frames keep the model's own facing.
        return displayContext == ItemDisplayContext.GUI
                || displayContext.firstPerson()
                || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
    }

    private BlockbenchDroneModel getModel() {
        if (model == null) {
            model = BlockbenchDroneModel.load(MODEL);
        }
        return model;
    }
}
