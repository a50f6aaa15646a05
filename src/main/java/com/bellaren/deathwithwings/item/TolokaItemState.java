/*
 * Carries a Toloka drone's health between the custom data of its item stack and a live entity. A
 * drone turned into a stack and later placed again gets back the health it had.
 */
package com.bellaren.deathwithwings.item;

import com.bellaren.deathwithwings.entity.TolokaEntity;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class TolokaItemState {
    private static final String HEALTH_KEY = "TolokaHealth";

    private TolokaItemState() {
    }

    public static void loadInto(ItemStack stack, TolokaEntity toloka) {
        // CustomData is read as a copy of its tag, so reading never changes the stack.
        var tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // A stack without the key gives MAX_HEALTH. A stored value is applied as it is.
        float health = tag.contains(HEALTH_KEY) ? tag.getFloat(HEALTH_KEY) : TolokaEntity.MAX_HEALTH;
        toloka.setDroneHealth(health);
    }

    public static ItemStack createStack(TolokaEntity toloka) {
        // The entity's variant picks the lava or the water item.
        ItemStack stack = new ItemStack(toloka.isLavaVariant() ? ModItems.LAVA_TOLOKA.get() : ModItems.TOLOKA.get());
        var tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Health is clamped to 0..MAX_HEALTH, so a negative value is stored as 0. The edited copy
        // is then written back as a new CustomData.
        tag.putFloat(HEALTH_KEY, Mth.clamp(toloka.getDroneHealth(), 0.0f, TolokaEntity.MAX_HEALTH));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }
}
