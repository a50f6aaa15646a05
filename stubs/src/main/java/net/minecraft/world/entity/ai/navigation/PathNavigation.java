// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Walks the mob straight toward its destination (a point or an entity that may move), handing each step to the
 * move control. It stops when there, when the target entity is gone, or when the mob is stuck for a while.
 */
public abstract class PathNavigation {
    /**
     * Unlike Minecraft's navigation, which plans a block path with a path finder, this stub aims
     * straight at the destination every tick, so walls and gaps are not routed around.
     */
    private static final int STUCK_CHECK_TICKS = 60;
    /**
     * Reach is capped at a fixed 128 blocks here, rather than by the mob's follow range.
     */
    private static final double MAX_DISTANCE = 128.0;

    protected final Mob mob;
    protected final Level level;
    @Nullable
    private Vec3 destination;
    @Nullable
    private Entity targetEntity;
    protected double speedModifier;
    protected boolean canFloat;
    private int tick;
    private int lastStuckCheck;
    private Vec3 lastStuckCheckPos = Vec3.ZERO;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        Vec3 target = new Vec3(x, y, z);
        if (!this.canReach(target)) {
            return false;
        }
        this.targetEntity = null;
        this.start(target, speedModifier);
        return true;
    }

    public boolean moveTo(Entity entity, double speedModifier) {
        if (entity.isRemoved() || !this.canReach(entity.position())) {
            return false;
        }
        this.targetEntity = entity;
        this.start(entity.position(), speedModifier);
        return true;
    }

    private void start(Vec3 target, double speedModifier) {
        this.destination = target;
        this.speedModifier = speedModifier;
        this.lastStuckCheck = this.tick;
        this.lastStuckCheckPos = this.mob.position();
    }

    protected boolean canReach(Vec3 target) {
        return this.mob.position().distanceToSqr(target) <= MAX_DISTANCE * MAX_DISTANCE && this.canUpdatePath();
    }

    protected boolean canUpdatePath() {
        return this.mob.onGround() || this.mob.isInWater() && this.canFloat || this.mob.isPassenger() == false;
    }

    public boolean isDone() {
        return this.destination == null;
    }

    public void stop() {
        this.destination = null;
        this.targetEntity = null;
    }

    public void tick() {
        this.tick++;
        if (this.destination == null) {
            return;
        }
        if (this.targetEntity != null) {
            if (this.targetEntity.isRemoved()) {
                this.stop();
                return;
            }
            this.destination = this.targetEntity.position();
        }
        double dx = this.destination.x - this.mob.getX();
        double dz = this.destination.z - this.mob.getZ();
        double reach = this.mob.getBbWidth() > 0.75F ? this.mob.getBbWidth() / 2.0F : 0.75F - this.mob.getBbWidth() / 2.0F;
        if (dx * dx + dz * dz < reach * reach && Math.abs(this.destination.y - this.mob.getY()) < 1.5) {
            this.stop();
            return;
        }
        if (this.tick - this.lastStuckCheck > STUCK_CHECK_TICKS) {
            if (this.mob.position().distanceToSqr(this.lastStuckCheckPos) < 1.0) {
                this.stop();
                return;
            }
            this.lastStuckCheck = this.tick;
            this.lastStuckCheckPos = this.mob.position();
        }
        this.mob.getMoveControl().setWantedPosition(this.destination.x, this.destination.y, this.destination.z, this.speedModifier);
    }

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }
}
