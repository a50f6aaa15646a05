// Stand-in for Minecraft's net.minecraft.client.resources.sounds.TickableSoundInstance.
package net.minecraft.client.resources.sounds;

/** A sound the sound manager updates every client tick until it says it has stopped. */
public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
