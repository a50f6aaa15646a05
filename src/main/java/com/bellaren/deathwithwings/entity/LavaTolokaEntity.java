/*
 * Defines a Toloka entity that inherits all TolokaEntity behaviour and differs only by always
 * reporting itself as the lava variant.
 */
package com.bellaren.deathwithwings.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class LavaTolokaEntity extends TolokaEntity {
    public LavaTolokaEntity(EntityType<? extends LavaTolokaEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean isLavaVariant() {
        return true;
    }
}
