// Stand-in for Minecraft's net.minecraft.client.DeltaTracker.
package net.minecraft.client;

/** How far the current frame is between two game ticks. */
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    /** The client's tracker: the host sets the partial tick before drawing a frame. */
    final class Timer implements DeltaTracker {
        private float partialTick;

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return partialTick;
        }

        public void set(float partialTick) {
            this.partialTick = Math.max(0.0F, Math.min(1.0F, partialTick));
        }
    }
}
