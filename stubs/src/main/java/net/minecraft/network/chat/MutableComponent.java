// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent.
package net.minecraft.network.chat;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/**
 * Keeps only a literal or a translation key with arguments, with no style or siblings as
 * Minecraft's component has.
 */
public class MutableComponent implements Component {
    @Nullable
    private final String literal;
    @Nullable
    private final String key;
    private final Object[] args;

    MutableComponent(@Nullable String literal, @Nullable String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        // The formats are ignored here, whereas Minecraft applies them to the component's style.
        return this;
    }

    @Override
    public String getContentsString() {
        if (key == null) {
            return literal;
        }
        return format(Language.getInstance().getOrDefault(key), args);
    }

    /**
     * Fills %s and %n$s with the arguments (components by their text); %% is a percent sign. A pattern with any
     * other conversion, or naming a missing argument, is shown as it stands.
     */
    static String format(String pattern, Object[] args) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            if (c != '%') {
                out.append(c);
                i++;
                continue;
            }
            int j = i + 1;
            int index = -1;
            int digitsEnd = j;
            while (digitsEnd < pattern.length() && Character.isDigit(pattern.charAt(digitsEnd))) {
                digitsEnd++;
            }
            if (digitsEnd > j && digitsEnd < pattern.length() && pattern.charAt(digitsEnd) == '$') {
                index = Integer.parseInt(pattern.substring(j, digitsEnd)) - 1;
                j = digitsEnd + 1;
            }
            char conversion = j < pattern.length() ? pattern.charAt(j) : 0;
            if (conversion == '%' && index < 0) {
                out.append('%');
            } else if (conversion == 's') {
                int argIndex = index >= 0 ? index : next++;
                if (argIndex >= args.length) {
                    return pattern;
                }
                out.append(argText(args[argIndex]));
            } else {
                return pattern;
            }
            i = j + 1;
        }
        return out.toString();
    }

    private static String argText(Object arg) {
        if (arg instanceof Component component) {
            return component.getString();
        }
        return String.valueOf(arg);
    }

    @Override
    public String toString() {
        // Gives the plain text, whereas Minecraft's toString describes the contents, style and
        // siblings.
        return getString();
    }
}
