// Stand-in for Minecraft's net.minecraft.client.particle.ParticleEngine.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;

/** Holds the live particles of the client level and ticks them. */
public class ParticleEngine {
    private static final int MAX_PARTICLES = 16384;

    @Nullable
    private ClientLevel level;
    private final List<Particle> particles = new ArrayList<>();

    public void setLevel(@Nullable ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    /** Makes, adds and returns a particle; null when there is no level. */
    @Nullable
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        if (level == null) {
            return null;
        }
        Particle particle = new Particle(level, x, y, z, xd, yd, zd);
        add(particle);
        return particle;
    }

    public void add(Particle particle) {
        if (particles.size() >= MAX_PARTICLES) {
            particles.remove(0);
        }
        particles.add(particle);
    }

    public void tick() {
        for (Particle particle : new ArrayList<>(particles)) {
            particle.tick();
        }
        particles.removeIf(particle -> !particle.isAlive());
    }
}
