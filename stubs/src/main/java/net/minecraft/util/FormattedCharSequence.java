// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence.
package net.minecraft.util;

/** One laid-out line of text (the Font makes them). */
public interface FormattedCharSequence {
}
