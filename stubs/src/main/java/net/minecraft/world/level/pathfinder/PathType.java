// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.PathType.
package net.minecraft.world.level.pathfinder;

/** Kinds of path nodes with their default costs (-1 = blocked). */
public enum PathType {
    BLOCKED(-1.0F),
    OPEN(0.0F),
    WALKABLE(0.0F),
    WATER(8.0F),
    LAVA(-1.0F),
    DOOR_WOOD_CLOSED(-1.0F),
    DOOR_IRON_CLOSED(-1.0F),
    DOOR_OPEN(0.0F),
    DANGER_FIRE(8.0F),
    DAMAGE_FIRE(16.0F);

    PathType(float malus) {
    }
}
