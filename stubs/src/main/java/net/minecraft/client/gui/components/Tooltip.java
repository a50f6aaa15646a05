// Stand-in for Minecraft's net.minecraft.client.gui.components.Tooltip.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** The text a widget shows while hovered. */
public final class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }

    public Component message() {
        return message;
    }
}
