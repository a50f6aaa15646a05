/*
 * Draws the remote control headgear items in every item display context. renderByItem moves and
 * scales the pose for the context, draws a default-namespace armor helmet head first for
 * integrated helmets, then always draws the goggles model with the visor texture. Both models are
 * baked once in the constructor and reused for every stack. armorTexture chooses the helmet
 * texture by item identity, and leather helmets are also tinted with their dye and given the
 * overlay layer.
 */
package com.bellaren.deathwithwings.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.bellaren.deathwithwings.DeathWithWingsMod;
import com.bellaren.deathwithwings.config.HeldItemModelConfig;
import com.bellaren.deathwithwings.item.IntegratedRemoteControlHelmetItem;
import com.bellaren.deathwithwings.item.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;

public final class RemoteControlHeadgearItemRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation VISOR_TEXTURE = DeathWithWingsMod.id(
            "textures/models/armor/remote_control_helmet_gradient_texture.png");
    private final RemoteControlGogglesModel goggles;
    private final HumanoidModel<?> armorModel;

    public RemoteControlHeadgearItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                Minecraft.getInstance().getEntityModels());
        var models = Minecraft.getInstance().getEntityModels();
        this.goggles = new RemoteControlGogglesModel(
                models.bakeLayer(RemoteControlGogglesModel.LAYER));
        // Only the head part of this inner armor model is ever drawn, so the helmet sits where a
        // worn helmet would.
        this.armorModel = new HumanoidModel<>(
                models.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR));
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                             MultiBufferSource buffers, int light, int overlay) {
        boolean integrated = stack.getItem() instanceof IntegratedRemoteControlHelmetItem;
        // Paired with popPose at the end, so the caller's pose is unchanged after rendering.
        pose.pushPose();
        if (context == ItemDisplayContext.GUI) {
            // Centres the model in the unit item cube, then tilts and turns it for a three-quarter
            // view in slots.
            pose.translate(0.5F, 0.28F, 0.5F);
            pose.mulPose(Axis.XP.rotationDegrees(22.5F));
            pose.mulPose(Axis.YP.rotationDegrees(-42.0F));
        } else {
            // Ground items sit lower (0.18) than all other non-GUI contexts (0.4).
            pose.translate(0.5F, context == ItemDisplayContext.GROUND ? 0.18F : 0.4F, 0.5F);
        }
        // Only held contexts get the configured headgear transform and scale; all others keep a
        // scale of 1.
        float heldScale = HeldItemModelConfig.isHeld(context)
                ? HeldItemModelConfig.apply(pose, HeldItemModelConfig.HEADGEAR)
                : 1.0F;
        // The negative Y and Z flip into entity model space; with heldScale 1 this gives 0.92,
        // -0.92, -0.92.
        pose.scale(0.92F * heldScale, -0.92F * heldScale, -0.92F * heldScale);

        if (integrated) {
            VertexConsumer armor = buffers.getBuffer(RenderType.entityCutoutNoCull(armorTexture(stack)));
            if (stack.is(ModItems.LEATHER_REMOTE_CONTROL_HELMET.get())) {
                // An undyed helmet falls back to 0xFFA06540, and ORing 0xFF000000 forces full
                // alpha on any dye colour.
                int rgb = DyedItemColor.getOrDefault(stack, 0xFFA06540);
                this.armorModel.head.render(pose, armor, light, OverlayTexture.NO_OVERLAY, 0xFF000000 | rgb);
                VertexConsumer overlayConsumer = buffers.getBuffer(RenderType.entityCutoutNoCull(
                        ResourceLocation.withDefaultNamespace(
                                "textures/models/armor/leather_layer_1_overlay.png")));
                // The overlay is drawn untinted on top of the dyed base layer.
                this.armorModel.head.render(pose, overlayConsumer, light, OverlayTexture.NO_OVERLAY);
            } else {
                this.armorModel.head.render(pose, armor, light, OverlayTexture.NO_OVERLAY);
            }
        }

        VertexConsumer visor = buffers.getBuffer(RenderType.entityCutoutNoCull(VISOR_TEXTURE));
        this.goggles.render(pose, visor, light, OverlayTexture.NO_OVERLAY, integrated);
        pose.popPose();
    }

    /**
     * Any item that matches none of the six listed helmets falls through to the turtle texture.
     */
    private static ResourceLocation armorTexture(ItemStack stack) {
        String material;
        if (stack.is(ModItems.LEATHER_REMOTE_CONTROL_HELMET.get())) material = "leather";
        else if (stack.is(ModItems.CHAINMAIL_REMOTE_CONTROL_HELMET.get())) material = "chainmail";
        else if (stack.is(ModItems.IRON_REMOTE_CONTROL_HELMET.get())) material = "iron";
        else if (stack.is(ModItems.GOLDEN_REMOTE_CONTROL_HELMET.get())) material = "gold";
        else if (stack.is(ModItems.DIAMOND_REMOTE_CONTROL_HELMET.get())) material = "diamond";
        else if (stack.is(ModItems.NETHERITE_REMOTE_CONTROL_HELMET.get())) material = "netherite";
        else material = "turtle";
        // For example, an iron helmet resolves to textures/models/armor/iron_layer_1.png in the
        // default namespace.
        return ResourceLocation.withDefaultNamespace(
                "textures/models/armor/" + material + "_layer_1.png");
    }
}
