/*
 * Plays the AK-47 firing sound locally and spawns muzzle smoke and a small flame at a point, both
 * pushed along the firing direction.
 */
package com.bellaren.deathwithwings.client;

import com.bellaren.deathwithwings.sound.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public final class ClientAk47Effects {
    private ClientAk47Effects() {
    }

    public static void playMuzzleEffect(double x, double y, double z, double dx, double dy, double dz, float pitch) {
        var minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;

        var direction = new Vec3(dx, dy, dz);
        // A near-zero vector cannot be normalized, so it falls back to +Z to keep the particles
        // moving.
        if (direction.lengthSqr() < 1.0E-5) {
            direction = new Vec3(0.0, 0.0, 1.0);
        } else {
            direction = direction.normalize();
        }

        minecraft.level.playLocalSound(
                x,
                y,
                z,
                ModSounds.AK47_SHOOT.get(),
                SoundSource.PLAYERS,
                1.15F,
                pitch,
                false
        );
        // Smoke moves at 0.08 along the unit direction. The flame starts 0.05 ahead of the muzzle
        // and drifts more slowly at 0.03.
        minecraft.level.addParticle(ParticleTypes.SMOKE, x, y, z, direction.x * 0.08D, direction.y * 0.08D, direction.z * 0.08D);
        minecraft.level.addParticle(ParticleTypes.SMALL_FLAME, x + direction.x * 0.05D, y + direction.y * 0.05D, z + direction.z * 0.05D,
                direction.x * 0.03D, direction.y * 0.03D, direction.z * 0.03D);
    }
}
