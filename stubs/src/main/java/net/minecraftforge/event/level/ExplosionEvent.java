// Stand-in for Forge's net.minecraftforge.event.level.ExplosionEvent.
package net.minecraftforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

/** Events of an explosion. */
public class ExplosionEvent extends Event {
    private final Level level;
    private final Explosion explosion;

    public ExplosionEvent(Level level, Explosion explosion) {
        this.level = level;
        this.explosion = explosion;
    }

    public Level getLevel() {
        return level;
    }

    public Explosion getExplosion() {
        return explosion;
    }

    /** The explosion found its blocks and entities; the block list may be changed before anything is hurt or broken. */
    public static class Detonate extends ExplosionEvent {
        /**
         * No entity list here; Forge's Detonate also has getAffectedEntities.
         */
        public Detonate(Level level, Explosion explosion) {
            super(level, explosion);
        }

        public List<BlockPos> getAffectedBlocks() {
            return getExplosion().getToBlow();
        }
    }
}
