/*
 * Draws a goggles model over the head of any visible player wearing remote-control headgear. The
 * model is baked once in the constructor and reused each frame. Each draw follows the head
 * transform, scales the goggles slightly, and renders them full-bright, passing a flag that tells
 * the model whether the head slot holds the integrated helmet item.
 */
package com.bellaren.deathwithwings.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.bellaren.deathwithwings.DeathWithWingsMod;
import com.bellaren.deathwithwings.item.IntegratedRemoteControlHelmetItem;
import com.bellaren.deathwithwings.item.RemoteControlHeadgear;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

public final class RemoteControlGogglesLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation TEXTURE = DeathWithWingsMod.id(
            "textures/models/armor/remote_control_helmet_gradient_texture.png");
    /**
     * Baked once from RemoteControlGogglesModel.LAYER and shared across every player drawn by this
     * layer.
     */
    private final RemoteControlGogglesModel model;

    public RemoteControlGogglesLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
            EntityModelSet models) {
        super(parent);
        this.model = new RemoteControlGogglesModel(
                models.bakeLayer(RemoteControlGogglesModel.LAYER));
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTicks, float age, float yaw, float pitch) {
        // Invisible players get no goggles, even when they are wearing the headgear.
        if (!RemoteControlHeadgear.isWearing(player) || player.isInvisible()) {
            return;
        }
        pose.pushPose();
        // Moving into the head's transform makes the goggles follow head rotation.
        getParentModel().head.translateAndRotate(pose);
        // Scale the goggles slightly beyond the head so they sit outside it.
        pose.scale(1.08F, 1.03F, 1.03F);
        // Cutout discards transparent texels, and the no-cull type draws faces from both sides.
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        // The flag is true only when the head slot's item is an IntegratedRemoteControlHelmetItem.
        // It is passed to model.render as its last argument.
        boolean integrated = player.getItemBySlot(EquipmentSlot.HEAD).getItem()
                instanceof IntegratedRemoteControlHelmetItem;
        // FULL_BRIGHT is used in place of the incoming light value, so the goggles render at
        // maximum brightness whatever the world lighting.
        model.render(pose, consumer, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY,
                integrated);
        pose.popPose();
    }
}
