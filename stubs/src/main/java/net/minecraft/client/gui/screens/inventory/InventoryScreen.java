// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.InventoryScreen.
package net.minecraft.client.gui.screens.inventory;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** The player inventory screen; only its "draw an entity in the GUI" helper is used. */
public final class InventoryScreen {
    private InventoryScreen() {
    }

    /**
     * Draws an entity standing at (x, y) in the GUI: a placeholder silhouette of its bounding box in the image,
     * and its renderer run through the entity render dispatcher (vertices counted).
     */
    public static void renderEntityInInventory(GuiGraphics graphics, float x, float y, float scale,
                                               Vector3f translation, Quaternionf pose,
                                               @Nullable Quaternionf cameraOrientation, LivingEntity entity) {
        float halfWidth = entity.getBbWidth() * scale / 2.0F;
        float height = entity.getBbHeight() * scale;
        graphics.fill(Math.round(x - halfWidth), Math.round(y - height), Math.round(x + halfWidth), Math.round(y),
                0xA040A040);
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.getEntityRenderDispatcher() == null) {
            return;
        }
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 50.0F);
        graphics.pose().scale(scale, scale, -scale);
        graphics.pose().translate(translation.x(), translation.y(), translation.z());
        graphics.pose().mulPose(pose);
        minecraft.getEntityRenderDispatcher().render(entity, 0.0D, 0.0D, 0.0D, 0.0F, 1.0F, graphics.pose(),
                graphics.bufferSource(), LightTexture.FULL_BRIGHT);
        graphics.flush();
        graphics.pose().popPose();
    }
}
