/*
 * Draws a DroneBombEntity in one of three ways based on its kind. Missiles and rockets use their
 * own animated Blockbench models, pitched to follow flight. Blank bombs appear as a spinning item,
 * and every other kind, artillery included, uses one part of the drone model turned to point down.
 * Each branch pushes a pose, applies the interpolated yaw, and pops before calling the base
 * render, so the base renderer's extras are not rotated. Models load on first use and are then
 * cached in this renderer.
 */
package com.bellaren.deathwithwings.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.bellaren.deathwithwings.DeathWithWingsMod;
import com.bellaren.deathwithwings.entity.DroneBombEntity;
import com.bellaren.deathwithwings.item.ModItems;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class DroneBombRenderer extends EntityRenderer<DroneBombEntity> {
    private static final ResourceLocation MODEL = DeathWithWingsMod.id("models/entity/vampire_drone.bbmodel");
    private static final ResourceLocation TEXTURE = DeathWithWingsMod.id("textures/entity/vampire_drone.png");
    private static final ResourceLocation MISSILE_MODEL = DeathWithWingsMod.id("models/entity/cruise_missile.bbmodel");
    private static final ResourceLocation MISSILE_TEXTURE = DeathWithWingsMod.id("textures/entity/cruise_missile.png");
    private static final ResourceLocation ROCKET_MODEL = DeathWithWingsMod.id("models/entity/mlrs_rocket.bbmodel");
    private static final ResourceLocation ROCKET_TEXTURE = DeathWithWingsMod.id("textures/entity/mlrs_rocket.png");
    /**
     * Name of the single part drawn from the drone model for ordinary and artillery bombs.
     */
    private static final String BOMB_PART = "bomb_1";
    /**
     * Scale factors that shrink the Blockbench model units to world size.
     */
    private static final float BOMB_SCALE = 0.062F;
    private static final float MISSILE_SCALE = 0.08F;
    private static final float ROCKET_SCALE = 0.07F;
    private final ItemRenderer itemRenderer;
    /**
     * Each model is null until it is first needed, then loaded once.
     */
    private BlockbenchDroneModel model;
    private BlockbenchDroneModel missileModel;
    private BlockbenchDroneModel rocketModel;

    public DroneBombRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.getItemRenderer();
        this.shadowRadius = 0.22F;
    }

    @Override
    public void render(DroneBombEntity bomb, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        // Blends last tick's yaw with the current one for smooth motion; 180 − yaw turns the model
        // to face the heading, so a yaw of 90 gives a 90° turn.
        float yaw = Mth.lerp(partialTick, bomb.yRotO, bomb.getYRot());
        poseStack.mulPose(Axis.YP.rotationDegrees(180F - yaw));
        // Flight kinds are checked first, so a missile or rocket never reaches the blank or
        // artillery branches.
        if (bomb.isMissile() || bomb.isRocket()) {
            float pitch = Mth.lerp(partialTick, bomb.xRotO, bomb.getXRot());
            // Lifts the pivot 0.2 blocks before pitching, so the body tilts about a point above
            // the entity's origin.
            poseStack.translate(0.0F, 0.2F, 0.0F);
            poseStack.mulPose(Axis.XP.rotationDegrees(-pitch));
            ResourceLocation texture = bomb.isRocket() ? ROCKET_TEXTURE : MISSILE_TEXTURE;
            VertexConsumer flightConsumer = buffer.getBuffer(RenderType.entityCutoutNoCull(texture));
            BlockbenchDroneModel flightModel = bomb.isRocket() ? getRocketModel() : getMissileModel();
            // Age in ticks plus the partial tick drives the model's animation smoothly between
            // ticks.
            flightModel.renderCentered(poseStack, flightConsumer, packedLight, bomb.tickCount + partialTick,
                    bomb.isRocket() ? ROCKET_SCALE : MISSILE_SCALE);
            // The pose is popped before the base render so the name tag and other extras use the
            // unrotated pose.
            poseStack.popPose();
            super.render(bomb, entityYaw, partialTick, poseStack, buffer, packedLight);
            return;
        }
        if (bomb.isBlank()) {
            renderPaper(bomb, poseStack, buffer, packedLight, bomb.tickCount + partialTick);
            poseStack.popPose();
            super.render(bomb, entityYaw, partialTick, poseStack, buffer, packedLight);
            return;
        }
        if (bomb.isArtillery()) {
            float pitch = Mth.lerp(partialTick, bomb.xRotO, bomb.getXRot());
            // Artillery pitch eases the downward tilt: a pitch of 0 gives −90°, the same as a
            // plain bomb, and a pitch of 90 gives 0°.
            poseStack.mulPose(Axis.XP.rotationDegrees(-90F + pitch));
        } else {
            poseStack.mulPose(Axis.XP.rotationDegrees(-90F));
        }
        VertexConsumer vertexConsumer = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        getModel().renderPartCentered(poseStack, vertexConsumer, packedLight, BOMB_PART, BOMB_SCALE);
        poseStack.popPose();
        super.render(bomb, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /**
     * Raised 0.18 blocks, tilted 72° and spun 7° per tick about Z, so at age 20 it has turned
     * 140°; then drawn at 0.72 size as the ground item, using the entity id as the render seed.
     */
    private void renderPaper(DroneBombEntity bomb, PoseStack poseStack, MultiBufferSource buffer, int packedLight, float age) {
        poseStack.translate(0.0F, 0.18F, 0.0F);
        poseStack.mulPose(Axis.XP.rotationDegrees(72F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(age * 7.0F));
        poseStack.scale(0.72F, 0.72F, 0.72F);
        itemRenderer.renderStatic(new ItemStack(ModItems.BLANK_BOMB.get()), ItemDisplayContext.GROUND,
                packedLight, OverlayTexture.NO_OVERLAY, poseStack, buffer, bomb.level(), bomb.getId());
    }

    private BlockbenchDroneModel getModel() {
        if (model == null) {
            model = BlockbenchDroneModel.load(MODEL);
        }
        return model;
    }

    private BlockbenchDroneModel getMissileModel() {
        if (missileModel == null) {
            missileModel = BlockbenchDroneModel.load(MISSILE_MODEL);
        }
        return missileModel;
    }

    private BlockbenchDroneModel getRocketModel() {
        if (rocketModel == null) {
            rocketModel = BlockbenchDroneModel.load(ROCKET_MODEL);
        }
        return rocketModel;
    }

    /**
     * Every kind returns the drone texture here, while render picks its own texture for each
     * branch.
     */
    @Override
    public ResourceLocation getTextureLocation(DroneBombEntity entity) {
        return TEXTURE;
    }
}
