// Stand-in for Minecraft's net.minecraft.client.renderer.ItemInHandRenderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.common.MinecraftForge;

/** Draws held items (third person through layers, first person for the local player). */
public class ItemInHandRenderer {
    private final ItemRenderer itemRenderer;

    public ItemInHandRenderer(ItemRenderer itemRenderer) {
        this.itemRenderer = itemRenderer;
    }

    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                           PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        if (stack.isEmpty()) {
            return;
        }
        itemRenderer.renderStatic(entity, stack, context, leftHand, poseStack, bufferSource, entity.level(),
                packedLight, OverlayTexture.NO_OVERLAY, entity.getId() + context.ordinal());
    }

    /**
     * Draws the local player's first-person hands: for each hand Forge posts RenderHandEvent (a cancelled
     * event hides that hand); otherwise the held item is drawn in its first-person context.
     */
    public void renderHandsWithItems(float partialTick, PoseStack poseStack, MultiBufferSource.BufferSource buffers,
                                     LocalPlayer player, int packedLight) {
        float pitch = player.xRotO + (player.getXRot() - player.xRotO) * partialTick;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = hand == InteractionHand.MAIN_HAND ? player.getMainHandItem() : player.getOffhandItem();
            // Swing and equip progress are fixed at 0 in this stub, whereas Minecraft passes each
            // hand's current swing and equip animation progress to RenderHandEvent.
            RenderHandEvent event = new RenderHandEvent(hand, poseStack, buffers, packedLight, partialTick, pitch,
                    0.0F, 0.0F, stack);
            // An empty hand draws nothing here; Minecraft draws the bare arm for an empty main
            // hand and places items with swing, equip and bob transforms rather than one fixed
            // offset.
            if (MinecraftForge.EVENT_BUS.post(event) || stack.isEmpty()) {
                continue;
            }
            boolean rightArm = (hand == InteractionHand.MAIN_HAND) == (player.getMainArm() == HumanoidArm.RIGHT);
            poseStack.pushPose();
            poseStack.translate(rightArm ? 0.56F : -0.56F, -0.52F, -0.72F);
            renderItem(player, stack, rightArm ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                    : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, !rightArm, poseStack, buffers, packedLight);
            poseStack.popPose();
        }
    }
}
