// Stand-in for Forge's net.minecraftforge.event.entity.SpawnPlacementRegisterEvent.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus: mods set where and when their entity types may spawn naturally. */
public class SpawnPlacementRegisterEvent extends Event {
    public <T extends Entity> void register(EntityType<T> type, SpawnPlacementType placement, Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        SpawnPlacements.SpawnPredicate<T> combined = predicate;
        if (operation != Operation.REPLACE) {
            SpawnPlacements.SpawnPredicate<T> previous = (t, level, spawnType, pos, random) ->
                    SpawnPlacements.checkSpawnRules(t, level, spawnType, pos, random);
            combined = operation == Operation.AND
                    ? (t, level, spawnType, pos, random) -> previous.test(t, level, spawnType, pos, random)
                            && predicate.test(t, level, spawnType, pos, random)
                    : (t, level, spawnType, pos, random) -> previous.test(t, level, spawnType, pos, random)
                            || predicate.test(t, level, spawnType, pos, random);
        }
        // Each call here writes to SpawnPlacements at once, whereas Forge gathers the
        // registrations and merges them into SpawnPlacements only after the event has been posted.
        SpawnPlacements.register(type, placement, heightmap, combined);
    }

    public enum Operation {
        OR,
        AND,
        REPLACE
    }
}
