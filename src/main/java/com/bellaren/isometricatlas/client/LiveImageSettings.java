/*
 * Stores the client's live-image mode in a properties file in the game's config directory. The
 * file is read lazily on first access and rewritten on every change. The mode sets the frame
 * intervals for the minimap and the atlas, and accessEnabled also needs the economy's
 * reconnaissance unlock. Switching to OFF closes the scene renderer.
 */
package com.bellaren.isometricatlas.client;

import com.mojang.logging.LogUtils;
import com.bellaren.deathwithwings.client.EconomyClientState;
import com.bellaren.isometricatlas.client.render.WorldSceneRenderer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;

public final class LiveImageSettings {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String FILE_NAME = "deathwithwings-live-image.properties";

    /**
     * This is the default when the file is missing, unreadable or holds an unknown name.
     */
    private static Mode mode = Mode.ON;
    private static boolean loaded;

    private LiveImageSettings() {
    }

    public static Mode mode() {
        load();
        return mode;
    }

    public static boolean enabled() {
        // LOW still counts as enabled.
        return mode() != Mode.OFF;
    }

    public static boolean accessEnabled() {
        return enabled() && EconomyClientState.reconnaissanceUnlocked();
    }

    public static long minimapFrameIntervalNanos() {
        // 50,000,000 ns is 50 ms, about 20 frames a second. LOW uses 200 ms, which is 5 frames a
        // second.
        return mode() == Mode.LOW ? 200_000_000L : 50_000_000L;
    }

    public static long atlasIdleFrameIntervalNanos() {
        // 66,666,667 ns is about 1/15 of a second. LOW uses 250 ms, which is 4 frames a second.
        return mode() == Mode.LOW ? 250_000_000L : 66_666_667L;
    }

    public static long atlasDragFrameIntervalNanos() {
        // 100 ms gives 10 frames a second. LOW uses 300 ms, about 3.3 frames a second.
        return mode() == Mode.LOW ? 300_000_000L : 100_000_000L;
    }

    public static void setMode(Mode selectedMode) {
        // Loading first stops a later mode() call from reading the file and overwriting this
        // selection.
        load();
        mode = selectedMode;
        save();
        if (mode == Mode.OFF) {
            WorldSceneRenderer.INSTANCE.close();
        }
    }

    private static void load() {
        if (loaded) {
            return;
        }
        // The flag is set before reading, so a failed or missing file is never read again this
        // session.
        loaded = true;
        Path path = configPath();
        if (!Files.isRegularFile(path)) {
            return;
        }
        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(path)) {
            properties.load(input);
            // A missing key gives ON. A name that matches no constant, including a difference only
            // in case, throws and falls back to ON.
            mode = Mode.valueOf(properties.getProperty("mode", Mode.ON.name()));
        } catch (IOException | IllegalArgumentException exception) {
            LOGGER.warn("Could not load live image settings", exception);
            mode = Mode.ON;
        }
    }

    private static void save() {
        Path path = configPath();
        Properties properties = new Properties();
        properties.setProperty("mode", mode.name());
        try {
            // The parent directory is created if needed. On failure a warning is logged and the
            // new mode still applies in memory.
            Files.createDirectories(path.getParent());
            try (OutputStream output = Files.newOutputStream(path)) {
                properties.store(output, "Death with Wings live image settings");
            }
        } catch (IOException exception) {
            LOGGER.warn("Could not save live image settings", exception);
        }
    }

    private static Path configPath() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config").resolve(FILE_NAME);
    }

    public enum Mode {
        ON("options.isometricatlas.live_feed.on"),
        LOW("options.isometricatlas.live_feed.low"),
        OFF("options.isometricatlas.live_feed.off");

        private final String translationKey;

        Mode(String translationKey) {
            this.translationKey = translationKey;
        }

        public String translationKey() {
            return translationKey;
        }
    }
}
