// Stand-in for Minecraft's net.minecraft.client.resources.PlayerSkin.
package net.minecraft.client.resources;

/** A player's skin; only its arm model kind is used here. */
public final class PlayerSkin {
    private PlayerSkin() {
    }

    public enum Model {
        SLIM,
        WIDE
    }
}
