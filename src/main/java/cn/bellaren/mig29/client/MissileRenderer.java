/*
 * Renders the missile entity with the shared missile mesh, turned by its interpolated yaw and
 * pitch. It replaces the default culling with a distance check based on the player's render
 * distance, plus a frustum test against an enlarged hitbox.
 */
package cn.bellaren.mig29.client;

import cn.bellaren.mig29.entity.MissileEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class MissileRenderer extends EntityRenderer<MissileEntity> {
    private MissileMesh mesh;

    public MissileRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Shadow radius is in blocks.
        shadowRadius = 0.18F;
    }

    @Override
    public boolean shouldRender(MissileEntity entity, Frustum frustum,
                                double camX, double camY, double camZ) {
        // The range is the render distance in chunks times 16, plus 32 blocks. For example, 12
        // chunks gives 224 blocks.
        double range = Minecraft.getInstance().options.renderDistance().get() * 16.0D + 32.0D;
        double dx = entity.getX() - camX;
        double dy = entity.getY() - camY;
        double dz = entity.getZ() - camZ;
        // Comparing squared distances avoids a square root. Inflating the box by 2 blocks keeps
        // the model drawn while parts of it outside the hitbox are still on screen.
        return dx * dx + dy * dy + dz * dz <= range * range
                && frustum.isVisible(entity.getBoundingBox().inflate(2.0D));
    }

    @Override
    public void render(MissileEntity entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        if (mesh == null) {
            mesh = MissileMesh.load();
        }
        // rotLerp takes the short way across the ±180 wrap for yaw. Pitch does not wrap, so plain
        // lerp is enough.
        float yaw = Mth.rotLerp(partialTicks, entity.yRotO, entity.getYRot());
        float pitch = Mth.lerp(partialTicks, entity.xRotO, entity.getXRot());
        poseStack.pushPose();
        // Yaw is applied before pitch, so the pitch tilts the model within the already yawed
        // frame.
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
        mesh.render(poseStack, buffers, packedLight);
        poseStack.popPose();
        // Called after popPose, so the base renderer's extras such as the name tag use the
        // unrotated pose.
        super.render(entity, entityYaw, partialTicks, poseStack, buffers, packedLight);
    }

    /**
     * The mesh draws with the texture from its own batch and does not use this value.
     */
    @Override
    public ResourceLocation getTextureLocation(MissileEntity entity) {
        return ResourceLocation.fromNamespaceAndPath(
                "deathwithwings",
                "textures/entity/mig29_details_1k.png"
        );
    }
}
