// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.CubeListBuilder.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

/** Collects the boxes of one model part. */
public class CubeListBuilder {
    private final List<CubeSpec> cubes = new ArrayList<>();
    private int texU;
    private int texV;
    private boolean mirror;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        this.texU = u;
        this.texV = v;
        return this;
    }

    public CubeListBuilder mirror() {
        return mirror(true);
    }

    public CubeListBuilder mirror(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth,
                                  CubeDeformation deformation) {
        cubes.add(new CubeSpec(texU, texV, x, y, z, width, height, depth, deformation, mirror));
        return this;
    }

    List<ModelPart.Cube> bake(int textureWidth, int textureHeight) {
        List<ModelPart.Cube> baked = new ArrayList<>();
        for (CubeSpec spec : cubes) {
            CubeDeformation grow = spec.deformation();
            baked.add(new ModelPart.Cube(spec.u(), spec.v(),
                    spec.x() - grow.growX(), spec.y() - grow.growY(), spec.z() - grow.growZ(),
                    spec.x() + spec.width() + grow.growX(), spec.y() + spec.height() + grow.growY(),
                    spec.z() + spec.depth() + grow.growZ(),
                    spec.width(), spec.height(), spec.depth(), spec.mirror(), textureWidth, textureHeight));
        }
        return baked;
    }

    private record CubeSpec(int u, int v, float x, float y, float z, float width, float height, float depth,
                            CubeDeformation deformation, boolean mirror) {
    }
}
