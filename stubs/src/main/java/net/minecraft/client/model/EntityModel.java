// Stand-in for Minecraft's net.minecraft.client.model.EntityModel.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.entity.Entity;

/** A model posed from an entity each frame and then drawn into a vertex consumer. */
public abstract class EntityModel<T extends Entity> {
    protected EntityModel() {
    }

    public abstract void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                   float netHeadYaw, float headPitch);

    public abstract void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int packedLight,
                                        int packedOverlay, int color);

    public final void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int packedLight,
                                     int packedOverlay) {
        renderToBuffer(poseStack, consumer, packedLight, packedOverlay, 0xFFFFFFFF);
    }
}
