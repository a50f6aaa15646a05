// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractButton.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** A widget pressed by a left click or Enter/Space while focused. */
public abstract class AbstractButton extends AbstractWidget {
    private static final ResourceLocation BUTTON = ResourceLocation.withDefaultNamespace("widget/button");
    private static final ResourceLocation BUTTON_DISABLED =
            ResourceLocation.withDefaultNamespace("widget/button_disabled");
    private static final ResourceLocation BUTTON_HIGHLIGHTED =
            ResourceLocation.withDefaultNamespace("widget/button_highlighted");

    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible || !isFocused()) {
            return false;
        }
        // Enter, Space and keypad Enter press a focused button.
        if (keyCode == 257 || keyCode == 32 || keyCode == 335) {
            onPress();
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        ResourceLocation sprite = !active ? BUTTON_DISABLED : isHoveredOrFocused() ? BUTTON_HIGHLIGHTED : BUTTON;
        graphics.blitSprite(sprite, getX(), getY(), getWidth(), getHeight());
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null && minecraft.font != null) {
            renderString(graphics, minecraft.font, active ? 0xFFFFFFFF : 0xFFA0A0A0);
        }
    }

    public void renderString(GuiGraphics graphics, Font font, int color) {
        String text = getMessage().getString();
        // Minecraft scrolls a label too wide for the button, but this stub cuts it to the button
        // width less 4 pixels and centres what remains.
        String shown = font.plainSubstrByWidth(text, Math.max(0, getWidth() - 4));
        graphics.drawString(font, shown, getX() + (getWidth() - font.width(shown)) / 2,
                getY() + (getHeight() - 8) / 2, color, true);
    }
}
