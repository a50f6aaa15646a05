// Stand-in for Minecraft's net.minecraft.util.RandomSource.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    int nextInt(int bound);

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    default double triangle(double center, double spread) {
        return center + spread * (nextDouble() - nextDouble());
    }

    /**
     * Wraps a new java.util.Random here, while the game's RandomSource.create returns its own
     * LegacyRandomSource with a unique seed.
     */
    static RandomSource create() {
        return new JavaRandom(new Random());
    }

    /** java.util.Random behind the interface. */
    record JavaRandom(Random random) implements RandomSource {
        @Override
        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public float nextFloat() {
            return random.nextFloat();
        }

        @Override
        public double nextDouble() {
            return random.nextDouble();
        }

        @Override
        public double nextGaussian() {
            return random.nextGaussian();
        }
    }
}
