// Stand-in for Minecraft's net.minecraft.client.renderer.entity.ItemRenderer.
package net.minecraft.client.renderer.entity;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Draws item stacks. An item that hands in a custom renderer (IClientItemExtensions.getCustomRenderer, as for a
 * builtin/entity model) is drawn by it; any other item is a flat square on the item atlas.
 */
public class ItemRenderer {
    private static final ResourceLocation ITEM_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    private final BlockEntityWithoutLevelRenderer blockEntityRenderer;

    public ItemRenderer(BlockEntityWithoutLevelRenderer blockEntityRenderer) {
        this.blockEntityRenderer = blockEntityRenderer;
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay,
                             PoseStack poseStack, MultiBufferSource bufferSource, @Nullable Level level, int seed) {
        renderStatic(null, stack, context, false, poseStack, bufferSource, level, packedLight, packedOverlay, seed);
    }

    public void renderStatic(@Nullable LivingEntity entity, ItemStack stack, ItemDisplayContext context,
                             boolean leftHand, PoseStack poseStack, MultiBufferSource bufferSource,
                             @Nullable Level level, int packedLight, int packedOverlay, int seed) {
        render(stack, context, leftHand, poseStack, bufferSource, packedLight, packedOverlay);
    }

    public void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        if (stack.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        // Minecraft chooses the custom-renderer path from the baked model (builtin/entity) rather
        // than from the item extension; here an extension handing back this renderer's own
        // instance also falls through to the flat square.
        BlockEntityWithoutLevelRenderer custom = IClientItemExtensions.of(stack).getCustomRenderer();
        if (custom != null && custom != blockEntityRenderer) {
            poseStack.translate(-0.5F, -0.5F, -0.5F);
            custom.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        } else {
            // Minecraft draws the item's baked model after applying the display context's
            // transform; this stub ignores context and leftHand here and draws the same two-sided
            // square for every item.
            poseStack.translate(-0.5F, -0.5F, -0.5F);
            VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(ITEM_ATLAS));
            PoseStack.Pose pose = poseStack.last();
            flatQuad(consumer, pose, packedLight, packedOverlay, 0.53125F, 1.0F);
            flatQuad(consumer, pose, packedLight, packedOverlay, 0.46875F, -1.0F);
        }
        poseStack.popPose();
    }

    private static void flatQuad(VertexConsumer consumer, PoseStack.Pose pose, int light, int overlay, float z,
                                 float normalZ) {
        float[][] corners = normalZ > 0 ? new float[][] {{0, 0}, {1, 0}, {1, 1}, {0, 1}}
                : new float[][] {{0, 1}, {1, 1}, {1, 0}, {0, 0}};
        for (float[] corner : corners) {
            consumer.addVertex(pose, corner[0], corner[1], z)
                    .setColor(255, 255, 255, 255)
                    .setUv(corner[0], 1.0F - corner[1])
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(pose, 0.0F, 0.0F, normalZ);
        }
    }
}
