// Stand-in for Minecraft's net.minecraft.world.item.Equipable.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** An item worn in an equipment slot. */
public interface Equipable {
    EquipmentSlot getEquipmentSlot();

    /**
     * Puts the held stack into this item's slot; what was worn there goes back into the hand (a creative player
     * keeps the held stack when the slot was empty).
     */
    default InteractionResultHolder<ItemStack> swapWithEquipmentSlot(Item item, Level level, Player player,
            InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        EquipmentSlot slot = getEquipmentSlot();
        ItemStack worn = player.getItemBySlot(slot);
        if (ItemStack.matches(held, worn)) {
            return InteractionResultHolder.fail(held);
        }
        boolean creative = player.getAbilities().instabuild;
        ItemStack back = worn.isEmpty() ? (creative ? held : ItemStack.EMPTY) : worn.copy();
        player.setItemSlot(slot, held.copy());
        return InteractionResultHolder.sidedSuccess(back, level.isClientSide());
    }
}
