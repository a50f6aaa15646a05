/*
 * Takes the first vertex batch with channel "missile_l1" out of the aircraft mesh and keeps its
 * texture, its vertices and the midpoint of its bounding box. When drawn, it scales mesh units to
 * sixteenths of a block and shifts that midpoint to the origin. It then sends every vertex to an
 * entity cutout, no-cull buffer with full white colour, the given light and no overlay.
 */
package cn.bellaren.mig29.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;

final class MissileMesh {
    private final Mig29Mesh.Texture texture;
    private final float[] vertices;
    private final float centreX;
    private final float centreY;
    private final float centreZ;

    /**
     * Builds the whole aircraft mesh and keeps only one batch, so each call rereads the JSON.
     */
    static MissileMesh load() {
        Mig29Mesh mesh = Mig29Mesh.load();
        for (Mig29Mesh.Batch batch : mesh.batches) {
            if (!"missile_l1".equals(batch.channel())) {
                continue;
            }
            float[] vertices = batch.vertices();
            float minX = Float.POSITIVE_INFINITY;
            float minY = Float.POSITIVE_INFINITY;
            float minZ = Float.POSITIVE_INFINITY;
            float maxX = Float.NEGATIVE_INFINITY;
            float maxY = Float.NEGATIVE_INFINITY;
            float maxZ = Float.NEGATIVE_INFINITY;
            // Only the first three floats of each eight-float vertex are positions. With no
            // vertices, the bounds stay infinite and the centre comes out as NaN.
            for (int i = 0; i < vertices.length; i += 8) {
                minX = Math.min(minX, vertices[i]);
                maxX = Math.max(maxX, vertices[i]);
                minY = Math.min(minY, vertices[i + 1]);
                maxY = Math.max(maxY, vertices[i + 1]);
                minZ = Math.min(minZ, vertices[i + 2]);
                maxZ = Math.max(maxZ, vertices[i + 2]);
            }
            // The centre is the midpoint of the axis-aligned box. For example, X from -2 to 6
            // gives a centre X of 2.
            return new MissileMesh(
                    mesh.textures.get(batch.texture()),
                    vertices,
                    (minX + maxX) * 0.5F,
                    (minY + maxY) * 0.5F,
                    (minZ + maxZ) * 0.5F
            );
        }
        // Reached only when no batch has that channel.
        throw new IllegalStateException("Final MiG-29 mesh does not contain missile_l1");
    }

    private MissileMesh(Mig29Mesh.Texture texture, float[] vertices,
                        float centreX, float centreY, float centreZ) {
        this.texture = texture;
        this.vertices = vertices;
        this.centreX = centreX;
        this.centreY = centreY;
        this.centreZ = centreZ;
    }

    void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        poseStack.pushPose();
        // 0.0625 is 1/16, so 16 mesh units span one block.
        poseStack.scale(0.0625F, 0.0625F, 0.0625F);
        // This translate comes after the scale, so the centre is given in mesh units and the
        // model's midpoint lands on the pose origin.
        poseStack.translate(-centreX, -centreY, -centreZ);
        VertexConsumer consumer = buffers.getBuffer(
                RenderType.entityCutoutNoCull(texture.location())
        );
        PoseStack.Pose pose = poseStack.last();
        for (int i = 0; i < vertices.length; i += 8) {
            consumer.addVertex(pose.pose(), vertices[i], vertices[i + 1], vertices[i + 2])
                    .setColor(255, 255, 255, 255)
                    .setUv(
                            vertices[i + 3] / texture.width(),
                            vertices[i + 4] / texture.height()
                    )
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(packedLight)
                    .setNormal(pose, vertices[i + 5], vertices[i + 6], vertices[i + 7]);
        }
        poseStack.popPose();
    }
}
