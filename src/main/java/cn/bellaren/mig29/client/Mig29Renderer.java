/*
 * Draws the aircraft entity from a mesh that is loaded on the first render call, split into
 * batches that each name a channel and a texture index. The whole model is rotated by the entity's
 * interpolated orientation about a point ATTITUDE_PIVOT_Y above its origin. It is then shifted by
 * a configured offset that depends on whether the gear counts as retracted, and scaled by 1/16.
 * For each batch, the channel decides whether it is drawn (missile mask bits, gear threshold) and
 * how it turns about its stored pivot, before its vertices are emitted.
 */
package cn.bellaren.mig29.client;

import cn.bellaren.mig29.config.Mig29Config;
import cn.bellaren.mig29.entity.Mig29Entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class Mig29Renderer extends EntityRenderer<Mig29Entity> {
    /**
     * Null until the first render, then reused for every entity this renderer draws.
     */
    private Mig29Mesh mesh;

    public Mig29Renderer(EntityRendererProvider.Context context) {
        super(context);
        shadowRadius = 7.5F;
        shadowStrength = 0.72F;
    }

    @Override
    public boolean shouldRender(Mig29Entity entity, Frustum frustum, double camX, double camY, double camZ) {
        // Culling tests the bounding box grown by 12 horizontally and 6 vertically on each side,
        // so the entity is still drawn while its own box is off screen but the enlarged region is
        // in view.
        return frustum.isVisible(entity.getBoundingBox().inflate(12.0D, 6.0D, 12.0D));
    }

    @Override
    public void render(Mig29Entity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        if (mesh == null) {
            mesh = Mig29Mesh.load();
        }

        poseStack.pushPose();
        // visible() hides gear batches at this same threshold, so the offset switch and the gear
        // disappearing happen on the same frame.
        boolean gearUp = entity.gear(partialTicks)
                >= Mig29Config.GEAR_HIDE_PROGRESS.get().floatValue();
        // Translating up, rotating and translating back makes the orientation turn the model about
        // the pivot height rather than about the entity's origin.
        poseStack.translate(0.0F, Mig29Entity.ATTITUDE_PIVOT_Y, 0.0F);
        poseStack.mulPose(entity.getRenderOrientation(partialTicks));
        poseStack.translate(0.0F, -Mig29Entity.ATTITUDE_PIVOT_Y, 0.0F);
        poseStack.translate(
                (gearUp ? Mig29Config.MODEL_OFFSET_GEAR_UP_X
                        : Mig29Config.MODEL_OFFSET_X).get().floatValue(),
                (gearUp ? Mig29Config.MODEL_OFFSET_GEAR_UP_Y
                        : Mig29Config.MODEL_OFFSET_Y).get().floatValue(),
                (gearUp ? Mig29Config.MODEL_OFFSET_GEAR_UP_Z
                        : Mig29Config.MODEL_OFFSET_Z).get().floatValue()
        );
        poseStack.scale(0.0625F, 0.0625F, 0.0625F);

        for (Mig29Mesh.Batch batch : mesh.batches) {
            if (!visible(entity, batch.channel(), partialTicks)) {
                continue;
            }

            // A push and pop per batch keeps one channel's rotation from carrying into the next
            // batch.
            poseStack.pushPose();
            animate(poseStack, entity, batch.channel(), partialTicks);
            Mig29Mesh.Texture texture = mesh.textures.get(batch.texture());
            VertexConsumer consumer = buffers.getBuffer(
                    RenderType.entityCutoutNoCull(texture.location())
            );
            float[] vertices = batch.vertices();
            PoseStack.Pose pose = poseStack.last();
            // Each vertex is 8 floats: position, texture pixel coordinates, normal.
            for (int i = 0; i < vertices.length; i += 8) {
                emit(consumer, pose, vertices, i, texture, packedLight);
            }
            poseStack.popPose();
        }

        poseStack.popPose();
        // This runs after the outer pop, so the base renderer works in the unrotated entity frame.
        super.render(entity, entityYaw, partialTicks, poseStack, buffers, packedLight);
    }

    private static void emit(VertexConsumer consumer, PoseStack.Pose pose, float[] vertices, int index, Mig29Mesh.Texture texture, int packedLight) {
        // UVs are stored in texture pixels and divided by the texture size; for example, u = 512
        // on a 2048-wide texture gives 0.25. The normal goes through the pose so lighting follows
        // the rotation.
        consumer.addVertex(pose.pose(), vertices[index], vertices[index + 1], vertices[index + 2])
            .setColor(255, 255, 255, 255)
            .setUv(
                vertices[index + 3] / texture.width(),
                vertices[index + 4] / texture.height()
            )
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(packedLight)
            .setNormal(pose, vertices[index + 5], vertices[index + 6], vertices[index + 7]);
    }

    private boolean visible(Mig29Entity entity, String channel, float partialTicks) {
        if (channel.startsWith("missile_")) {
            // Each missile slot is one bit of the entity's missile mask.
            int bit = switch (channel) {
                case "missile_l1" -> 0;
                case "missile_l2" -> 1;
                case "missile_r1" -> 2;
                default -> 3;
            };
            return (entity.getMissileMask() & (1 << bit)) != 0;
        }
        if (channel.startsWith("gear_")) {
            return entity.gear(partialTicks)
                    < Mig29Config.GEAR_HIDE_PROGRESS.get().floatValue();
        }
        return true;
    }

    private void animate(PoseStack poseStack, Mig29Entity entity, String channel, float partialTicks) {
        Vector3f pivot = mesh.pivots.get(channel);
        // Channels with no pivot in the mesh are drawn without any extra rotation.
        if (pivot == null) {
            return;
        }
        // Angles are in degrees. An aileron value of 0.5 gives +10 on the left and -10 on the
        // right, so the pair deflect opposite ways. Both stabilators and both rudders share one
        // sign.
        float angle = switch (channel) {
            case "aileron_left" -> entity.aileron(partialTicks) * 20.0F;
            case "aileron_right" -> -entity.aileron(partialTicks) * 20.0F;
            case "stabilator_left", "stabilator_right" -> -entity.stabilator(partialTicks) * 16.0F;
            case "rudder_left", "rudder_right" -> entity.rudder(partialTicks) * 12.0F;
            case "gear_nose" -> entity.gear(partialTicks)
                    * Mig29Config.GEAR_NOSE_RETRACTION_DEGREES.get().floatValue();
            case "gear_left", "gear_right" -> entity.gear(partialTicks)
                    * Mig29Config.GEAR_MAIN_RETRACTION_DEGREES.get().floatValue();
            default -> 0.0F;
        };
        // A zero angle skips the pivot transforms entirely, which also covers channels hit by the
        // default case.
        if (angle == 0.0F) {
            return;
        }

        poseStack.translate(pivot.x, pivot.y, pivot.z);
        Quaternionf rotation = new Quaternionf();
        // Rudders turn about the Y axis; every other animated channel turns about X.
        if (channel.startsWith("rudder_")) {
            rotation.rotationY((float) Math.toRadians(angle));
        } else {
            rotation.rotationX((float) Math.toRadians(angle));
        }
        poseStack.mulPose(rotation);
        poseStack.translate(-pivot.x, -pivot.y, -pivot.z);
    }

    @Override
    public ResourceLocation getTextureLocation(Mig29Entity entity) {
        // This fixed location is not what the batches draw with; render() takes each batch's
        // texture from the mesh instead.
        return ResourceLocation.fromNamespaceAndPath(
                "deathwithwings",
                "textures/entity/mig29_digital_camo_2k.png"
        );
    }
}
