// Stand-in for Minecraft's net.minecraft.client.gui.screens.advancements.AdvancementWidgetType.
package net.minecraft.client.gui.screens.advancements;

import java.util.Locale;

import net.minecraft.advancements.AdvancementType;
import net.minecraft.resources.ResourceLocation;

/** Whether an advancement frame is drawn as obtained or not; names its frame sprite. */
public enum AdvancementWidgetType {
    OBTAINED("obtained"),
    UNOBTAINED("unobtained");

    private final String state;

    AdvancementWidgetType(String state) {
        this.state = state;
    }

    public ResourceLocation frameSprite(AdvancementType type) {
        return ResourceLocation.withDefaultNamespace(
                "advancements/" + type.name().toLowerCase(Locale.ROOT) + "_frame_" + state);
    }
}
