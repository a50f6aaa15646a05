// Stand-in for Forge's net.minecraftforge.client.event.ScreenEvent.
package net.minecraftforge.client.event;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Events of the GUI screens. */
public abstract class ScreenEvent extends Event {
    @Nullable
    private final Screen screen;

    protected ScreenEvent(@Nullable Screen screen) {
        this.screen = screen;
    }

    @Nullable
    public Screen getScreen() {
        return screen;
    }

    /** Around a screen's layout ({@code init}). */
    public abstract static class Init extends ScreenEvent {
        protected Init(Screen screen) {
            super(screen);
        }

        /** After the screen laid out its widgets. */
        public static class Post extends Init {
            public Post(Screen screen) {
                super(screen);
            }
        }
    }

    /** A screen is about to open (replacing the current one); cancelling keeps the current one. */
    @Cancelable
    public static class Opening extends ScreenEvent {
        /**
         * No setter here; Forge's Opening has setNewScreen to swap the screen.
         */
        private final Screen newScreen;

        public Opening(@Nullable Screen currentScreen, Screen newScreen) {
            super(currentScreen);
            this.newScreen = newScreen;
        }

        @Nullable
        public Screen getNewScreen() {
            return newScreen;
        }
    }
}
