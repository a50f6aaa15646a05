/*
 * Stores a deserter command mode in the stack's custom data, cycles it through three values and
 * maps it to a HUD text key. Right-clicking an owned deserter applies the mode on the server.
 * FOLLOW and GUARD are set directly as the deserter's command, while MARCH gives it a march target
 * found by a 64-block ray from the player's eyes. Stacks of any other item always read as FOLLOW
 * and are never written to.
 */
package com.bellaren.deathwithwings.item;

import com.bellaren.deathwithwings.client.ConfigurableItemModelRenderer;
import com.bellaren.deathwithwings.entity.DeserterEntity;
import com.bellaren.deathwithwings.entity.InvaderEntity;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** Radio for the player's deserters: the selected mode is given as a command to a deserter right-clicked with it. */
public class IntercomItem extends Item {
    /**
     * Key inside the CUSTOM_DATA component that holds the mode's numeric id.
     */
    private static final String MODE_TAG = "IntercomMode";
    private static final double MARCH_RANGE = 64.0D;

    public IntercomItem(Properties properties) {
        super(properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Built lazily on first request and then reused, drawing the item in the INTERCOM
            // style.
            private ConfigurableItemModelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new ConfigurableItemModelRenderer(ConfigurableItemModelRenderer.Style.INTERCOM);
                }
                return renderer;
            }
        });
    }

    private static InvaderEntity.DeserterCommand getMode(ItemStack stack) {
        // Any other item reads as FOLLOW without its data being looked at.
        if (!stack.is(ModItems.INTERCOM.get())) {
            return InvaderEntity.DeserterCommand.FOLLOW;
        }

        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // A stack that has no stored mode reads 0 from the tag, and that value is passed to byId.
        return InvaderEntity.DeserterCommand.byId(data.copyTag().getInt(MODE_TAG));
    }

    private static void setMode(ItemStack stack, InvaderEntity.DeserterCommand mode) {
        if (!stack.is(ModItems.INTERCOM.get())) {
            return;
        }

        // copyTag returns a separate tag and CustomData.of wraps it in a new component, so the
        // change lands on the stack only through stack.set.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putInt(MODE_TAG, mode.id());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /** FOLLOW, then GUARD, then MARCH, then FOLLOW again. */
    public static InvaderEntity.DeserterCommand cycleMode(ItemStack stack) {
        // The switch covers all three commands with no default, so a fourth command will not
        // compile until it is given a successor here.
        InvaderEntity.DeserterCommand next = switch (getMode(stack)) {
            case FOLLOW -> InvaderEntity.DeserterCommand.GUARD;
            case GUARD -> InvaderEntity.DeserterCommand.MARCH;
            case MARCH -> InvaderEntity.DeserterCommand.FOLLOW;
        };
        setMode(stack, next);
        return next;
    }

    /**
     * Only reports the current mode and never changes it.
     */
    public static String getHudKey(ItemStack stack) {
        return switch (getMode(stack)) {
            case FOLLOW -> "screen.deathwithwings.intercom_hud.follow";
            case GUARD -> "screen.deathwithwings.intercom_hud.guard";
            case MARCH -> "screen.deathwithwings.intercom_hud.march";
        };
    }

    public static InteractionResult interactWithDeserter(ItemStack stack, Player player, DeserterEntity deserter) {
        // The client only reports success so the hand swings; the ownership check and the command
        // change happen on the server call.
        if (player.level().isClientSide) {
            return InteractionResult.sidedSuccess(true);
        }

        // A player who may not command this deserter gets a status-bar message and FAIL, and the
        // deserter keeps its current orders.
        if (!deserter.canReceiveDeserterCommand(player)) {
            player.displayClientMessage(Component.translatable("message.deathwithwings.intercom.not_owner"), true);
            return InteractionResult.FAIL;
        }

        InvaderEntity.DeserterCommand mode = getMode(stack);
        // MARCH goes through the march target instead of setDeserterCommand, and the target's
        // coordinates are shown to the player.
        if (mode == InvaderEntity.DeserterCommand.MARCH) {
            BlockPos target = findMarchTarget(player);
            deserter.setDeserterMarchTarget(target);
            player.displayClientMessage(Component.translatable("message.deathwithwings.intercom.march",
                    target.getX(), target.getY(), target.getZ()), true);
        } else {
            deserter.setDeserterCommand(mode);
            player.displayClientMessage(Component.translatable(mode == InvaderEntity.DeserterCommand.GUARD
                    ? "message.deathwithwings.intercom.guard"
                    : "message.deathwithwings.intercom.follow"), true);
        }
        // Returns CONSUME, because this path runs only on the server.
        return InteractionResult.sidedSuccess(false);
    }

    /** The block the player points at (up to 64 blocks away, through the deserter), or the point 64 blocks ahead. */
    private static BlockPos findMarchTarget(Player player) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(MARCH_RANGE));
        // Only block colliders stop the ray and fluids are ignored, while entities are not tested,
        // so the deserter in front does not block it.
        BlockHitResult hit = player.level().clip(new ClipContext(
                eye,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));
        if (hit.getType() == HitResult.Type.BLOCK) {
            // The block above the hit one is the standing space, so a hit on (10, 64, 5) marches
            // to (10, 65, 5).
            return hit.getBlockPos().above();
        }
        // On a miss the end point is floored to a block, which can be in mid-air. Eyes at (0.5,
        // 65.6, 0.5) looking along +x give (64, 65, 0).
        return BlockPos.containing(end.x, end.y, end.z);
    }
}
