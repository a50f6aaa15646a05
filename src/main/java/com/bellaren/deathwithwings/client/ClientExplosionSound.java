/*
 * Plays a local explosion sound and an explosion emitter particle at a point, with louder sound
 * for higher power.
 */
package com.bellaren.deathwithwings.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

public final class ClientExplosionSound {
    private ClientExplosionSound() {
    }

    public static void play(double x, double y, double z, float power) {
        var minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;

        // For example, power 4 gives 1.2 + 1.8 = 3.0. Power 0 gives 1.2, which clamps up to 2.5,
        // and anything above about 6.2 caps at 4.0.
        var volume = Mth.clamp(1.2F + power * 0.45F, 2.5F, 4.0F);
        // The difference of two random floats lies between -1 and 1, so the pitch falls between
        // 0.56 and 0.84.
        var pitch = (1.0F + (minecraft.level.random.nextFloat() - minecraft.level.random.nextFloat()) * 0.2F) * 0.7F;
        minecraft.level.playLocalSound(
                x,
                y,
                z,
                SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.BLOCKS,
                volume,
                pitch,
                false
        );
        minecraft.level.addParticle(ParticleTypes.EXPLOSION_EMITTER, x, y, z, 0.0D, 0.0D, 0.0D);
    }
}
