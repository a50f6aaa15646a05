/*
 * A looping client-side sound follows an entity each tick and eases its volume and pitch toward
 * targets derived from the entity's motion. It stops itself once the entity is removed, a
 * VampireDroneEntity is water-disabled, a screen is open or the game is paused. The constructor
 * starts it silent at base pitch, and canStartSilent lets it play at zero volume.
 */
package com.bellaren.deathwithwings.client;

import com.bellaren.deathwithwings.entity.VampireDroneEntity;
import com.bellaren.deathwithwings.sound.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DroneFlightSoundInstance extends AbstractTickableSoundInstance {

    private static final float IDLE_VOLUME = 0.30F;
    private static final float HORIZONTAL_VOLUME_GAIN = 0.46F;
    private static final float VERTICAL_VOLUME_GAIN = 0.22F;
    private static final float BASE_PITCH = 1.00F;
    private static final float SPEED_PITCH_GAIN = 0.55F;
    private static final float PITCH_SPEED_DEAD_ZONE = 0.08F;
    private static final float MIN_PITCH = 0.92F;
    private static final float MAX_PITCH = 1.42F;

    private final Entity drone;
    private final float volumeScale;

    public DroneFlightSoundInstance(Entity drone) {
        this(drone, 1.0F);
    }

    public DroneFlightSoundInstance(Entity drone, float volumeScale) {
        super(ModSounds.DRONE_FLIGHT.get(), SoundSource.NEUTRAL, SoundInstance.createUnseededRandom());
        this.drone = drone;
        this.volumeScale = volumeScale;
        this.looping = true;
        this.delay = 0;
        // Starting at zero lets tick fade the sound in rather than starting at full loudness.
        this.volume = 0.0F;
        this.pitch = BASE_PITCH;
        this.attenuation = SoundInstance.Attenuation.LINEAR;
        // Sets the position before the first tick so the sound begins where the entity is.
        this.updatePosition();
    }

    @Override
    public void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        if (this.drone.isRemoved()
                || this.drone instanceof VampireDroneEntity vampire && vampire.isWaterDisabled()
                || minecraft.screen != null
                || minecraft.isPaused()) {
            this.stop();
            return;
        }

        this.updatePosition();

        Vec3 movement = this.drone.getDeltaMovement();
        double horizontalSpeed = Math.sqrt(movement.x * movement.x + movement.z * movement.z);
        double totalSpeed = movement.length();

        // Example: horizontal speed 0.5 with no vertical motion gives 0.30 + 0.23 = 0.53 before
        // scaling.
        float targetVolume = IDLE_VOLUME
                + (float) horizontalSpeed * HORIZONTAL_VOLUME_GAIN
                + Math.abs((float) movement.y) * VERTICAL_VOLUME_GAIN;
        targetVolume *= this.volumeScale;
        // Speeds up to 0.08 keep base pitch; total speed 0.5 gives 0.42 × 0.55 + 1 ≈ 1.23.
        float pitchSpeed = Math.max(0.0F, (float) totalSpeed - PITCH_SPEED_DEAD_ZONE);
        float targetPitch = Mth.clamp(BASE_PITCH + pitchSpeed * SPEED_PITCH_GAIN, MIN_PITCH, MAX_PITCH);

        // Each tick moves volume 10% and pitch 4% of the way to their targets, smoothing sudden
        // speed changes.
        this.volume = Mth.lerp(0.10F, this.volume, Mth.clamp(targetVolume, 0.0F, 1.0F));
        this.pitch = Mth.lerp(0.04F, this.pitch, targetPitch);
    }

    @Override
    public boolean canStartSilent() {
        return true;
    }

    /**
     * Exposes the protected stop so other code can end the loop.
     */
    public void stopSound() {
        this.stop();
    }

    private void updatePosition() {
        this.x = drone.getX();
        this.y = drone.getY();
        this.z = drone.getZ();
    }
}
