// Stand-in for Minecraft's net.minecraft.client.renderer.entity.player.PlayerRenderer.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;

/** Draws players with the player model (wide or slim arms) and their held items. */
public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private final ResourceLocation defaultSkin;

    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel<>(context.bakeLayer(slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim),
                0.5F);
        this.defaultSkin = ResourceLocation.withDefaultNamespace(
                slim ? "textures/entity/player/slim/alex.png" : "textures/entity/player/wide/steve.png");
        // Minecraft's player renderer also adds armor, arrow, cape, elytra and other layers; this
        // stub adds only the held-item layer.
        addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
    }

    /** Forge posts RenderPlayerEvent.Pre first; a cancelled event skips drawing the player. */
    @Override
    public void render(AbstractClientPlayer player, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        if (MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, this, partialTick, poseStack,
                bufferSource, packedLight))) {
            return;
        }
        // Forge also posts RenderPlayerEvent.Post after drawing; this stub posts only Pre.
        super.render(player, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer player) {
        // Every player gets the default wide or slim skin here, unlike Minecraft, which returns
        // the player's own skin texture.
        return defaultSkin;
    }

    public void renderLeftHand(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                               AbstractClientPlayer player) {
        renderHand(poseStack, bufferSource, packedLight, player, model.leftArm, model.leftSleeve);
    }

    private void renderHand(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                            AbstractClientPlayer player, ModelPart arm, ModelPart sleeve) {
        arm.xRot = 0.0F;
        arm.yRot = 0.0F;
        arm.zRot = 0.0F;
        sleeve.copyFrom(arm);
        // Minecraft sets up the model's pose first and draws the arm solid and the sleeve
        // translucent; this stub draws both cutout with one render type.
        RenderType type = RenderType.entityCutoutNoCull(getTextureLocation(player));
        arm.render(poseStack, bufferSource.getBuffer(type), packedLight, OverlayTexture.NO_OVERLAY);
        sleeve.render(poseStack, bufferSource.getBuffer(type), packedLight, OverlayTexture.NO_OVERLAY);
    }
}
