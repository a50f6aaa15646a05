// Stand-in for Minecraft's net.minecraft.client.gui.components.OptionsList.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * The rows of option widgets on an options screen: two small widgets (150 wide) per row, centred, 25 pixels
 * apart. Input goes to the widget under the mouse (or the focused one for keys).
 */
public class OptionsList extends AbstractWidget {
    private static final int ROW_HEIGHT = 25;
    private final List<List<AbstractWidget>> rows = new ArrayList<>();
    private final List<AbstractWidget> widgets = new ArrayList<>();

    public OptionsList(int width, int height, int top) {
        super(0, top, width, height, Component.empty());
    }

    public void addSmall(List<AbstractWidget> options) {
        for (int i = 0; i < options.size(); i += 2) {
            List<AbstractWidget> row = new ArrayList<>(options.subList(i, Math.min(options.size(), i + 2)));
            addRow(row);
        }
    }

    private void addRow(List<AbstractWidget> row) {
        // Rows get fixed y positions once and are never scrolled or clipped, unlike the real
        // OptionsList, which is a scrollable list that moves and clips its rows.
        int rowY = getY() + 4 + rows.size() * ROW_HEIGHT;
        int center = getX() + width / 2;
        for (int i = 0; i < row.size(); i++) {
            AbstractWidget widget = row.get(i);
            widget.setPosition(i == 0 ? center - 155 : center + 5, rowY);
        }
        rows.add(row);
        widgets.addAll(row);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : widgets) {
            widget.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : widgets) {
            if (widget.mouseClicked(mouseX, mouseY, button)) {
                for (AbstractWidget other : widgets) {
                    other.setFocused(other == widget);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        for (AbstractWidget widget : widgets) {
            if (widget.isFocused() && widget.keyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        for (AbstractWidget widget : widgets) {
            if (widget.isFocused() && widget.charTyped(codePoint, modifiers)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= getX() && mouseY >= getY() && mouseX < getX() + width
                && mouseY < getY() + height;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
