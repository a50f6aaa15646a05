/*
 * Keeps one client-side boolean, whether blocks destroyed by strikes drop, saved as a single key
 * in config/deathwithwings-client.properties under the game directory. The file is read once,
 * lazily, on the first get or set, and each set rewrites the whole file with just that key.
 */
package com.bellaren.deathwithwings.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

/** Client-local preference for whether blocks destroyed by strikes drop. */
public final class StrikeDropSettings {
    private static final String FILE_NAME = "deathwithwings-client.properties";
    private static boolean loaded;
    private static boolean dropDestroyedBlocks = true;

    private StrikeDropSettings() {}

    public static boolean dropDestroyedBlocks() {
        load();
        return dropDestroyedBlocks;
    }

    public static void setDropDestroyedBlocks(boolean value) {
        // Loading before assigning stops a later first load from replacing the new value with the
        // file's old one.
        load();
        dropDestroyedBlocks = value;
        Path file = Minecraft.getInstance().gameDirectory.toPath().resolve("config").resolve(FILE_NAME);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, "strikeDestroyedBlocksDrop=" + value + System.lineSeparator());
        } catch (IOException ignored) {
            // Failing to save the preference is ignored.
        }
    }

    private static void load() {
        if (loaded) return;
        // Marked before reading, so a missing or unreadable file is not retried and the default of
        // true stays.
        loaded = true;
        Path file = Minecraft.getInstance().gameDirectory.toPath().resolve("config").resolve(FILE_NAME);
        if (!Files.isRegularFile(file)) return;
        try {
            for (String line : Files.readAllLines(file)) {
                if (line.startsWith("strikeDestroyedBlocksDrop=")) {
                    // Anything but "true", in any letter case, parses to false; if the key appears
                    // more than once, the last line wins.
                    dropDestroyedBlocks = Boolean.parseBoolean(line.substring(line.indexOf('=') + 1).trim());
                }
            }
        } catch (IOException ignored) {}
    }
}
