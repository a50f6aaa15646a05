// Stand-in for Mojang Brigadier's com.mojang.brigadier.context.CommandContext.
package com.mojang.brigadier.context;

import java.util.Map;

/** The source and the parsed arguments of one command run. */
public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = arguments;
    }

    public S getSource() {
        return source;
    }

    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        if (type.isPrimitive() ? !wrapper(type).isInstance(value) : !type.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName()
                    + ", not " + type);
        }
        @SuppressWarnings("unchecked")
        V typed = (V) value;
        return typed;
    }

    private static Class<?> wrapper(Class<?> primitive) {
        if (primitive == int.class) {
            return Integer.class;
        }
        if (primitive == long.class) {
            return Long.class;
        }
        if (primitive == boolean.class) {
            return Boolean.class;
        }
        // Only int, long and boolean are mapped here, while Brigadier maps every primitive to its
        // wrapper, so other primitive types fail the check in this stub.
        return primitive;
    }
}
