/*
 * Draws the FPV drone in the world from a Blockbench model unless ClientDroneController says this
 * drone's model should be hidden. Each frame the model is raised, turned by the drone's
 * interpolated view yaw and pitch and its body roll, then drawn centered at a fixed scale.
 */
package com.bellaren.deathwithwings.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.bellaren.deathwithwings.DeathWithWingsMod;
import com.bellaren.deathwithwings.entity.FpvDroneEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class FpvDroneRenderer extends EntityRenderer<FpvDroneEntity> {
    private static final ResourceLocation MODEL = DeathWithWingsMod.id("models/entity/fpv_drone.bbmodel");
    private static final ResourceLocation TEXTURE = DeathWithWingsMod.id("textures/entity/fpv_drone.png");
    private static final float MODEL_SCALE = 0.018F;
    private BlockbenchDroneModel model;

    public FpvDroneRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.55F;
    }

    @Override
    public void render(FpvDroneEntity fpv, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Returning here also skips super.render, so this renderer draws nothing else for the
        // entity while it is hidden.
        if (ClientDroneController.shouldHideControlledModel(fpv)) {
            return;
        }
        poseStack.pushPose();
        poseStack.translate(0.0F, 0.26F, 0.0F);
        float yaw = fpv.getClientViewYaw(partialTick);
        float pitch = fpv.getClientViewPitch(partialTick);
        // Subtracting from 180 turns the model to face the drone's heading; a yaw of 90 gives a 90
        // degree turn about Y, a yaw of 0 a half turn.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - yaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
        poseStack.mulPose(Axis.ZP.rotationDegrees(fpv.getBodyRoll()));
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        // The time value is tickCount plus partialTick, so it moves smoothly between ticks.
        getModel().renderCentered(poseStack, consumer, packedLight, fpv.tickCount + partialTick, MODEL_SCALE);
        poseStack.popPose();
        super.render(fpv, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /**
     * The model is parsed on first render, not in the constructor, and this instance keeps it for
     * later frames.
     */
    private BlockbenchDroneModel getModel() {
        if (model == null) {
            model = BlockbenchDroneModel.load(MODEL);
        }
        return model;
    }

    @Override
    public ResourceLocation getTextureLocation(FpvDroneEntity entity) {
        return TEXTURE;
    }
}
