/*
 * Draws a VampireDroneEntity from a lazily loaded Blockbench model, turned by its interpolated yaw
 * and its body pitch and roll. The ammo count is passed to the model. Drawing is skipped whenever
 * ClientDroneController says the controlled drone's model should be hidden.
 */
package com.bellaren.deathwithwings.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.bellaren.deathwithwings.DeathWithWingsMod;
import com.bellaren.deathwithwings.entity.VampireDroneEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class VampireDroneRenderer extends EntityRenderer<VampireDroneEntity> {
    private static final ResourceLocation MODEL = DeathWithWingsMod.id("models/entity/vampire_drone.bbmodel");
    private static final ResourceLocation TEXTURE = DeathWithWingsMod.id("textures/entity/vampire_drone.png");
    private BlockbenchDroneModel model;

    public VampireDroneRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 1.2F;
    }

    @Override
    public void render(VampireDroneEntity drone, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Returning before pushPose also skips super.render, so the base renderer draws nothing
        // either and the pose stack is left untouched.
        if (ClientDroneController.shouldHideControlledModel(drone)) {
            return;
        }
        poseStack.pushPose();
        float yaw = Mth.rotLerp(partialTick, drone.yRotO, drone.getYRot());
        // No translation comes before the rotations, unlike in the boat renderer, so the drone
        // turns about its entity position itself.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - yaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(drone.getBodyPitch()));
        poseStack.mulPose(Axis.ZP.rotationDegrees(drone.getBodyRoll()));
        // Always the single texture; this entity has no variant to choose between.
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        // Base-aligned like the collision box, which starts COLLISION_BASE_OFFSET below the position; hides dropped bombs.
        getModel().render(poseStack, consumer, packedLight, drone.tickCount + partialTick, drone.getAmmo());
        poseStack.popPose();
        super.render(drone, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    private BlockbenchDroneModel getModel() {
        if (model == null) {
            // Loaded on the first frame that is not hidden, then kept for the renderer's lifetime.
            model = BlockbenchDroneModel.load(MODEL);
        }
        return model;
    }

    @Override
    public ResourceLocation getTextureLocation(VampireDroneEntity entity) {
        return TEXTURE;
    }
}
