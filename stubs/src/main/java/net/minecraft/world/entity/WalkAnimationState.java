// Stand-in for Minecraft's net.minecraft.world.entity.WalkAnimationState.
package net.minecraft.world.entity;

/** Leg swing of a walking entity: a speed eased toward the movement speed. */
public class WalkAnimationState {
    private float speed;

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void update(float movementSpeed, float multiplier) {
        this.speed += (movementSpeed - this.speed) * multiplier;
    }
}
