/*
 * Marks items that count as remote-control headgear. isWearing returns true only when a non-null
 * entity's head slot holds a non-empty stack whose item implements this interface.
 */
package com.bellaren.deathwithwings.item;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface RemoteControlHeadgear {
    static boolean isWearing(LivingEntity entity) {
        if (entity == null) {
            return false;
        }

        ItemStack head = entity.getItemBySlot(EquipmentSlot.HEAD);
        return !head.isEmpty() && head.getItem() instanceof RemoteControlHeadgear;
    }
}
