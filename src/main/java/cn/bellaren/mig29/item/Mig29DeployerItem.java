/*
 * Right-click item that spawns a Mig29Entity on the block the player is looking at and gives it
 * the player's yaw as its starting heading. On the client it supplies a lazily built
 * Mig29ItemRenderer to draw the item. use() runs the ray test on both sides, but only the server
 * creates, positions and adds the plane, taking one item unless the player is in creative mode.
 */
package cn.bellaren.mig29.item;

import cn.bellaren.mig29.client.Mig29ItemRenderer;
import cn.bellaren.mig29.entity.Mig29Entity;
import cn.bellaren.mig29.registry.ModEntities;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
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

/** Places a MIG-29 on the targeted block, facing the way the player looks. */
public class Mig29DeployerItem extends Item {
    public Mig29DeployerItem(Properties properties) {
        super(properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Null until the first getCustomRenderer call and then reused, so no renderer is built
            // unless the item is actually drawn.
            private Mig29ItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new Mig29ItemRenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Fluids are ignored, so the ray passes through water to the block beneath it.
        BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.NONE);
        if (hit.getType() != HitResult.Type.BLOCK) {
            // Pointing at air or at an entity returns PASS, so nothing is spawned or used.
            return InteractionResultHolder.pass(stack);
        }

        if (!level.isClientSide) {
            Mig29Entity plane = ModEntities.MIG29.get().create(level);
            // create can return null, in which case nothing is spawned and the stack is kept.
            if (plane == null) {
                return InteractionResultHolder.fail(stack);
            }

            BlockPos target = hit.getBlockPos();
            Vec3 location = hit.getLocation();
            // Horizontal position is the exact hit point, while height is 1.05 above the hit
            // block's Y, just over its top face.
            plane.setPos(location.x, target.getY() + 1.05, location.z);
            plane.setInitialHeading(player.getYRot());
            // A refused spawn fails before the shrink below, so the item is not lost.
            if (!level.addFreshEntity(plane)) {
                return InteractionResultHolder.fail(stack);
            }
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }

        // On the client this signals success so the hand swings, and the server reports the real
        // outcome.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
