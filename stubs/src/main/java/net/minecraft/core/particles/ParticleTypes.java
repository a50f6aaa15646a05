// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes.
package net.minecraft.core.particles;

/** The vanilla particle kinds the mod names. */
public final class ParticleTypes {
    /**
     * None of these kinds is put into any registry here, unlike Minecraft, which registers each
     * one under its name.
     */
    public static final SimpleParticleType BUBBLE = new SimpleParticleType(false);
    public static final SimpleParticleType CLOUD = new SimpleParticleType(false);
    public static final SimpleParticleType CRIT = new SimpleParticleType(false);
    public static final SimpleParticleType EXPLOSION = new SimpleParticleType(false);
    public static final SimpleParticleType EXPLOSION_EMITTER = new SimpleParticleType(true);
    public static final SimpleParticleType FLAME = new SimpleParticleType(false);
    public static final SimpleParticleType HAPPY_VILLAGER = new SimpleParticleType(false);
    public static final SimpleParticleType LARGE_SMOKE = new SimpleParticleType(false);
    public static final SimpleParticleType POOF = new SimpleParticleType(false);
    public static final SimpleParticleType SMALL_FLAME = new SimpleParticleType(false);
    public static final SimpleParticleType SMALL_GUST = new SimpleParticleType(false);
    public static final SimpleParticleType SMOKE = new SimpleParticleType(false);
    public static final SimpleParticleType TOTEM_OF_UNDYING = new SimpleParticleType(false);

    private ParticleTypes() {
    }
}
