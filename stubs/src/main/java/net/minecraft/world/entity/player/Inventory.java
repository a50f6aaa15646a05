// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (0-8 the hotbar), 4 armour slots (feet to head) and the offhand. */
public class Inventory {
    /**
     * Holds only the slot lists of Minecraft's inventory: it is not a container, and a creative
     * player gets no endless room when adding.
     */
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(this.items, this.armor, this.offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < 9;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(this.selected) ? this.items.get(this.selected) : ItemStack.EMPTY;
    }

    public int getContainerSize() {
        return this.items.size() + this.armor.size() + this.offhand.size();
    }

    public ItemStack getItem(int slot) {
        for (NonNullList<ItemStack> compartment : this.compartments) {
            if (slot < compartment.size()) {
                return compartment.get(slot);
            }
            slot -= compartment.size();
        }
        return ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> compartment : this.compartments) {
            if (slot < compartment.size()) {
                compartment.set(slot, stack);
                return;
            }
            slot -= compartment.size();
        }
    }

    public int getFreeSlot() {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (this.hasRemainingSpaceForItem(this.getSelected(), stack)) {
            return this.selected;
        }
        if (this.hasRemainingSpaceForItem(this.offhand.get(0), stack)) {
            return SLOT_OFFHAND;
        }
        for (int i = 0; i < this.items.size(); i++) {
            if (this.hasRemainingSpaceForItem(this.items.get(i), stack)) {
                return i;
            }
        }
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack existing, ItemStack stack) {
        return !existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack) && existing.isStackable()
                && existing.getCount() < existing.getMaxStackSize();
    }

    /** Puts the stack into matching stacks first, then free slots; the stack shrinks by what went in. */
    public boolean add(ItemStack stack) {
        return this.add(-1, stack);
    }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        int before = stack.getCount();
        if (stack.isDamaged() || !stack.isStackable()) {
            int target = slot == -1 ? this.getFreeSlot() : slot;
            // An occupied target refuses the add here, where Minecraft overwrites the given slot.
            if (target < 0 || !this.getItem(target).isEmpty()) {
                return false;
            }
            this.setItem(target, stack.copy());
            stack.setCount(0);
            return true;
        }
        while (!stack.isEmpty()) {
            int target = slot == -1 ? this.getSlotWithRemainingSpace(stack) : slot;
            if (target == -1) {
                target = this.getFreeSlot();
            }
            if (target == -1) {
                break;
            }
            ItemStack existing = this.getItem(target);
            if (existing.isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                this.setItem(target, stack.copyWithCount(moved));
                stack.shrink(moved);
            } else {
                int moved = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
                if (moved <= 0) {
                    break;
                }
                existing.grow(moved);
                stack.shrink(moved);
            }
            if (slot != -1) {
                break;
            }
        }
        return stack.getCount() < before;
    }

    public boolean contains(ItemStack stack) {
        for (NonNullList<ItemStack> compartment : this.compartments) {
            for (ItemStack existing : compartment) {
                if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void clearContent() {
        for (NonNullList<ItemStack> compartment : this.compartments) {
            compartment.replaceAll(stack -> ItemStack.EMPTY);
        }
    }

    public void dropAll() {
        for (NonNullList<ItemStack> compartment : this.compartments) {
            for (int i = 0; i < compartment.size(); i++) {
                ItemStack stack = compartment.get(i);
                if (!stack.isEmpty()) {
                    this.player.drop(stack, true, false);
                    compartment.set(i, ItemStack.EMPTY);
                }
            }
        }
    }

    public void tick() {
        for (NonNullList<ItemStack> compartment : this.compartments) {
            for (int i = 0; i < compartment.size(); i++) {
                ItemStack stack = compartment.get(i);
                if (!stack.isEmpty()) {
                    stack.inventoryTick(this.player.level(), this.player, i, this.selected == i && compartment == this.items);
                }
            }
        }
    }

    public ListTag save(ListTag list) {
        for (int i = 0; i < this.getContainerSize(); i++) {
            ItemStack stack = this.getItem(i);
            if (!stack.isEmpty()) {
                CompoundTag slotTag = new CompoundTag();
                // Slots are written as the flat index 0 to 40, whereas Minecraft saves armour as
                // 100 to 103 and the offhand as 150, so these lists do not match its saves.
                slotTag.putByte("Slot", (byte) i);
                list.add(stack.save(this.player.registryAccess(), slotTag));
            }
        }
        return list;
    }

    public void load(ListTag list) {
        this.clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag slotTag = list.getCompound(i);
            // Reads the same flat index, so Minecraft's armour slot 100 runs past the 41 slots and
            // setItem drops it.
            int slot = slotTag.getByte("Slot") & 255;
            this.setItem(slot, ItemStack.parseOptional(this.player.registryAccess(), slotTag));
        }
    }
}
