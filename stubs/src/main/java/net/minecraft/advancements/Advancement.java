// Stand-in for Minecraft's net.minecraft.advancements.Advancement.
package net.minecraft.advancements;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * An advancement as its JSON gives it: parent, criterion names, requirements (each inner list needs one of its
 * criteria; by default every criterion is needed) and frame type.
 */
public record Advancement(Optional<ResourceLocation> parent, List<String> criteria, List<List<String>> requirements,
                          AdvancementType type) {
}
