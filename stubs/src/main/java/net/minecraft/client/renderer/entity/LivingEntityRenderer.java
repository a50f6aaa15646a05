// Stand-in for Minecraft's net.minecraft.client.renderer.entity.LivingEntityRenderer.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

/** Poses the entity's model from its body/head rotation, draws it, then draws each layer on top. */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>>
        extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // Forge's LivingEntityRenderer posts RenderLivingEvent.Pre and Post around drawing; this
        // stub posts neither.
        poseStack.pushPose();
        float bodyYaw = rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        float headYaw = rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
        float netHeadYaw = wrapDegrees(headYaw - bodyYaw);
        float headPitch = entity.xRotO + partialTick * (entity.getXRot() - entity.xRotO);
        float ageInTicks = entity.tickCount + partialTick;
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - bodyYaw));
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        // Limb swing and swing amount are always 0 here, whereas Minecraft feeds the walk
        // animation's position and speed, so legs and arms never swing in this stub.
        model.setupAnim(entity, 0.0F, 0.0F, ageInTicks, netHeadYaw, headPitch);
        if (!entity.isInvisible()) {
            // A hurt entity keeps NO_OVERLAY in this stub; Minecraft passes overlay coordinates
            // that tint it red.
            model.renderToBuffer(poseStack,
                    bufferSource.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity))),
                    packedLight, OverlayTexture.NO_OVERLAY);
        }
        if (!entity.isSpectator()) {
            for (RenderLayer<T, M> layer : layers) {
                layer.render(poseStack, bufferSource, packedLight, entity, 0.0F, 0.0F, partialTick, ageInTicks,
                        netHeadYaw, headPitch);
            }
        }
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    private static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    private static float rotLerp(float delta, float from, float to) {
        return from + delta * wrapDegrees(to - from);
    }
}
