// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.OpenDoorGoal.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

/**
 * Opens doors on the mob's way. The stand-in world has no door blocks and its navigation walks straight, so
 * there is never a door to open: the goal stays idle.
 */
public class OpenDoorGoal extends Goal {
    private final Mob mob;
    private final boolean closeDoor;

    public OpenDoorGoal(Mob mob, boolean closeDoor) {
        this.mob = mob;
        this.closeDoor = closeDoor;
    }

    @Override
    public boolean canUse() {
        return false;
    }
}
