// Stand-in for Minecraft's net.minecraft.client.gui.narration.NarratableEntry.
package net.minecraft.client.gui.narration;

/** Something the narrator can describe. */
public interface NarratableEntry {
}
