/*
 * Plays a looping engine sound with no distance falloff that follows a Mig29Entity. Each tick
 * moves the sound to the plane and raises its volume and pitch with throttle. The sound ends
 * itself once the plane is removed or water-disabled, its engine is off, or FlightViewController
 * reports inactive. stopSound lets other client code end it directly.
 */
package cn.bellaren.mig29.client;

import cn.bellaren.mig29.entity.Mig29Entity;
import cn.bellaren.mig29.registry.ModSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

final class Mig29EngineSoundInstance extends AbstractTickableSoundInstance {
    private final Mig29Entity plane;

    Mig29EngineSoundInstance(Mig29Entity plane) {
        super(ModSounds.ENGINE_LOOP.get(), SoundSource.NEUTRAL, SoundInstance.createUnseededRandom());
        this.plane = plane;
        this.looping = true;
        this.delay = 0;
        this.attenuation = SoundInstance.Attenuation.NONE;
        this.volume = 0.58F;
        this.pitch = 0.86F;
        this.x = plane.getX();
        this.y = plane.getY();
        this.z = plane.getZ();
    }

    @Override
    public void tick() {
        // stop() marks this instance finished, so resuming the sound needs a new instance.
        if (plane.isRemoved() || plane.isWaterDisabled()
                || !FlightViewController.isActive() || !plane.isEngineRunning()) {
            stop();
            return;
        }
        this.x = plane.getX();
        this.y = plane.getY();
        this.z = plane.getZ();
        // Negative throttle counts as zero. For example, throttle 0 gives volume 0.44 and pitch
        // 0.82, while throttle 0.5 gives 0.58 and 0.93.
        float power = Math.max(0.0F, plane.getThrottle());
        this.volume = 0.44F + power * 0.28F;
        this.pitch = 0.82F + power * 0.22F;
    }

    @Override
    public boolean canStartSilent() {
        return true;
    }

    void stopSound() {
        stop();
    }
}
