/*
 * Draws the missile item using the same mesh as the in-world missile. It centres the model in the
 * item's unit cube, tilts it only for inventory icons, and shrinks it. In held contexts it first
 * lets the held-item config adjust the pose and supply an extra scale factor. The mesh is loaded
 * on the first render and then reused.
 */
package cn.bellaren.mig29.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.bellaren.deathwithwings.config.HeldItemModelConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class MissileItemRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Icon constants are in block units and degrees. The offset of 0.5 moves the origin to the
     * centre of the item's unit cube.
     */
    private static final float ICON_OFFSET_X = 0.50F;
    private static final float ICON_OFFSET_Y = 0.50F;
    private static final float ICON_OFFSET_Z = 0.50F;
    private static final float ICON_ROTATION_X = 45.0F;
    private static final float ICON_ROTATION_Y = -30.0F;
    private static final float ICON_ROTATION_Z = 0.0F;
    private static final float ICON_SCALE = 0.4384F;
    private static final float MODEL_OFFSET_X = 0.0F;
    private static final float MODEL_OFFSET_Y = 0.0F;
    private static final float MODEL_OFFSET_Z = 0.0F;

    /**
     * Null until the first render, so the resource is read only once the client is drawing.
     */
    private MissileMesh mesh;

    public MissileItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack,
                             ItemDisplayContext mode,
                             PoseStack poseStack,
                             MultiBufferSource bufferSource,
                             int packedLight,
                             int packedOverlay) {
        if (mesh == null) {
            mesh = MissileMesh.load();
        }
        poseStack.pushPose();
        // Dropped items sit lower, at Y 0.20 instead of 0.50.
        poseStack.translate(
                ICON_OFFSET_X,
                mode == ItemDisplayContext.GROUND ? 0.20F : ICON_OFFSET_Y,
                ICON_OFFSET_Z
        );
        if (mode == ItemDisplayContext.GUI) {
            poseStack.mulPose(Axis.XP.rotationDegrees(ICON_ROTATION_X));
            poseStack.mulPose(Axis.YP.rotationDegrees(ICON_ROTATION_Y));
            poseStack.mulPose(Axis.ZP.rotationDegrees(ICON_ROTATION_Z));
        }
        // For held contexts, apply changes the pose itself and returns a multiplier. Other
        // contexts use 1, so a GUI icon ends up scaled by exactly 0.4384.
        float heldScale = HeldItemModelConfig.isHeld(mode)
                ? HeldItemModelConfig.apply(poseStack, HeldItemModelConfig.MISSILE) : 1.0F;
        poseStack.scale(ICON_SCALE * heldScale, ICON_SCALE * heldScale, ICON_SCALE * heldScale);
        poseStack.translate(MODEL_OFFSET_X, MODEL_OFFSET_Y, MODEL_OFFSET_Z);
        // The mesh applies a further 1/16 scale and recentres itself, so one mesh unit becomes
        // 0.4384/16 of a block here.
        mesh.render(poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }
}
