// Stand-in for Minecraft's net.minecraft.world.entity.animal.Fox.
package net.minecraft.world.entity.animal;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A fox, red or snow. */
public class Fox extends PathfinderMob {
    /**
     * Always RED here; nothing sets it, unlike Minecraft's synched, spawn-chosen fox type.
     */
    private Type type = Type.RED;

    public Fox(EntityType<? extends Fox> entityType, Level level) {
        super(entityType, level);
    }

    public Type getVariant() {
        return this.type;
    }

    public enum Type implements StringRepresentable {
        RED("red"),
        SNOW("snow");

        private final String name;

        Type(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return this.name;
        }
    }
}
