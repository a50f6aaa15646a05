/*
 * Draws a TolokaEntity from a Blockbench model that is loaded on first use, with the normal or
 * lava texture chosen per entity. The pose is first translated by an offset from
 * ClientDroneController plus the body-centre height. It is then turned by the interpolated yaw and
 * the entity's body pitch and roll, and the model is drawn centred on that point with a tick-based
 * animation time.
 */
package com.bellaren.deathwithwings.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.bellaren.deathwithwings.DeathWithWingsMod;
import com.bellaren.deathwithwings.entity.TolokaEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class TolokaRenderer extends EntityRenderer<TolokaEntity> {
    private static final ResourceLocation MODEL = DeathWithWingsMod.id("models/entity/toloka.bbmodel");
    private static final ResourceLocation TEXTURE = DeathWithWingsMod.id("textures/entity/toloka.png");
    private static final ResourceLocation LAVA_TEXTURE = DeathWithWingsMod.id("textures/entity/lava_toloka.png");
    /**
     * Null until the first render, when getModel fills it, so the model file is read only once per
     * renderer.
     */
    private BlockbenchDroneModel model;

    public TolokaRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.7F;
    }

    @Override
    public void render(TolokaEntity toloka, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Not hidden while controlled: the camera follows the boat from behind.
        poseStack.pushPose();
        Vec3 offset = ClientDroneController.getControlledTolokaRenderOffset(toloka, partialTick);
        // The model is drawn centred, so its centre is raised BODY_CENTER_FROM_BASE above the
        // entity's base before any rotation.
        poseStack.translate(offset.x, offset.y + TolokaEntity.BODY_CENTER_FROM_BASE, offset.z);
        float yaw = Mth.rotLerp(partialTick, toloka.yRotO, toloka.getYRot());
        // Yaw is applied first, so the pitch and roll that follow act in the body's already-turned
        // frame rather than in world axes.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - yaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(toloka.getBodyPitch()));
        poseStack.mulPose(Axis.ZP.rotationDegrees(toloka.getBodyRoll()));
        // The texture is picked per entity through getTextureLocation, so the lava variant needs
        // no second model.
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(toloka)));
        // tickCount plus partialTick gives an animation time that rises smoothly between ticks.
        getModel().renderCentered(poseStack, consumer, packedLight, toloka.tickCount + partialTick, TolokaEntity.MODEL_SCALE);
        poseStack.popPose();
        super.render(toloka, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    private BlockbenchDroneModel getModel() {
        if (model == null) {
            model = BlockbenchDroneModel.load(MODEL);
        }
        return model;
    }

    @Override
    public ResourceLocation getTextureLocation(TolokaEntity entity) {
        return entity.isLavaVariant() ? LAVA_TEXTURE : TEXTURE;
    }
}
