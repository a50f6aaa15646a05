// Stand-in for Minecraft's net.minecraft.world.entity.animal.Panda.
package net.minecraft.world.entity.animal;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A panda with its visible gene. */
public class Panda extends PathfinderMob {
    /**
     * Always NORMAL here; Minecraft derives the shown gene from a main and a hidden gene.
     */
    private Gene gene = Gene.NORMAL;

    public Panda(EntityType<? extends Panda> type, Level level) {
        super(type, level);
    }

    public Gene getVariant() {
        return this.gene;
    }

    public enum Gene implements StringRepresentable {
        NORMAL("normal"),
        LAZY("lazy"),
        WORRIED("worried"),
        PLAYFUL("playful"),
        BROWN("brown"),
        WEAK("weak"),
        AGGRESSIVE("aggressive");

        private final String name;

        Gene(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return this.name;
        }
    }
}
