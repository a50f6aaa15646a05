// Stand-in for Minecraft's net.minecraft.client.MouseHandler.
package net.minecraft.client;

/** The cursor position the driving surface moves. */
public class MouseHandler {
    private double xpos;
    private double ypos;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public void grabMouse() {
    }

    public void releaseMouse() {
    }

    /** Host: the cursor moved to this window position. */
    public void setPosition(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }
}
