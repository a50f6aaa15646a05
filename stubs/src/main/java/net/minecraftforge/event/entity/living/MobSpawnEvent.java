// Stand-in for Forge's net.minecraftforge.event.entity.living.MobSpawnEvent.
package net.minecraftforge.event.entity.living;

import javax.annotation.Nullable;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Events of a mob being spawned; the spawner (natural spawning, spawn eggs, ...) posts them. */
public class MobSpawnEvent extends EntityEvent {
    private final ServerLevelAccessor level;

    protected MobSpawnEvent(Mob mob, ServerLevelAccessor level) {
        super(mob);
        this.level = level;
    }

    @Override
    public Mob getEntity() {
        return (Mob) super.getEntity();
    }

    public ServerLevelAccessor getLevel() {
        return this.level;
    }

    /**
     * Before a mob of a type is made at a position: ALLOW or DENY overrides the type's spawn placement rules,
     * DEFAULT keeps them.
     */
    public static class SpawnPlacementCheck extends Event {
        private final EntityType<?> entityType;
        private final MobSpawnType spawnType;
        private final boolean defaultResult;

        public SpawnPlacementCheck(EntityType<?> entityType, MobSpawnType spawnType, boolean defaultResult) {
            this.entityType = entityType;
            this.spawnType = spawnType;
            this.defaultResult = defaultResult;
        }

        public EntityType<?> getEntityType() {
            return this.entityType;
        }

        public MobSpawnType getSpawnType() {
            return this.spawnType;
        }

        /** The answer after listeners ran. */
        public boolean getPlacementCheckResult() {
            return this.getResult() == Result.DEFAULT ? this.defaultResult : this.getResult() == Result.ALLOW;
        }
    }

    /**
     * After the mob is made and placed: ALLOW or DENY overrides its checkSpawnRules/checkSpawnObstruction, DEFAULT
     * keeps them.
     */
    public static class PositionCheck extends MobSpawnEvent {
        private final MobSpawnType spawnType;

        public PositionCheck(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType) {
            super(mob, level);
            this.spawnType = spawnType;
        }

        public MobSpawnType getSpawnType() {
            return this.spawnType;
        }

        /** The answer after listeners ran. */
        public boolean checkPosition() {
            Result result = this.getResult();
            if (result != Result.DEFAULT) {
                return result == Result.ALLOW;
            }
            Mob mob = this.getEntity();
            return mob.checkSpawnRules(this.getLevel(), this.spawnType) && mob.checkSpawnObstruction(this.getLevel());
        }
    }

    /** Before finalizeSpawn runs; cancelling stops the mob from being added. */
    @Cancelable
    public static class FinalizeSpawn extends MobSpawnEvent {
        private DifficultyInstance difficulty;
        @Nullable
        private SpawnGroupData spawnData;

        public FinalizeSpawn(Mob mob, ServerLevelAccessor level, DifficultyInstance difficulty,
                @Nullable SpawnGroupData spawnData) {
            super(mob, level);
            this.difficulty = difficulty;
            this.spawnData = spawnData;
        }

        public DifficultyInstance getDifficulty() {
            return this.difficulty;
        }

        @Nullable
        public SpawnGroupData getSpawnData() {
            return this.spawnData;
        }
    }
}
