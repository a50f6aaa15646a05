// Stand-in for Minecraft's net.minecraft.client.particle.Particle.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

/** A client particle: a point that drifts with its speed until its lifetime runs out. */
public class Particle {
    protected final ClientLevel level;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected int age;
    protected int lifetime;
    private boolean removed;

    public Particle(ClientLevel level, double x, double y, double z,
                    double xd, double yd, double zd) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        // Speeds are kept as given; Minecraft's seven-argument Particle constructor adds random
        // jitter to them, and it moves the particle with block collision.
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        this.lifetime = 4 + level.random.nextInt(36);
    }

    public void tick() {
        if (age++ >= lifetime) {
            remove();
            return;
        }
        x += xd;
        y += yd;
        z += zd;
        xd *= 0.98D;
        yd *= 0.98D;
        zd *= 0.98D;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }
}
