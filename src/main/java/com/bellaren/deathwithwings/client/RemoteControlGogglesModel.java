/*
 * Draws a pair of goggles as a fixed list of textured boxes, writing their vertices straight into
 * a VertexConsumer instead of building model parts. The layer definition is empty, and the
 * constructor's root part is not used, so PARTS is the only geometry. render walks PARTS in order
 * and hands each box to emitBox. emitBox mirrors X, flips Y about 24 and emits six quads through
 * face and vertex. Those two scale pixel units to blocks and texture pixels to the 64x64 UV range.
 * When the integrated-helmet flag is set, the last four boxes are pushed further out along X.
 */
package com.bellaren.deathwithwings.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

public final class RemoteControlGogglesModel {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("deathwithwings", "remote_control_goggles"),
            "main");

    /**
     * Each entry is a box in model pixels, given as min and max corners, plus the top-left texel
     * of its 8x8 texture cell. The v value is 0 in every entry, so all cells sit in the top row of
     * the texture. The order matters, because render treats indices 24 to 27 (the four boxes past
     * x=4) as the movable group.
     */
    private static final Part[] PARTS = new Part[] {
            p(-3.85F, 26.1F, -5.15F, -0.22F, 29.4F, -3.82F, 0.0F, 0.0F),
            p(0.22F, 26.1F, -5.15F, 3.85F, 29.4F, -3.82F, 0.0F, 0.0F),
            p(-0.52F, 26.92F, -5.18F, 0.52F, 28.55F, -4.05F, 8.0F, 0.0F),
            p(-3.98F, 29.18F, -5.1F, 3.98F, 29.72F, -3.92F, 8.0F, 0.0F),
            p(-3.82F, 25.92F, -5.08F, 3.82F, 26.34F, -3.95F, 8.0F, 0.0F),
            p(-3.28F, 26.65F, -5.34F, -0.63F, 28.84F, -5.12F, 24.0F, 0.0F),
            p(0.63F, 26.65F, -5.34F, 3.28F, 28.84F, -5.12F, 24.0F, 0.0F),
            p(-3.4F, 28.82F, -5.31F, -0.52F, 29.08F, -5.08F, 16.0F, 0.0F),
            p(0.52F, 28.82F, -5.31F, 3.4F, 29.08F, -5.08F, 16.0F, 0.0F),
            p(-3.4F, 26.42F, -5.31F, -0.52F, 26.68F, -5.08F, 16.0F, 0.0F),
            p(0.52F, 26.42F, -5.31F, 3.4F, 26.68F, -5.08F, 16.0F, 0.0F),
            p(-0.28F, 27.42F, -5.45F, 0.28F, 28.03F, -5.18F, 8.0F, 0.0F),
            p(-0.62F, 29.73F, -4.86F, -0.18F, 30.0F, -4.58F, 32.0F, 0.0F),
            p(-0.12F, 29.73F, -4.86F, 0.32F, 30.0F, -4.58F, 40.0F, 0.0F),
            p(0.38F, 29.73F, -4.86F, 0.82F, 30.0F, -4.58F, 48.0F, 0.0F),
            p(-4.48F, 26.35F, -4.42F, -3.78F, 29.3F, -1.32F, 0.0F, 0.0F),
            p(3.78F, 26.35F, -4.42F, 4.48F, 29.3F, -1.32F, 0.0F, 0.0F),
            p(-4.28F, 27.05F, -1.42F, -3.98F, 28.42F, 3.82F, 56.0F, 0.0F),
            p(3.98F, 27.05F, -1.42F, 4.28F, 28.42F, 3.82F, 56.0F, 0.0F),
            p(-4.03F, 27.05F, 3.72F, 4.03F, 28.42F, 4.18F, 56.0F, 0.0F),
            p(-1.65F, 26.72F, 3.58F, 1.65F, 28.72F, 4.3F, 16.0F, 0.0F),
            p(-0.66F, 29.45F, -4.18F, 0.66F, 32.18F, -3.72F, 56.0F, 0.0F),
            p(-0.66F, 31.95F, -3.8F, 0.66F, 32.3F, 3.52F, 56.0F, 0.0F),
            p(-0.66F, 28.3F, 3.45F, 0.66F, 32.18F, 4.18F, 56.0F, 0.0F),
            p(4.03F, 28.55F, -0.95F, 4.82F, 31.2F, 1.38F, 0.0F, 0.0F),
            p(4.78F, 29.18F, -0.58F, 4.94F, 30.55F, 0.98F, 24.0F, 0.0F),
            p(4.76F, 28.72F, 0.05F, 4.96F, 29.08F, 0.54F, 48.0F, 0.0F),
            p(4.22F, 31.16F, 0.46F, 4.56F, 32.68F, 0.82F, 8.0F, 0.0F)
    };

    public RemoteControlGogglesModel(ModelPart root) {
    }

    public static LayerDefinition createLayer() {
        // The mesh has no parts; the 64x64 size matches the divisor vertex uses to normalise UVs.
        return LayerDefinition.create(new MeshDefinition(), 64, 64);
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int light, int overlay,
                       boolean integratedHelmet) {
        PoseStack.Pose pose = poseStack.last();
        for (int index = 0; index < PARTS.length; index++) {
            // The flag is true only for the final four boxes, and only when the goggles are drawn
            // on an integrated helmet.
            emitBox(pose, consumer, PARTS[index], light, overlay, integratedHelmet && index >= 24);
        }
    }

    private static void emitBox(PoseStack.Pose pose, VertexConsumer out, Part part,
                                int light, int overlay, boolean moveRadioOutward) {
        float outward = moveRadioOutward ? 0.5F : 0.0F;
        // Negating mirrors the box across X, so min and max swap roles. Because the outward offset
        // is added before negation, the mirrored box moves further from the centre. For example,
        // the box at x 4.03..4.82 becomes -5.32..-4.53 instead of -4.82..-4.03.
        float minX = -(part.maxX + outward);
        float maxX = -(part.minX + outward);
        // Y is flipped about 24 into model space, where Y points down. The first box's 26.1..29.4
        // becomes -5.4..-2.1.
        float minY = 24.0F - part.maxY;
        float maxY = 24.0F - part.minY;
        float minZ = part.minZ;
        float maxZ = part.maxZ;
        float u = part.u;
        float v = part.v;
        // The six calls emit the -Z, +Z, -X, +X, -Y and +Y faces, each with its outward unit
        // normal. Every face reuses the same 8x8 texture cell, whatever the face's real size.
        face(pose, out, light, overlay, u, v, maxX, minY, minZ, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ, 0, 0, -1);
        face(pose, out, light, overlay, u, v, minX, minY, maxZ, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ, 0, 0, 1);
        face(pose, out, light, overlay, u, v, minX, minY, minZ, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ, -1, 0, 0);
        face(pose, out, light, overlay, u, v, maxX, minY, maxZ, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, 1, 0, 0);
        face(pose, out, light, overlay, u, v, minX, minY, maxZ, minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ, 0, -1, 0);
        face(pose, out, light, overlay, u, v, minX, maxY, minZ, minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ, 0, 1, 0);
    }

    private static void face(PoseStack.Pose pose, VertexConsumer out, int light, int overlay,
                             float u, float v, float x1, float y1, float z1, float x2, float y2, float z2,
                             float x3, float y3, float z3, float x4, float y4, float z4,
                             float nx, float ny, float nz) {
        // The four corners pair in order with the cell's corners (u,v), (u+8,v), (u+8,v+8) and
        // (u,v+8), so a change in corner order flips or rotates the texture on that face.
        vertex(pose, out, light, overlay, x1, y1, z1, u, v, nx, ny, nz);
        vertex(pose, out, light, overlay, x2, y2, z2, u + 8.0F, v, nx, ny, nz);
        vertex(pose, out, light, overlay, x3, y3, z3, u + 8.0F, v + 8.0F, nx, ny, nz);
        vertex(pose, out, light, overlay, x4, y4, z4, u, v + 8.0F, nx, ny, nz);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer out, int light, int overlay,
                               float x, float y, float z, float u, float v, float nx, float ny, float nz) {
        // The normal goes through the pose's normal matrix so lighting follows the current
        // rotation, while the position uses the pose matrix below.
        Vector3f normal = pose.transformNormal(new Vector3f(nx, ny, nz), new Vector3f());
        // Dividing by 16 turns pixels into block units. Dividing UVs by 64 keeps the widest cell
        // in range: u=56 gives 0.875, and its far edge, 56+8, gives exactly 1.0.
        out.addVertex(pose.pose(), x / 16.0F, y / 16.0F, z / 16.0F)
                .setColor(255, 255, 255, 255)
                .setUv(u / 64.0F, v / 64.0F)
                .setOverlay(overlay)
                .setLight(light)
                .setNormal(normal.x, normal.y, normal.z);
    }

    private static Part p(float minX, float minY, float minZ, float maxX, float maxY, float maxZ,
                          float u, float v) {
        return new Part(minX, minY, minZ, maxX, maxY, maxZ, u, v);
    }

    private record Part(float minX, float minY, float minZ, float maxX, float maxY, float maxZ,
                        float u, float v) {
    }
}
