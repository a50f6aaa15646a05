// Stand-in for Minecraft's com.mojang.blaze3d.platform.Window.
package com.mojang.blaze3d.platform;

/** A window without a screen: sizes for layout and a non-zero handle for GLFW queries. */
public final class Window {
    /** Not a real GLFW window; GLFW is never initialised here, so queries with it answer "released". */
    private static final long HANDLE = 1L;

    private final int screenWidth;
    private final int screenHeight;
    private final int guiScale;

    public Window(int screenWidth, int screenHeight, int guiScale) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.guiScale = Math.max(1, guiScale);
    }

    public long getWindow() {
        return HANDLE;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getGuiScaledWidth() {
        return Math.max(1, screenWidth / guiScale);
    }

    public int getGuiScaledHeight() {
        return Math.max(1, screenHeight / guiScale);
    }

    public double getGuiScale() {
        return guiScale;
    }
}
