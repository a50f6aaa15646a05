/*
 * Places a VampireDroneEntity on the clicked block surface, facing the player's yaw, after loading
 * the drone state saved in the stack. The position is worked out from the clicked face. The drone
 * is added only when it collides with nothing, and one item is used outside creative mode. On the
 * client the item supplies a lazily built DroneItemRenderer.
 */
package com.bellaren.deathwithwings.item;

import com.bellaren.deathwithwings.client.DroneItemRenderer;
import com.bellaren.deathwithwings.entity.ModEntities;
import com.bellaren.deathwithwings.entity.VampireDroneEntity;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class VampireDroneItem extends Item {
    public VampireDroneItem(Properties properties) {
        super(properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Null until the first getCustomRenderer call and reused afterwards.
            private DroneItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new DroneItemRenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Fluids are ignored, so the ray reaches the block under water; pointing at air or at an
        // entity returns PASS.
        BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.NONE);
        if (hit.getType() != HitResult.Type.BLOCK) {
            return InteractionResultHolder.pass(stack);
        }

        // Only a ServerPlayer on the server places a drone, while the client returns success at
        // the end so the hand swings.
        if (!level.isClientSide && player instanceof ServerPlayer) {
            VampireDroneEntity drone = ModEntities.VAMPIRE.get().create(level);
            // create can return null, and then nothing is spawned and the stack is kept.
            if (drone == null) {
                return InteractionResultHolder.fail(stack);
            }

            // The drone rests on the surface that was clicked: on top of the block, or on the floor of the
            // space in front of the clicked side, moved back towards the player by half its width.
            Vec3 location = hit.getLocation();
            double groundY;
            if (hit.getDirection() == Direction.UP) {
                groundY = location.y;
            } else {
                // For a side face the free block is level with the clicked one, so groundY is the
                // clicked block's Y; for the underside it is the block below, one lower.
                BlockPos free = hit.getBlockPos().relative(hit.getDirection());
                groundY = free.getY();
                Vec3 towardsPlayer = player.position().subtract(location);
                towardsPlayer = new Vec3(towardsPlayer.x, 0.0D, towardsPlayer.z);
                // Skips the nudge when the hit point is straight above or below the player, where
                // there is no horizontal direction to move along.
                if (towardsPlayer.lengthSqr() > 0.00001D) {
                    // Half the collision width plus 0.05 moves the drone's centre far enough that
                    // its side stays off the clicked face.
                    location = location.add(towardsPlayer.normalize()
                            .scale(VampireDroneEntity.COLLISION_WIDTH * 0.5D + 0.05D));
                }
            }
            // The collision box starts COLLISION_BASE_OFFSET below the position, so this puts the
            // box's bottom exactly on groundY.
            double y = groundY + VampireDroneEntity.COLLISION_BASE_OFFSET;
            float yaw = player.getYRot();
            drone.moveTo(location.x, y, location.z, yaw, 0.0F);
            drone.setYRot(yaw);
            // Loaded before the collision test, so the entity being checked already carries the
            // stack's saved state.
            DroneItemState.loadInto(stack, drone);

            // A blocked spot fails with the stack intact and adds nothing.
            if (!level.noCollision(drone)) {
                return InteractionResultHolder.fail(stack);
            }
            level.addFreshEntity(drone);
            // Creative players keep the item.
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }

        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
