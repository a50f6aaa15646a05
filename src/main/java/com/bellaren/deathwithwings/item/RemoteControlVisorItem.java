/*
 * Makes a single-stack head-slot item that the player puts on by using it, swapping it with
 * whatever is already in the head slot. On the client it draws through a headgear renderer that is
 * created only when first needed.
 */
package com.bellaren.deathwithwings.item;

import com.bellaren.deathwithwings.client.RemoteControlHeadgearItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class RemoteControlVisorItem extends Item implements Equipable, RemoteControlHeadgear {
    public RemoteControlVisorItem(Properties properties) {
        // Whatever stack size the caller's properties set is overridden here, so at most one visor
        // fits in a slot.
        super(properties.stacksTo(1));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(rendererExtension());
    }

    /**
     * Package-private. Each call returns a new extension object; that object builds its renderer
     * on the first getCustomRenderer call and returns the same instance after that.
     */
    static IClientItemExtensions rendererExtension() {
        return new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new RemoteControlHeadgearItemRenderer();
                }
                return renderer;
            }
        };
    }

    @Override
    public EquipmentSlot getEquipmentSlot() {
        return EquipmentSlot.HEAD;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Uses Equipable's swap helper, which reads the target slot from getEquipmentSlot, so the
        // visor always goes to HEAD.
        return swapWithEquipmentSlot(this, level, player, hand);
    }
}
