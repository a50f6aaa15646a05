// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.PathType.
package net.minecraft.world.level.pathfinder;

/** Kinds of path nodes. */
public enum PathType {
    BLOCKED,
    OPEN,
    WALKABLE,
    WATER,
    LAVA,
    DOOR_WOOD_CLOSED,
    DOOR_IRON_CLOSED,
    DOOR_OPEN,
    DANGER_FIRE,
    DAMAGE_FIRE
}
