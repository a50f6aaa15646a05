// Stand-in for Minecraft's net.minecraft.client.gui.narration.NarrationElementOutput.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/** Where a widget writes what the narrator would say about it. */
public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);
}
