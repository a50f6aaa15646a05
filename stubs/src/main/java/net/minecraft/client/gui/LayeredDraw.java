// Stand-in for Minecraft's net.minecraft.client.gui.LayeredDraw.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.DeltaTracker;

/** An ordered stack of HUD layers; a nested stack can be drawn only while its condition holds. */
public class LayeredDraw {
    private final List<Layer> layers = new ArrayList<>();

    public LayeredDraw add(Layer layer) {
        layers.add(layer);
        return this;
    }

    public LayeredDraw add(LayeredDraw draw, BooleanSupplier condition) {
        return add((graphics, deltaTracker) -> {
            if (condition.getAsBoolean()) {
                draw.renderInner(graphics, deltaTracker);
            }
        });
    }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        graphics.pose().pushPose();
        renderInner(graphics, deltaTracker);
        graphics.pose().popPose();
    }

    private void renderInner(GuiGraphics graphics, DeltaTracker deltaTracker) {
        // Minecraft raises the pose's z after each layer so later layers sit in front; here all
        // layers share one depth.
        for (Layer layer : layers) {
            layer.render(graphics, deltaTracker);
        }
    }

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }
}
