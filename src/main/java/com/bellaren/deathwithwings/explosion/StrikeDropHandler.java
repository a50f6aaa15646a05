/*
 * Removes blocks without drops for explosions whose direct source is a DroneBombEntity that
 * reports suppressesBlockDrops(). Each affected block is destroyed with drops off, and the list is
 * then emptied so the explosion itself breaks and drops nothing further.
 */
package com.bellaren.deathwithwings.explosion;

import com.bellaren.deathwithwings.entity.DroneBombEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "deathwithwings")
public final class StrikeDropHandler {
    private StrikeDropHandler() {
    }

    /**
     * LOWEST priority runs this after other Detonate handlers, so it sees their final edits to the
     * affected list.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void suppressConfiguredDrops(ExplosionEvent.Detonate event) {
        if (!(event.getExplosion().getDirectSourceEntity() instanceof DroneBombEntity bomb)) {
            return;
        }

        if (!bomb.suppressesBlockDrops()) {
            return;
        }

        // The loop walks a snapshot, so it is unaffected by any change to the live list.
        for (BlockPos pos : List.copyOf(event.getAffectedBlocks())) {
            event.getLevel().destroyBlock(pos, false, bomb);
        }
        event.getAffectedBlocks().clear();
    }
}
