/*
 * Places a Toloka drone entity on the still fluid block the player is looking at, turning the held
 * item into a live entity whose health comes from TolokaItemState. A single class serves both
 * variants. The lavaVariant flag chooses the renderer and the entity type, and decides whether
 * lava sources are accepted as well as water. Both sides run the target checks, but only the
 * server creates the entity, checks collision and shrinks the stack.
 */
package com.bellaren.deathwithwings.item;

import com.bellaren.deathwithwings.client.TolokaItemRenderer;
import com.bellaren.deathwithwings.entity.ModEntities;
import com.bellaren.deathwithwings.entity.TolokaEntity;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class TolokaItem extends Item {
    /**
     * Set at construction and never changed. When true, lava sources are accepted as well as
     * water, and the lava entity type and renderer are used.
     */
    private final boolean lavaVariant;

    public TolokaItem(Properties properties) {
        // Defaults to the water-only variant.
        this(properties, false);
    }

    public TolokaItem(Properties properties, boolean lavaVariant) {
        super(properties);
        this.lavaVariant = lavaVariant;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Built on the first getCustomRenderer call from the captured lavaVariant flag, then
            // reused.
            private TolokaItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new TolokaItemRenderer(lavaVariant);
                }
                return renderer;
            }
        });
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // With SOURCE_ONLY, flowing fluid is not a hit target. Aiming at it yields whatever block
        // lies behind, which then fails the source checks below.
        BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.SOURCE_ONLY);
        if (hit.getType() != HitResult.Type.BLOCK) {
            return InteractionResultHolder.fail(stack);
        }

        BlockPos waterPos = hit.getBlockPos();
        // Despite the name, waterPos may hold lava. A water source qualifies for either variant,
        // but a lava source only when lavaVariant is set.
        boolean stillWater = level.getFluidState(waterPos).is(FluidTags.WATER)
                && level.getFluidState(waterPos).isSource();
        boolean stillLava = lavaVariant && level.getFluidState(waterPos).is(FluidTags.LAVA)
                && level.getFluidState(waterPos).isSource();
        if (!stillWater && !stillLava) {
            return InteractionResultHolder.fail(stack);
        }
        // The client skips spawning and falls through to sidedSuccess, so only the server creates
        // the drone.
        if (!level.isClientSide && player instanceof ServerPlayer) {
            TolokaEntity drone = lavaVariant
                    ? ModEntities.LAVA_TOLOKA.get().create(level)
                    : ModEntities.TOLOKA.get().create(level);
            if (drone == null) {
                return InteractionResultHolder.fail(stack);
            }

            double x = waterPos.getX() + 0.5;
            // Any water above, or lava above for the lava variant, means the drone is centred in
            // the block. Otherwise it floats at the surface. For waterPos Y 62, the covered case
            // aims the body centre at 62.5; the surface case aims it at 63 − SURFACE_SUBMERGENCE.
            // BODY_CENTER_FROM_BASE is then subtracted to get the origin.
            boolean coveredBySupportedFluid = level.getFluidState(waterPos.above()).is(FluidTags.WATER)
                    || (lavaVariant && level.getFluidState(waterPos.above()).is(FluidTags.LAVA));
            double targetBodyCenterY = coveredBySupportedFluid
                    ? waterPos.getY() + 0.5
                    : waterPos.getY() + 1.0 - TolokaEntity.SURFACE_SUBMERGENCE;
            // Shift from the desired body centre down to the entity origin
            double y = targetBodyCenterY - TolokaEntity.BODY_CENTER_FROM_BASE;
            double z = waterPos.getZ() + 0.5;
            float yaw = player.getYRot();
            drone.moveTo(x, y, z, yaw, 0.0f);
            drone.setYRot(yaw);
            // Stored health is applied before the collision test. A stack with no stored value
            // gives MAX_HEALTH.
            TolokaItemState.loadInto(stack, drone);

            // If the drone's box collides with anything, the unspawned drone is dropped and the
            // stack stays unchanged.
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
