// Stand-in for Minecraft's net.minecraft.client.MouseHandler.
package net.minecraft.client;

/** The cursor position the driving surface moves, and whether the game holds the mouse. */
public class MouseHandler {
    private double xpos;
    private double ypos;
    private boolean mouseGrabbed;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public boolean isMouseGrabbed() {
        return mouseGrabbed;
    }

    public void grabMouse() {
        mouseGrabbed = true;
    }

    public void releaseMouse() {
        mouseGrabbed = false;
    }

    /** Host: the cursor moved to this window position. */
    public void setPosition(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }
}
