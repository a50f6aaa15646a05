// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelPart.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A baked model part: boxes in pixel units, a pivot (x, y, z) and rotation (radians), named children.
 * Rendering pushes the part's transform and sends every box face as four vertices.
 */
public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public void loadPose(PartPose pose) {
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
        xScale = 1.0F;
        yScale = 1.0F;
        zScale = 1.0F;
    }

    public void copyFrom(ModelPart other) {
        xScale = other.xScale;
        yScale = other.yScale;
        zScale = other.zScale;
        xRot = other.xRot;
        yRot = other.yRot;
        zRot = other.zRot;
        x = other.x;
        y = other.y;
        z = other.z;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new java.util.NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
            poseStack.scale(xScale, yScale, zScale);
        }
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay) {
        render(poseStack, consumer, packedLight, packedOverlay, 0xFFFFFFFF);
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
                       int color) {
        if (!visible || (cubes.isEmpty() && children.isEmpty())) {
            return;
        }
        poseStack.pushPose();
        translateAndRotate(poseStack);
        if (!skipDraw) {
            PoseStack.Pose pose = poseStack.last();
            for (Cube cube : cubes) {
                cube.compile(pose, consumer, packedLight, packedOverlay, color);
            }
        }
        for (ModelPart child : children.values()) {
            child.render(poseStack, consumer, packedLight, packedOverlay, color);
        }
        poseStack.popPose();
    }

    /** One box, with its texture unwrapped the usual way from (u, v). */
    public static final class Cube {
        private final float minX;
        private final float minY;
        private final float minZ;
        private final float maxX;
        private final float maxY;
        private final float maxZ;
        private final float[][] faceUvs;

        public Cube(int u, int v, float minX, float minY, float minZ, float maxX, float maxY, float maxZ,
                    float width, float height, float depth, boolean mirror, float textureWidth,
                    float textureHeight) {
            // Mirroring here only swaps the X bounds; Minecraft's Cube also reverses each mirrored
            // face's vertex order and negates its normal's x, which this stub's faces never do.
            this.minX = mirror ? maxX : minX;
            this.maxX = mirror ? minX : maxX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxY = maxY;
            this.maxZ = maxZ;
            float u0 = u;
            float u1 = u + depth;
            float u2 = u + depth + width;
            float u3 = u + depth + width + width;
            float u4 = u + depth + width + depth;
            float u5 = u + depth + width + depth + width;
            float v0 = v;
            float v1 = v + depth;
            float v2 = v + depth + height;
            // down, up, west, north, east, south: {u1, v1, u2, v2} in texture fractions
            float[][] raw = {
                    {u1, v0, u2, v1}, {u2, v1, u3, v0}, {u0, v1, u1, v2},
                    {u1, v1, u2, v2}, {u2, v1, u4, v2}, {u4, v1, u5, v2}
            };
            faceUvs = new float[6][];
            for (int i = 0; i < raw.length; i++) {
                faceUvs[i] = new float[] {raw[i][0] / textureWidth, raw[i][1] / textureHeight,
                        raw[i][2] / textureWidth, raw[i][3] / textureHeight};
            }
        }

        public void compile(PoseStack.Pose pose, VertexConsumer consumer, int packedLight, int packedOverlay,
                            int color) {
            float x0 = minX / 16.0F;
            float y0 = minY / 16.0F;
            float z0 = minZ / 16.0F;
            float x1 = maxX / 16.0F;
            float y1 = maxY / 16.0F;
            float z1 = maxZ / 16.0F;
            face(pose, consumer, packedLight, packedOverlay, color, faceUvs[0], 0, -1, 0,
                    x1, y0, z1, x0, y0, z1, x0, y0, z0, x1, y0, z0);
            face(pose, consumer, packedLight, packedOverlay, color, faceUvs[1], 0, 1, 0,
                    x1, y1, z0, x0, y1, z0, x0, y1, z1, x1, y1, z1);
            face(pose, consumer, packedLight, packedOverlay, color, faceUvs[2], -1, 0, 0,
                    x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
            face(pose, consumer, packedLight, packedOverlay, color, faceUvs[3], 0, 0, -1,
                    x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
            face(pose, consumer, packedLight, packedOverlay, color, faceUvs[4], 1, 0, 0,
                    x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
            face(pose, consumer, packedLight, packedOverlay, color, faceUvs[5], 0, 0, 1,
                    x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        }

        private static void face(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, int color,
                                 float[] uv, float nx, float ny, float nz, float... corners) {
            Matrix4f matrix = pose.pose();
            Vector3f normal = pose.transformNormal(nx, ny, nz, new Vector3f());
            float[] us = {uv[2], uv[0], uv[0], uv[2]};
            float[] vs = {uv[1], uv[1], uv[3], uv[3]};
            for (int i = 0; i < 4; i++) {
                consumer.addVertex(matrix, corners[i * 3], corners[i * 3 + 1], corners[i * 3 + 2])
                        .setColor(color)
                        .setUv(us[i], vs[i])
                        .setOverlay(overlay)
                        .setLight(light)
                        .setNormal(normal.x(), normal.y(), normal.z());
            }
        }
    }
}
