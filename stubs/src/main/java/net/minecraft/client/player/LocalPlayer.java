// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * The client's own player: the client twin of its server player, with the same id. It moves itself from the
 * movement keys each tick; the client then hands its position to the server player (see ClientLevel).
 */
public class LocalPlayer extends AbstractClientPlayer {
    private static final float SNEAKING_SPEED = 0.3F;

    private final Minecraft minecraft;
    public Input input = new Input();

    public LocalPlayer(Minecraft minecraft, ClientLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.minecraft = minecraft;
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    /** Reads the keys into {@link #input} (none while a screen is open), posts the input event, then moves. */
    @Override
    public void aiStep() {
        if (input != null) {
            if (minecraft.screen == null) {
                input.tick(minecraft.options, isShiftKeyDown(), SNEAKING_SPEED);
            } else {
                input.clear();
            }
            MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
            xxa = input.leftImpulse;
            zza = input.forwardImpulse;
            setJumping(input.jumping);
            setShiftKeyDown(input.shiftKeyDown);
        }
        super.aiStep();
    }
}
