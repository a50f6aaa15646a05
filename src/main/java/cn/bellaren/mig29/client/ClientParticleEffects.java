/*
 * Spawns a client-side flame particle at a given position and velocity, and cuts its lifetime to
 * three ticks.
 */
package cn.bellaren.mig29.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.ParticleTypes;

public final class ClientParticleEffects {
  private ClientParticleEffects() {
  }

  public static void spawnShortFlame(double x, double y, double z, double velocityX,
      double velocityY, double velocityZ) {
    Particle particle = Minecraft.getInstance().particleEngine.createParticle(
        ParticleTypes.FLAME, x, y, z, velocityX, velocityY, velocityZ);
    // createParticle can return null, in which case no particle exists and nothing is shortened.
    if (particle != null) {
      // Shorten only this particle instance's lifetime.
      particle.setLifetime(3);
    }
  }
}
