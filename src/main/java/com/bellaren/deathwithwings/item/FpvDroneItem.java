/*
 * Launches an FPV drone entity from this item and hands control of it to the player. The launch
 * happens only from the main hand while the player wears remote-control headgear. On the server, a
 * ray from the eye to a point 1.35 blocks ahead must hit no block collider. The drone is then
 * spawned there facing the player's look, added to the world, and given to the player before one
 * item is used up outside creative mode. On the client, a custom item renderer is supplied.
 */
package com.bellaren.deathwithwings.item;

import com.bellaren.deathwithwings.client.FpvItemRenderer;
import com.bellaren.deathwithwings.entity.FpvDroneEntity;
import com.bellaren.deathwithwings.entity.ModEntities;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class FpvDroneItem extends Item {
    private static final Component NO_LAUNCH_SPACE = Component.translatable("message.deathwithwings.fpv_no_launch_space");

    public FpvDroneItem(Properties properties) {
        super(properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // The renderer is created on first request and reused after that.
            private FpvItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new FpvItemRenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        boolean hasRemoteHeadgear = RemoteControlHeadgear.isWearing(player);
        // Pass rather than fail, so other handling of the interaction can still run.
        if (hand != InteractionHand.MAIN_HAND || !hasRemoteHeadgear) {
            return InteractionResultHolder.pass(stack);
        }

        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            Vec3 look = player.getLookAngle();
            Vec3 eye = player.getEyePosition();
            Vec3 spawn = eye.add(look.scale(1.35D));
            // Fluids are ignored, so launching through water is allowed. Any hit block fails the
            // launch with a status message.
            HitResult obstruction = level.clip(new ClipContext(
                    eye,
                    spawn,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    player
            ));
            if (obstruction.getType() != HitResult.Type.MISS) {
                player.displayClientMessage(NO_LAUNCH_SPACE, true);
                return InteractionResultHolder.fail(stack);
            }

            // create can return null, in which case the launch fails and nothing is used up.
            FpvDroneEntity fpv = ModEntities.FPV.get().create(level);
            if (fpv == null) {
                return InteractionResultHolder.fail(stack);
            }

            // The spawn point is lowered by 0.26 blocks, and the drone starts with a small push
            // along the look direction.
            fpv.moveTo(spawn.x, spawn.y - 0.26F, spawn.z, player.getYRot(), player.getXRot());
            fpv.setYRot(player.getYRot());
            fpv.setCameraPitch(player.getXRot());
            fpv.setDeltaMovement(look.scale(0.18D));
            level.addFreshEntity(fpv);
            // Control is handed over only after the entity has been added to the level.
            fpv.beginControl(serverPlayer);

            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }

        // Gives success on the client and consume on the server, including the client path that
        // skipped the launch logic.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
