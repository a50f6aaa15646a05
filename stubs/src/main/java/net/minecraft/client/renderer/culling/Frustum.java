// Stand-in for Minecraft's net.minecraft.client.renderer.culling.Frustum.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

/**
 * What the camera can see. With no projection here it is a sphere around the camera: a box is visible when
 * its nearest point lies within the view distance.
 */
public class Frustum {
    private final double camX;
    private final double camY;
    private final double camZ;
    private final double viewDistance;

    public Frustum(double camX, double camY, double camZ, double viewDistance) {
        this.camX = camX;
        this.camY = camY;
        this.camZ = camZ;
        this.viewDistance = viewDistance;
    }

    public boolean isVisible(AABB box) {
        double dx = Math.max(0.0D, Math.max(box.minX - camX, camX - box.maxX));
        double dy = Math.max(0.0D, Math.max(box.minY - camY, camY - box.maxY));
        double dz = Math.max(0.0D, Math.max(box.minZ - camZ, camZ - box.maxZ));
        return dx * dx + dy * dy + dz * dz <= viewDistance * viewDistance;
    }
}
