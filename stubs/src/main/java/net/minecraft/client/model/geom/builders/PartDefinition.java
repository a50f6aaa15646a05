// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.PartDefinition.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

/** An unbaked model part: its boxes, rest pose and named children. */
public class PartDefinition {
    private final CubeListBuilder cubes;
    private final PartPose partPose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(CubeListBuilder cubes, PartPose partPose) {
        this.cubes = cubes;
        this.partPose = partPose;
    }

    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose partPose) {
        PartDefinition child = new PartDefinition(cubes, partPose);
        // Replacing a child here drops the old child's own children, whereas Minecraft's
        // PartDefinition copies them onto the new one.
        children.put(name, child);
        return child;
    }

    public ModelPart bake(int textureWidth, int textureHeight) {
        Map<String, ModelPart> bakedChildren = new LinkedHashMap<>();
        for (Map.Entry<String, PartDefinition> entry : children.entrySet()) {
            bakedChildren.put(entry.getKey(), entry.getValue().bake(textureWidth, textureHeight));
        }
        ModelPart part = new ModelPart(cubes.bake(textureWidth, textureHeight), bakedChildren);
        part.loadPose(partPose);
        return part;
    }
}
