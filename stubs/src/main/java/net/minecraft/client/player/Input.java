// Stand-in for Minecraft's net.minecraft.client.player.Input.
package net.minecraft.client.player;

import net.minecraft.client.Options;

/** The local player's movement input for one tick, read from the movement keys. */
public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean jumping;
    public boolean shiftKeyDown;

    /** Reads the movement key mappings; sneaking slows the impulses by {@code sneakingSpeed}. */
    public void tick(Options options, boolean sneaking, float sneakingSpeed) {
        up = options.keyUp.isDown();
        down = options.keyDown.isDown();
        left = options.keyLeft.isDown();
        right = options.keyRight.isDown();
        forwardImpulse = up == down ? 0.0F : up ? 1.0F : -1.0F;
        leftImpulse = left == right ? 0.0F : left ? 1.0F : -1.0F;
        jumping = options.keyJump.isDown();
        shiftKeyDown = options.keyShift.isDown();
        if (sneaking) {
            leftImpulse *= sneakingSpeed;
            forwardImpulse *= sneakingSpeed;
        }
    }

    /** No input (while a screen is open). */
    public void clear() {
        leftImpulse = 0.0F;
        forwardImpulse = 0.0F;
        up = false;
        down = false;
        left = false;
        right = false;
        jumping = false;
        shiftKeyDown = false;
    }
}
