/*
 * Draws the drone item from a Blockbench model file rather than a baked item model, loading that
 * model on first render and caching it. Each render pushes a pose, applies a transform chosen by
 * display context, binds the drone entity texture with a cutout, no-cull render type, draws the
 * model with the stack's ammo value, and pops the pose. The public constructor takes the block
 * entity dispatcher and entity model set from the Minecraft singleton, so it needs a running
 * client.
 */
package com.bellaren.deathwithwings.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.bellaren.deathwithwings.DeathWithWingsMod;
import com.bellaren.deathwithwings.item.DroneItemState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class DroneItemRenderer extends BlockEntityWithoutLevelRenderer {
	private static final ResourceLocation MODEL = DeathWithWingsMod.id("models/entity/vampire_drone.bbmodel");
	private static final ResourceLocation TEXTURE = DeathWithWingsMod.id("textures/entity/vampire_drone.png");
	private BlockbenchDroneModel model;

	public DroneItemRenderer() {
		this(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
	}

	private DroneItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
		super(dispatcher, modelSet);
	}

	@Override
	public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
		// Push and pop keep the transforms below local to this item, so the caller's later
		// rendering does not inherit the offset, rotations or scale.
		poseStack.pushPose();
		applyDisplayTransform(displayContext, poseStack);
		VertexConsumer vertexConsumer = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
		// Passes the ammo value read from this stack through DroneItemState into the model's
		// render call.
		getModel().render(poseStack, vertexConsumer, packedLight, 0.0F, DroneItemState.getAmmo(stack));
		poseStack.popPose();
	}

	private static void applyDisplayTransform(ItemDisplayContext displayContext, PoseStack poseStack) {
		// Moves the origin to the centre of the unit block space, so the rotations and scale below
		// pivot there and not at a corner.
		poseStack.translate(0.5F, 0.5F, 0.5F);

		// Each branch rotates, shifts down along the rotated Y axis before scaling, scales, and
		// returns, so only one context's transform ever applies; in GUI, 0.40 makes one model unit
		// 0.40 of a block.
		if (displayContext == ItemDisplayContext.GUI) {
			poseStack.mulPose(Axis.XP.rotationDegrees(32.0F));
			poseStack.mulPose(Axis.YP.rotationDegrees(225.0F));
			poseStack.translate(0.0F, -0.18F, 0.0F);
			poseStack.scale(0.40F, 0.40F, 0.40F);
			return;
		}

		if (displayContext == ItemDisplayContext.GROUND) {
			poseStack.mulPose(Axis.YP.rotationDegrees(45.0F));
			poseStack.translate(0.0F, -0.24F, 0.0F);
			poseStack.scale(0.28F, 0.28F, 0.28F);
			return;
		}

		if (displayContext == ItemDisplayContext.FIXED) {
			poseStack.mulPose(Axis.XP.rotationDegrees(18.0F));
			poseStack.mulPose(Axis.YP.rotationDegrees(225.0F));
			poseStack.translate(0.0F, -0.18F, 0.0F);
			poseStack.scale(0.34F, 0.34F, 0.34F);
			return;
		}

		// firstPerson() matches both first-person hand contexts, which therefore share one pose.
		if (displayContext.firstPerson()) {
			poseStack.mulPose(Axis.XP.rotationDegrees(20.0F));
			poseStack.mulPose(Axis.YP.rotationDegrees(210.0F));
			poseStack.translate(0.0F, -0.20F, 0.0F);
			poseStack.scale(0.30F, 0.30F, 0.30F);
			return;
		}

		// Any context not matched above, such as third-person hands, falls through to this
		// smallest-but-one scale of 0.27.
		poseStack.mulPose(Axis.XP.rotationDegrees(18.0F));
		poseStack.mulPose(Axis.YP.rotationDegrees(215.0F));
		poseStack.translate(0.0F, -0.20F, 0.0F);
		poseStack.scale(0.27F, 0.27F, 0.27F);
	}

	/**
	 * Loads the model once, on the first render, and reuses it afterwards.
	 */
	private BlockbenchDroneModel getModel() {
		if (model == null) {
			model = BlockbenchDroneModel.load(MODEL);
		}
		return model;
	}
}
