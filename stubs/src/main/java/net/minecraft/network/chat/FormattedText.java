// Stand-in for Minecraft's net.minecraft.network.chat.FormattedText.
package net.minecraft.network.chat;

/** Text that can be turned into a plain string (Component is one). */
public interface FormattedText {
    String getString();
}
