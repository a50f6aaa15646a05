// Stand-in for Minecraft's net.minecraft.client.gui.screens.options.VideoSettingsScreen.
package net.minecraft.client.gui.screens.options;

import javax.annotation.Nullable;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The video settings screen: an options list (mods add rows to it on ScreenEvent.Init.Post) and Done. */
public class VideoSettingsScreen extends Screen {
    @Nullable
    private final Screen lastScreen;

    public VideoSettingsScreen(@Nullable Screen lastScreen) {
        super(Component.literal("Video Settings"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void init() {
        // The list starts with no rows, while the real screen fills it with the vanilla video
        // options.
        addRenderableWidget(new OptionsList(width, height - 64, 32));
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
                .bounds(width / 2 - 100, height - 27, 200, 20).build());
    }

    @Override
    public void onClose() {
        if (minecraft != null) {
            minecraft.setScreen(lastScreen);
        }
    }
}
