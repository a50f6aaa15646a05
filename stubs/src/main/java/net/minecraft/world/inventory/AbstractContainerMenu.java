// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu.
package net.minecraft.world.inventory;

/** An open container screen's server side. */
public abstract class AbstractContainerMenu {
    /** Sends changed slots to the client; the stand-in's client copies the inventory itself, so nothing to send. */
    public void broadcastChanges() {
    }
}
