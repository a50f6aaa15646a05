// Stand-in for Minecraft's net.minecraft.client.gui.narration.NarratedElementType.
package net.minecraft.client.gui.narration;

/** The kind of a narrated piece of text. */
public enum NarratedElementType {
    TITLE,
    POSITION,
    HINT,
    USAGE
}
