// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelLayers.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/** The vanilla layer names the mod bakes. */
public final class ModelLayers {
    public static final ModelLayerLocation PLAYER = register("player", "main");
    public static final ModelLayerLocation PLAYER_SLIM = register("player_slim", "main");
    public static final ModelLayerLocation PLAYER_INNER_ARMOR = register("player", "inner_armor");
    public static final ModelLayerLocation PLAYER_OUTER_ARMOR = register("player", "outer_armor");

    private ModelLayers() {
    }

    /**
     * Unlike Minecraft's ModelLayers, this stub neither records the layer in a set of all layers
     * nor rejects a duplicate.
     */
    private static ModelLayerLocation register(String model, String layer) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(model), layer);
    }
}
