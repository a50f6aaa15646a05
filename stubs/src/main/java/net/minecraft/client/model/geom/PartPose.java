// Stand-in for Minecraft's net.minecraft.client.model.geom.PartPose.
package net.minecraft.client.model.geom;

/** The rest position (pivot, in pixels) and rotation (radians) of a model part. */
public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
    public static final PartPose ZERO = new PartPose(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);

    public static PartPose offset(float x, float y, float z) {
        return new PartPose(x, y, z, 0.0F, 0.0F, 0.0F);
    }
}
