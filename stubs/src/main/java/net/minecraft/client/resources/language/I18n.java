// Stand-in for Minecraft's net.minecraft.client.resources.language.I18n.
package net.minecraft.client.resources.language;

import java.util.IllegalFormatException;

import net.minecraft.locale.Language;

/** Client-side translation through the en_us table of {@link Language}. */
public final class I18n {
    private I18n() {
    }

    /** The translation of {@code key} with {@code %s}/{@code %d}-style arguments filled in; the key itself if unknown. */
    public static String get(String key, Object... args) {
        String pattern = Language.getInstance().getOrDefault(key);
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException exception) {
            return "Format error: " + pattern;
        }
    }

    public static boolean exists(String key) {
        return Language.getInstance().has(key);
    }
}
