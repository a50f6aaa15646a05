/*
 * Registers the mod's particle types through a Forge deferred register in the "deathwithwings"
 * namespace.
 */
package com.bellaren.deathwithwings.particle;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModParticles {

  /**
   * Entries are created only once this register is attached to the mod event bus; until then,
   * reading SMALL_GUST fails.
   */
  public static final DeferredRegister<ParticleType<?>> PARTICLES =
      DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "deathwithwings");

  /** Cząsteczka małego podmuchu. */
  public static final RegistryObject<SimpleParticleType> SMALL_GUST =
      PARTICLES.register("small_gust", () -> new SimpleParticleType(false));

  /**
   * The private constructor blocks instantiation, since the class only holds static registrations.
   */
  private ModParticles() {}
}
