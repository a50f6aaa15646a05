/*
 * Draws invader and deserter mobs with the vanilla player model, swapping the stock held-item
 * layer for one that places the AK47 and adding a rank patch over deserters' heads. Each frame,
 * render picks arm poses from the held item and aggression, then calls the superclass render. That
 * call runs InvaderModel.setupAnim, which overwrites the arm angles when the AK47 is held, and
 * then draws the layers in the order they were added. The texture is chosen by isDeserter, and a
 * riding offset is kept inside a push/pop pair so it never leaks to other draws.
 */
package com.bellaren.deathwithwings.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.bellaren.deathwithwings.entity.DeserterEntity;
import com.bellaren.deathwithwings.entity.InvaderEntity;
import com.bellaren.deathwithwings.item.ModItems;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Renders invaders and deserters with the player model, an AK-aware hand layer and deserter rank patches. */
public final class InvaderRenderer extends HumanoidMobRenderer<InvaderEntity, PlayerModel<InvaderEntity>> {

    private static final ResourceLocation INVADER_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "deathwithwings", "textures/entity/invader.png");
    private static final ResourceLocation DESERTER_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "deathwithwings", "textures/entity/deserter.png");
    private static final ResourceLocation FREEDOM_RANK_1 = ResourceLocation.fromNamespaceAndPath(
            "deathwithwings", "textures/entity/freedom_rank_1.png");
    private static final ResourceLocation FREEDOM_RANK_2 = ResourceLocation.fromNamespaceAndPath(
            "deathwithwings", "textures/entity/freedom_rank_2.png");
    private static final ResourceLocation FREEDOM_RANK_3 = ResourceLocation.fromNamespaceAndPath(
            "deathwithwings", "textures/entity/freedom_rank_3.png");
    /**
     * Offsets and sizes for the rank patch, in the head's model space after translateAndRotate.
     * The patch quad spans -0.5..0.5, so after scaling it is 0.30 wide and 0.18 tall.
     */
    private static final double RANK_ICON_TRANSLATION_X = 0.52D;
    private static final double RANK_ICON_TRANSLATION_Y = -0.34D;
    private static final double RANK_ICON_TRANSLATION_Z = -0.08D;
    /**
     * The X scale is reused for Z in the scale call. Since the quad is flat, Z only affects the
     * 0.001 gap between its two faces.
     */
    private static final float RANK_ICON_SCALE_X = 0.30F;
    private static final float RANK_ICON_SCALE_Y = 0.18F;

    public InvaderRenderer(EntityRendererProvider.Context context) {
        // Builds the model from the baked vanilla player layer, with a shadow radius of 0.5.
        super(context, new InvaderModel(context.bakeLayer(ModelLayers.PLAYER)), 0.5F);
        // HumanoidMobRenderer already installs a stock ItemInHandLayer. It is removed here so held
        // items are not drawn twice, once by it and once by the AK-aware replacement.
        layers.removeIf(layer -> layer instanceof ItemInHandLayer<?, ?>);
        // Layers render in the order they are added, so the held item is drawn before the rank
        // patch.
        addLayer(new AkItemInHandLayer(this, context.getItemInHandRenderer()));
        addLayer(new DeserterRankLayer(this));
    }

    @Override
    public void render(InvaderEntity invader, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int packedLight) {
        // The model instance is shared by every invader this renderer draws. Both poses are reset
        // each frame so a pose set for one entity never carries over to the next.
        model.leftArmPose = HumanoidModel.ArmPose.EMPTY;
        model.rightArmPose = HumanoidModel.ArmPose.EMPTY;

        // An aggressive AK47 holder gets the two-handed crossbow pose on its main arm.
        // InvaderModel then overrides the arm angles for the AK47 anyway.
        if (invader.getMainHandItem().is(ModItems.AK47.get()) && invader.isAggressive()) {
            if (invader.getMainArm() == HumanoidArm.RIGHT) {
                model.rightArmPose = HumanoidModel.ArmPose.CROSSBOW_HOLD;
            } else {
                model.leftArmPose = HumanoidModel.ArmPose.CROSSBOW_HOLD;
            }
        } else if (!invader.getMainHandItem().isEmpty()) {
            if (invader.getMainArm() == HumanoidArm.RIGHT) {
                model.rightArmPose = HumanoidModel.ArmPose.ITEM;
            } else {
                model.leftArmPose = HumanoidModel.ArmPose.ITEM;
            }
        }

        pose.pushPose();
        if (invader.isPassenger()) {
            // Lower the body while riding.
            pose.translate(0.0D, -0.66D, 0.0D);
        }
        super.render(invader, yaw, partialTick, pose, buffer, packedLight);
        pose.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(InvaderEntity invader) {
        // Deserters and invaders share this renderer and differ only by the isDeserter flag.
        return invader.isDeserter() ? DESERTER_TEXTURE : INVADER_TEXTURE;
    }

    /**
     * Replaces the vanilla hand layer. The inherited render walks both hands and calls
     * renderArmWithItem for each one.
     */
    private static final class AkItemInHandLayer
            extends ItemInHandLayer<InvaderEntity, PlayerModel<InvaderEntity>> {
        /**
         * Kept so renderArmWithItem can draw the stack through the same ItemInHandRenderer passed
         * to the superclass.
         */
        private final ItemInHandRenderer itemRenderer;

        private AkItemInHandLayer(RenderLayerParent<InvaderEntity, PlayerModel<InvaderEntity>> parent,
                                  ItemInHandRenderer itemRenderer) {
            super(parent, itemRenderer);
            this.itemRenderer = itemRenderer;
        }

        @Override
        protected void renderArmWithItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context,
                                         HumanoidArm arm, PoseStack pose, MultiBufferSource buffer,
                                         int packedLight) {
            // An empty hand draws nothing and pushes no pose.
            if (stack.isEmpty()) {
                return;
            }

            pose.pushPose();
            // Moves to the hand, turns the item to point forward, then shifts it 1/16 sideways,
            // 0.125 on Y and -0.625 on Z. For example, the left arm gets x = -0.0625.
            getParentModel().translateToHand(arm, pose);
            pose.mulPose(Axis.XP.rotationDegrees(-90.0F));
            pose.mulPose(Axis.YP.rotationDegrees(180.0F));
            boolean left = arm == HumanoidArm.LEFT;
            pose.translate((left ? -1.0F : 1.0F) / 16.0F, 0.125F, -0.625F);
            // Only the AK47 gets the extra lift of 1/32 and an 18-degree yaw. That yaw is -18 for
            // the right hand and +18 for the left.
            if (stack.is(ModItems.AK47.get())) {
                // Nudge the rifle up and angle it inward toward the body.
                pose.translate(0.0F, 0.03125F, 0.0F);
                pose.mulPose(Axis.YP.rotationDegrees(left ? 18.0F : -18.0F));
            }
            // The left flag lets the item renderer mirror the model for the left hand.
            itemRenderer.renderItem(entity, stack, context, left, pose, buffer, packedLight);
            pose.popPose();
        }
    }

    /**
     * Draws a flat, double-sided, textured quad attached to the head of deserters that have a
     * positive combat level.
     */
    private static final class DeserterRankLayer
            extends RenderLayer<InvaderEntity, PlayerModel<InvaderEntity>> {
        private DeserterRankLayer(RenderLayerParent<InvaderEntity, PlayerModel<InvaderEntity>> parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack pose, MultiBufferSource buffer, int packedLight,
                           InvaderEntity invader, float limbSwing, float limbSwingAmount,
                           float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // Plain invaders are skipped, so the patch only ever appears on DeserterEntity
            // instances.
            if (!(invader instanceof DeserterEntity deserter)) {
                return;
            }
            int rank = deserter.getCombatLevel();
            // A combat level of zero or below means no patch.
            if (rank <= 0) {
                return;
            }
            pose.pushPose();
            // Applying the head's transform makes the patch follow the head's turn and tilt.
            getParentModel().head.translateAndRotate(pose);
            // Draw the rank patch on the head, with a back face so it shows from both sides.
            pose.translate(RANK_ICON_TRANSLATION_X, RANK_ICON_TRANSLATION_Y,
                    RANK_ICON_TRANSLATION_Z);
            pose.scale(RANK_ICON_SCALE_X, RANK_ICON_SCALE_Y, RANK_ICON_SCALE_X);
            // The translucent entity render type lets the rank texture's alpha blend with what is
            // behind it.
            VertexConsumer vertices = buffer.getBuffer(RenderType.entityTranslucent(rankTexture(rank)));
            PoseStack.Pose last = pose.last();
            // Front face: corners run (-,-), (+,-), (+,+), (-,+) with UVs matching each corner,
            // and the normal is +Z.
            addVertex(vertices, last, -0.5F, -0.5F, 0.0F, 0.0F, 0.0F, packedLight, 1.0F);
            addVertex(vertices, last, 0.5F, -0.5F, 0.0F, 1.0F, 0.0F, packedLight, 1.0F);
            addVertex(vertices, last, 0.5F, 0.5F, 0.0F, 1.0F, 1.0F, packedLight, 1.0F);
            addVertex(vertices, last, -0.5F, 0.5F, 0.0F, 0.0F, 1.0F, packedLight, 1.0F);
            // Back face: the same corners in reverse order, 0.001 behind the front to avoid depth
            // fighting. Its normal is -Z so the lighting matches the way it faces.
            addVertex(vertices, last, -0.5F, 0.5F, -0.001F, 0.0F, 1.0F, packedLight, -1.0F);
            addVertex(vertices, last, 0.5F, 0.5F, -0.001F, 1.0F, 1.0F, packedLight, -1.0F);
            addVertex(vertices, last, 0.5F, -0.5F, -0.001F, 1.0F, 0.0F, packedLight, -1.0F);
            addVertex(vertices, last, -0.5F, -0.5F, -0.001F, 0.0F, 0.0F, packedLight, -1.0F);
            pose.popPose();
        }

        /**
         * Levels 1 and 2 map to their own textures, and every level above 2 shares the third. For
         * example, level 5 uses FREEDOM_RANK_3.
         */
        private static ResourceLocation rankTexture(int rank) {
            return switch (rank) {
                case 1 -> FREEDOM_RANK_1;
                case 2 -> FREEDOM_RANK_2;
                default -> FREEDOM_RANK_3;
            };
        }

        /**
         * Emits one vertex in opaque white with no overlay tint and the given light. The normal
         * points along Z with the sign given, transformed by the pose.
         */
        private static void addVertex(VertexConsumer vertices, PoseStack.Pose pose,
                                      float x, float y, float z, float u, float v,
                                      int light, float normalZ) {
            vertices.addVertex(pose, x, y, z)
                    .setColor(255, 255, 255, 255)
                    .setUv(u, v)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(pose, 0.0F, 0.0F, normalZ);
        }
    }

    /**
     * Player model that holds the AK at the ready when idle and, when aggressive, aims it
     * along the head yaw and the entity's gun pitch.
     */
    private static final class InvaderModel extends PlayerModel<InvaderEntity> {
        /**
         * Limits in radians. The arm-pitch bounds cap final arm xRot, while the aim limits cap the
         * yaw and pitch inputs before they are scaled.
         */
        private static final float MIN_ARM_PITCH = -2.08F;
        private static final float MAX_ARM_PITCH = -0.9F;
        private static final float MAX_AIM_YAW = 0.78F;
        private static final float MAX_AIM_PITCH = 0.84F;

        /**
         * The false argument selects the wide-arm player model.
         */
        private InvaderModel(ModelPart root) {
            super(root, false);
        }

        @Override
        public void setupAnim(InvaderEntity entity, float limbSwing, float limbSwingAmount,
                              float ageInTicks, float netHeadYaw, float headPitch) {
            // The vanilla animation runs first, so any holder without an AK47 keeps it unchanged.
            // For the AK47, the arm angles below overwrite it.
            super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            if (!entity.getMainHandItem().is(ModItems.AK47.get())) {
                return;
            }
            boolean rightHanded = entity.getMainArm() == HumanoidArm.RIGHT;
            // Idle ready pose. The left-handed branch mirrors the right one by swapping the arms
            // and negating the yRot values.
            if (!entity.isAggressive()) {
                if (rightHanded) {
                    rightArm.xRot = -0.78F;
                    rightArm.yRot = -0.34F;
                    leftArm.xRot = -0.72F;
                    leftArm.yRot = 0.46F;
                } else {
                    leftArm.xRot = -0.78F;
                    leftArm.yRot = 0.34F;
                    rightArm.xRot = -0.72F;
                    rightArm.yRot = -0.46F;
                }
            } else {
                // Aim follows the head yaw and the gun pitch, both clamped to a limited range.
                float yaw = Mth.clamp(netHeadYaw * Mth.DEG_TO_RAD, -MAX_AIM_YAW, MAX_AIM_YAW);
                float pitch = Mth.clamp(entity.getGunAimPitch() * Mth.DEG_TO_RAD,
                        -MAX_AIM_PITCH, MAX_AIM_PITCH);
                // Example: a gun pitch of 60° is 1.047 rad, clamped to 0.84. Right-arm xRot is
                // -1.45 + 0.84*0.95 ≈ -0.652, which clamps to MAX_ARM_PITCH, -0.9. At a pitch of
                // -0.84 the result would be -2.248, which clamps to -2.08.
                if (rightHanded) {
                    rightArm.xRot = Mth.clamp(-1.45F + pitch * 0.95F,
                            MIN_ARM_PITCH, MAX_ARM_PITCH);
                    rightArm.yRot = Mth.clamp(-0.24F + yaw * 0.38F, -0.58F, 0.18F);
                    leftArm.xRot = Mth.clamp(-1.30F + pitch * 0.85F,
                            MIN_ARM_PITCH, MAX_ARM_PITCH);
                    leftArm.yRot = Mth.clamp(0.50F + yaw * 0.32F, 0.18F, 0.78F);
                } else {
                    leftArm.xRot = Mth.clamp(-1.45F + pitch * 0.95F,
                            MIN_ARM_PITCH, MAX_ARM_PITCH);
                    leftArm.yRot = Mth.clamp(0.24F + yaw * 0.38F, -0.18F, 0.58F);
                    rightArm.xRot = Mth.clamp(-1.30F + pitch * 0.85F,
                            MIN_ARM_PITCH, MAX_ARM_PITCH);
                    rightArm.yRot = Mth.clamp(-0.50F + yaw * 0.32F, -0.78F, -0.18F);
                }
            }
            // Clear the arm roll and keep the sleeves on the arms.
            leftArm.zRot = 0.0F;
            rightArm.zRot = 0.0F;
            // The sleeves were copied from the arms inside super.setupAnim, before the overrides
            // above. They must be copied again or they would stay at the vanilla angles.
            leftSleeve.copyFrom(leftArm);
            rightSleeve.copyFrom(rightArm);
        }
    }
}
