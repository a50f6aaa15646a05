// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem.
package com.mojang.blaze3d.systems;

/** Render state switches; with no GPU they do nothing. */
public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }
}
