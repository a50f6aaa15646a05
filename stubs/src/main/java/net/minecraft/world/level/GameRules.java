// Stand-in for Minecraft's net.minecraft.world.level.GameRules.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

/**
 * The game rules: a static table of rule types (vanilla ones the host uses, plus those registered by mods) and,
 * per server, one value per rule. Changing a value through {@code set(..., server)} runs the rule's callback.
 */
public class GameRules {
    private static final Map<Key<?>, Type<?>> TYPES = new LinkedHashMap<>();

    /**
     * Only these six vanilla rules are registered in this stub, while the game registers many
     * more.
     */
    public static final Key<BooleanValue> RULE_DOMOBSPAWNING = register("doMobSpawning", Category.SPAWNING, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_MOBGRIEFING = register("mobGriefing", Category.MOBS, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_DAYLIGHT = register("doDaylightCycle", Category.UPDATES, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_DOBLOCKDROPS = register("doTileDrops", Category.DROPS, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_NATURAL_REGENERATION = register("naturalRegeneration", Category.PLAYER, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = register("keepInventory", Category.PLAYER, BooleanValue.create(false));

    private final Map<Key<?>, Value<?>> values = new LinkedHashMap<>();

    public GameRules() {
    }

    public static synchronized <T extends Value<T>> Key<T> register(String name, Category category, Type<T> type) {
        // The category argument is dropped here, so the key keeps only its id; the game's key also
        // holds its category.
        Key<T> key = new Key<>(name);
        for (Key<?> existing : TYPES.keySet()) {
            if (existing.getId().equals(name)) {
                throw new IllegalStateException("Duplicate game rule registration for " + name);
            }
        }
        TYPES.put(key, type);
        return key;
    }

    /** All registered rule keys, in registration order. */
    public static synchronized Iterable<Key<?>> keys() {
        return new java.util.ArrayList<>(TYPES.keySet());
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends Value<T>> T getRule(Key<T> key) {
        // In this stub a value is made on the first read of its key, unlike the game, which builds
        // one value for every registered rule when a GameRules is constructed.
        return (T) values.computeIfAbsent(key, k -> {
            Type<?> type;
            synchronized (GameRules.class) {
                type = TYPES.get(k);
            }
            if (type == null) {
                throw new IllegalArgumentException("Unregistered game rule " + k);
            }
            return type.createRule();
        });
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public enum Category {
        PLAYER,
        MOBS,
        SPAWNING,
        DROPS,
        UPDATES,
        CHAT,
        MISC
    }

    public static final class Key<T extends Value<T>> {
        private final String id;

        Key(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    /** How to make a rule's value. */
    public static final class Type<T extends Value<T>> {
        private final Supplier<T> factory;

        Type(Supplier<T> factory) {
            this.factory = factory;
        }

        public T createRule() {
            return factory.get();
        }
    }

    public abstract static class Value<T extends Value<T>> {
        /** Sets the value from command text. */
        public abstract void setFromString(String text, @Nullable MinecraftServer server);

        public abstract String serialize();

        @Override
        public String toString() {
            return serialize();
        }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;
        private final BiConsumer<MinecraftServer, BooleanValue> callback;

        BooleanValue(boolean value, BiConsumer<MinecraftServer, BooleanValue> callback) {
            this.value = value;
            this.callback = callback;
        }

        public static Type<BooleanValue> create(boolean defaultValue) {
            return create(defaultValue, (server, value) -> {
            });
        }

        public static Type<BooleanValue> create(boolean defaultValue, BiConsumer<MinecraftServer, BooleanValue> callback) {
            return new Type<>(() -> new BooleanValue(defaultValue, callback));
        }

        public boolean get() {
            return value;
        }

        public void set(boolean value, @Nullable MinecraftServer server) {
            this.value = value;
            if (server != null) {
                callback.accept(server, this);
            }
        }

        @Override
        public void setFromString(String text, @Nullable MinecraftServer server) {
            if (!text.equals("true") && !text.equals("false")) {
                throw new IllegalArgumentException("Expected true or false, got " + text);
            }
            set(Boolean.parseBoolean(text), server);
        }

        @Override
        public String serialize() {
            return Boolean.toString(value);
        }
    }
}
