// Stand-in for Mojang Brigadier's com.mojang.brigadier.arguments.LongArgumentType.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A long within bounds. */
public class LongArgumentType implements ArgumentType<Long> {
    private final long minimum;
    private final long maximum;

    private LongArgumentType(long minimum, long maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static LongArgumentType longArg(long min) {
        return longArg(min, Long.MAX_VALUE);
    }

    public static LongArgumentType longArg(long min, long max) {
        return new LongArgumentType(min, max);
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        long value = reader.readLong();
        // Brigadier raises distinct too-low and too-high errors; this stub gives one range message
        // for both.
        if (value < minimum || value > maximum) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Long must be between " + minimum + " and " + maximum + ", found " + value,
                    reader.getString(), start);
        }
        return value;
    }
}
