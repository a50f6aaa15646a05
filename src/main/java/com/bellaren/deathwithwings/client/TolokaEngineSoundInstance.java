/*
 * Plays a looping engine sound that follows a TolokaEntity at its body centre, easing its volume
 * toward 0.92 while the drone is controlled and operational in fluid, and toward zero otherwise.
 * The profile passed in fixes which sound event plays. matchesEnvironment lets a caller see that
 * forDrone now gives a different profile, since a running instance cannot switch its sound. The
 * sound stops itself when the drone is removed, a screen opens or the game pauses.
 */
package com.bellaren.deathwithwings.client;

import com.bellaren.deathwithwings.entity.TolokaEntity;
import com.bellaren.deathwithwings.sound.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

public final class TolokaEngineSoundInstance extends AbstractTickableSoundInstance {
    private static final float PLAYING_VOLUME = 0.92F;

    private final TolokaEntity drone;
    private final Profile profile;

    public TolokaEngineSoundInstance(TolokaEntity drone, Profile profile) {
        super(profile.sound(), SoundSource.NEUTRAL, SoundInstance.createUnseededRandom());
        this.drone = drone;
        this.profile = profile;
        this.looping = true;
        this.delay = 0;
        this.volume = 0.0F;
        this.pitch = 1.0F;
        // Linear attenuation makes loudness fall off evenly with distance from the drone.
        this.attenuation = Attenuation.LINEAR;
        // Position is set before the first play so the sound does not start at the origin.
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
        float target = drone.isControlled() && drone.isOperationalInFluid() ? PLAYING_VOLUME : 0.0F;
        // Eases 16% of the way per tick; from silence to 0.92 the first tick gives about 0.147.
        volume = Mth.lerp(0.16F, volume, target);
        pitch = 1.0F;
    }

    @Override
    public boolean canStartSilent() {
        // Starts at volume zero and fades in once the drone is controlled.
        return true;
    }

    public void stopSound() {
        stop();
    }

    /** Whether this instance's profile still matches the drone's current environment. */
    public boolean matchesEnvironment() {
        // Enum constants are singletons, so identity comparison is exact.
        return profile == Profile.forDrone(drone);
    }

    private void updatePosition() {
        x = drone.getX();
        y = drone.getY() + TolokaEntity.BODY_CENTER_FROM_BASE;
        z = drone.getZ();
    }

    public enum Profile {
        SURFACE,
        UNDERWATER,
        LAVA;

        private SoundEvent sound() {
            return switch (this) {
                case SURFACE -> ModSounds.TOLOKA_SURFACE_ENGINE.get();
                case UNDERWATER -> ModSounds.TOLOKA_ENGINE.get();
                case LAVA -> ModSounds.LAVA_TOLOKA_ENGINE.get();
            };
        }

        public static Profile forDrone(TolokaEntity drone) {
            // Lava is checked first, so a drone reporting both lava and water gets the lava
            // profile.
            if (drone.isOperatingInLava()) return LAVA;
            if (drone.isSubmergedInWater()) return UNDERWATER;
            return SURFACE;
        }
    }
}
