// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem.
package com.mojang.blaze3d.systems;

/** Render state switches; with no GPU they only record the state. */
public final class RenderSystem {
    private static boolean blend;
    private static boolean depthTest;

    private RenderSystem() {
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    public static boolean isBlendEnabled() {
        return blend;
    }

    public static boolean isDepthTestEnabled() {
        return depthTest;
    }
}
