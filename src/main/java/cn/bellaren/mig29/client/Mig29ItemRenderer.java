/*
 * Draws the MiG-29 item from a Mig29Mesh, loaded on first use, by writing each batch's packed
 * vertices into an entity cutout buffer. The pose is first set by display context. GUI icons use a
 * configured offset and X, Y and Z rotations, and other contexts are centered in the item box.
 * Held contexts also get a transform and scale factor from HeldItemModelConfig. Every context then
 * gets the configured scale and model offset. The push/pop pair keeps these transforms from
 * reaching whatever renders next.
 */
package cn.bellaren.mig29.client;

import cn.bellaren.mig29.config.Mig29Config;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.bellaren.deathwithwings.config.HeldItemModelConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class Mig29ItemRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Stays null until the first renderByItem call loads it.
     */
    private Mig29Mesh mesh;

    public Mig29ItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        if (mesh == null) {
            mesh = Mig29Mesh.load();
        }

        pose.pushPose();
        boolean inventoryIcon = context == ItemDisplayContext.GUI;
        if (inventoryIcon) {
            pose.translate(Mig29Config.ITEM_ICON_OFFSET_X.get().floatValue(),
                    Mig29Config.ITEM_ICON_OFFSET_Y.get().floatValue(),
                    Mig29Config.ITEM_ICON_OFFSET_Z.get().floatValue());
        } else {
            // Outside the GUI, the model is centered in the unit item box, but it sits lower on
            // the ground, at y 0.2 rather than 0.5.
            pose.translate(0.5F, context == ItemDisplayContext.GROUND ? 0.2F : 0.5F, 0.5F);
        }

        // The rotations multiply in X, Y, Z order, and changing that order changes the final
        // orientation.
        if (inventoryIcon) {
            pose.mulPose(Axis.XP.rotationDegrees(
                    Mig29Config.ITEM_ICON_ROTATION_X.get().floatValue()));
            pose.mulPose(Axis.YP.rotationDegrees(
                    Mig29Config.ITEM_ICON_ROTATION_Y.get().floatValue()));
            pose.mulPose(Axis.ZP.rotationDegrees(
                    Mig29Config.ITEM_ICON_ROTATION_Z.get().floatValue()));
        }
        // HeldItemModelConfig.apply receives the pose and returns a factor that multiplies the
        // configured scale, while other contexts use 1. For example, scale 0.5 with factor 2 draws
        // at 1.0.
        float heldScale = HeldItemModelConfig.isHeld(context)
                ? HeldItemModelConfig.apply(pose, HeldItemModelConfig.MIG29) : 1.0F;
        float scale = Mig29Config.ITEM_ICON_SCALE.get().floatValue() * heldScale;
        pose.scale(scale, scale, scale);
        // This offset comes after scaling, so it is in mesh units and shrinks or grows with the
        // scale.
        pose.translate(Mig29Config.ITEM_ICON_MODEL_OFFSET_X.get().floatValue(),
                Mig29Config.ITEM_ICON_MODEL_OFFSET_Y.get().floatValue(),
                Mig29Config.ITEM_ICON_MODEL_OFFSET_Z.get().floatValue());
        // Each vertex is packed as x, y, z, u, v, nx, ny, nz.
        for (Mig29Mesh.Batch batch : mesh.batches) {
            // The batch's texture index picks its texture and buffer. No culling is used, so faces
            // draw from both sides.
            Mig29Mesh.Texture texture = mesh.textures.get(batch.texture());
            VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(texture.location()));
            float[] data = batch.vertices();
            PoseStack.Pose current = pose.last();
            // The loop steps 8 floats per vertex. Stored u and v are divided by the texture size,
            // so u 64 on a 256-wide texture becomes 0.25. Normals are transformed by the current
            // pose.
            for (int vertex = 0; vertex < data.length; vertex += 8) {
                consumer.addVertex(current.pose(), data[vertex], data[vertex + 1], data[vertex + 2])
                        .setColor(255, 255, 255, 255)
                        .setUv(data[vertex + 3] / texture.width(), data[vertex + 4] / texture.height())
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(light)
                        .setNormal(current, data[vertex + 5], data[vertex + 6], data[vertex + 7]);
            }
        }
        // Restores the pose stack to the state the caller passed in.
        pose.popPose();
    }
}
