/*
 * Draws the FPV drone item with the same Blockbench model and texture as the in-world drone.
 * renderByItem centers the item space and adds the configured held offset for held contexts.
 * applyDisplayTransform then rotates the model for the display context and returns the scale to
 * draw at. The model is drawn at a fixed time value and is loaded once on first use.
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

public class FpvItemRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation MODEL = DeathWithWingsMod.id("models/entity/fpv_drone.bbmodel");
    private static final ResourceLocation TEXTURE = DeathWithWingsMod.id("textures/entity/fpv_drone.png");
    private BlockbenchDroneModel model;

    /**
     * This constructor reads the dispatcher and model set from the running Minecraft client
     * instance.
     */
    public FpvItemRenderer() {
        this(
                Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                Minecraft.getInstance().getEntityModels()
        );
    }

    private FpvItemRenderer(BlockEntityRenderDispatcher blockEntityRenderDispatcher, EntityModelSet entityModelSet) {
        super(blockEntityRenderDispatcher, entityModelSet);
    }

    @Override
    public void renderByItem(
            ItemStack stack,
            ItemDisplayContext displayContext,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay
    ) {
        poseStack.pushPose();
        // Moves to the middle of the item's unit block space so the centered model and later
        // rotations pivot there.
        poseStack.translate(0.5F, 0.5F, 0.5F);
        if (HeldItemModelConfig.isHeld(displayContext)) {
            // This offset comes before the display rotation, so it moves the model along the
            // unrotated axes.
            HeldItemModelConfig.applyPosition(poseStack, HeldItemModelConfig.FPV);
        }
        float scale = applyDisplayTransform(displayContext, poseStack);
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        // The time value is always 0.0 here, so unlike the entity renderer the item does not
        // advance over time.
        getModel().renderCentered(poseStack, consumer, packedLight, 0.0F, scale);
        poseStack.popPose();
    }

    /**
     * Each branch returns at once, so only one transform applies; third person hands and other
     * unmatched contexts reach the last branch.
     */
    private static float applyDisplayTransform(ItemDisplayContext displayContext, PoseStack poseStack) {
        if (displayContext == ItemDisplayContext.GUI) {
            poseStack.mulPose(Axis.XP.rotationDegrees(26.0F));
            poseStack.mulPose(Axis.YP.rotationDegrees(220.0F));
            return 0.012F;
        }
        if (displayContext == ItemDisplayContext.GROUND) {
            poseStack.mulPose(Axis.YP.rotationDegrees(35.0F));
            return 0.007F;
        }
        if (displayContext == ItemDisplayContext.FIXED) {
            poseStack.mulPose(Axis.XP.rotationDegrees(18.0F));
            poseStack.mulPose(Axis.YP.rotationDegrees(220.0F));
            return 0.01F;
        }
        if (displayContext.firstPerson()) {
            poseStack.mulPose(Axis.XP.rotationDegrees(22.0F));
            // Left and right hands use 145 and 215, which are 180 minus and plus 35 degrees, so
            // the model is mirrored between hands.
            poseStack.mulPose(Axis.YP.rotationDegrees(displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND ? 145.0F : 215.0F));
            poseStack.translate(0.0F, -0.08F, 0.0F);
            return 0.009F;
        }
        poseStack.mulPose(Axis.XP.rotationDegrees(55.0F));
        // Third person uses the same 145 and 215 hand split as first person, but with a steeper 55
        // degree tilt.
        poseStack.mulPose(Axis.YP.rotationDegrees(displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND ? 145.0F : 215.0F));
        return 0.008F;
    }

    /**
     * The model loads here on first use and is cached separately from the entity renderer's copy.
     */
    private BlockbenchDroneModel getModel() {
        if (model == null) {
            model = BlockbenchDroneModel.load(MODEL);
        }
        return model;
    }
}
