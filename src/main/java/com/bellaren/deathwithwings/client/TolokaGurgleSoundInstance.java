/*
 * Plays the vanilla underwater ambient loop at a TolokaEntity's body centre, with volume and pitch
 * that rise with the drone's total speed while it is operational in water. Out of water the volume
 * eases to zero, but pitch keeps tracking speed. Both values ease toward their targets each tick
 * instead of jumping. The sound stops itself when the drone is removed, a screen opens or the game
 * pauses.
 */
package com.bellaren.deathwithwings.client;

import com.bellaren.deathwithwings.entity.TolokaEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

public final class TolokaGurgleSoundInstance extends AbstractTickableSoundInstance {
    private static final float BASE_VOLUME = 0.70F;
    private static final float MAX_VOLUME = 0.86F;
    private static final float MIN_PITCH = 0.88F;
    private static final float MAX_PITCH = 1.02F;

    private final TolokaEntity drone;

    public TolokaGurgleSoundInstance(TolokaEntity drone) {
        super(SoundEvents.AMBIENT_UNDERWATER_LOOP, SoundSource.NEUTRAL, SoundInstance.createUnseededRandom());
        this.drone = drone;
        this.looping = true;
        this.delay = 0;
        this.volume = 0.0F;
        // Pitch starts at its lowest value, matching a drone at rest.
        this.pitch = MIN_PITCH;
        this.attenuation = Attenuation.LINEAR;
        updatePosition();
    }

    @Override
    public void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        if (drone.isRemoved() || minecraft.screen != null || minecraft.isPaused()) {
            stop();
            return;
        }
        updatePosition();
        float speed = drone.getTotalSpeed();
        // Example: speed 0.2 gives 0.70 + 0.10 = 0.80; speed 0.5 gives 0.95, clamped to 0.86.
        float targetVolume = drone.isOperationalInWater()
                ? Mth.clamp(BASE_VOLUME + speed * 0.50F, BASE_VOLUME, MAX_VOLUME) : 0.0F;
        // Example: speed 0.2 gives 0.88 + 0.084 = 0.964; speed 0.5 gives 1.09, clamped to 1.02.
        float targetPitch = Mth.clamp(MIN_PITCH + speed * 0.42F, MIN_PITCH, MAX_PITCH);
        // Volume eases 10% per tick and pitch only 5%, so pitch changes more slowly than loudness.
        volume = Mth.lerp(0.10F, volume, targetVolume);
        pitch = Mth.lerp(0.05F, pitch, targetPitch);
    }

    @Override
    public boolean canStartSilent() {
        // Starts at volume zero and fades in while the drone operates in water.
        return true;
    }

    public void stopSound() {
        stop();
    }

    private void updatePosition() {
        x = drone.getX();
        y = drone.getY() + TolokaEntity.BODY_CENTER_FROM_BASE;
        z = drone.getZ();
    }
}
