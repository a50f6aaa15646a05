/*
 * Draws a thrown BellarenEntity as the Bellaren item model rather than a dedicated entity model.
 * The item is raised, turned to the entity's interpolated yaw and pitch, and scaled up.
 */
package com.bellaren.deathwithwings.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.bellaren.deathwithwings.DeathWithWingsMod;
import com.bellaren.deathwithwings.entity.BellarenEntity;
import com.bellaren.deathwithwings.item.ModItems;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class BellarenRenderer extends EntityRenderer<BellarenEntity> {
    /**
     * Only reported through getTextureLocation, because the visible mesh comes from the item model
     * drawn in render.
     */
    private static final ResourceLocation TEXTURE = DeathWithWingsMod.id("textures/item/bellaren.png");
    private static final float ITEM_SCALE = 1.6F;
    private final ItemRenderer itemRenderer;

    public BellarenRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.getItemRenderer();
        this.shadowRadius = 0.15F;
    }

    @Override
    public void render(BellarenEntity bellaren, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        // rotLerp takes the shorter way round the circle, so a yaw going from 350 to 10 degrees
        // passes through 0 instead of sweeping back through 180. Pitch does not wrap, so it uses
        // plain lerp.
        float yaw = Mth.rotLerp(partialTick, bellaren.yRotO, bellaren.getYRot());
        float pitch = Mth.lerp(partialTick, bellaren.xRotO, bellaren.getXRot());
        // Lifts the item a quarter block before rotating, so it turns about that raised point.
        poseStack.translate(0.0F, 0.25F, 0.0F);
        // Projectile rotation: the item's tip (its sprite's top-right corner) points along the flight direction.
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw - 90.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(pitch - 45.0F));
        // Scaling after the rotations acts in the item's own frame, enlarging it 1.6 times evenly
        // without changing the angles.
        poseStack.scale(ITEM_SCALE, ITEM_SCALE, ITEM_SCALE);
        // A fresh default stack is drawn every frame, so data on the thrown copy does not change
        // its look. The entity id is passed as the render seed.
        itemRenderer.renderStatic(new ItemStack(ModItems.BELLAREN.get()), ItemDisplayContext.GROUND,
                packedLight, OverlayTexture.NO_OVERLAY, poseStack, buffer, bellaren.level(), bellaren.getId());
        // Popped before super.render, so the base renderer's drawing uses the untransformed pose.
        poseStack.popPose();
        super.render(bellaren, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(BellarenEntity entity) {
        return TEXTURE;
    }
}
