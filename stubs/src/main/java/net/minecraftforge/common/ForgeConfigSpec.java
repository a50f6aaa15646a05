// Stand-in for Forge's net.minecraftforge.common.ForgeConfigSpec.
package net.minecraftforge.common;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

/**
 * A set of typed config values with comments and ranges. Values start at their defaults; once bound to a TOML
 * file the file's valid values replace them (missing or invalid ones are written back as defaults).
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final List<Section> sections;

    private ForgeConfigSpec(List<ConfigValue<?>> values, List<Section> sections) {
        this.values = values;
        this.sections = sections;
    }

    private record Section(List<String> path, String comment) {
    }

    /** Loads the values from the file (creating or correcting it). */
    public synchronized void bind(Path file) {
        // Forge's spec has no bind(Path); it is loaded and corrected through its mod config
        // handling instead.
        boolean rewrite = !Files.exists(file);
        if (!rewrite) {
            CommentedConfig config = new TomlParser().parse(file, FileNotFoundAction.READ_NOTHING);
            for (ConfigValue<?> value : values) {
                rewrite |= !value.load(config.get(value.path));
            }
        }
        if (rewrite) {
            save(file);
        }
    }

    /** Writes every value with its comment. */
    private void save(Path file) {
        CommentedConfig config = TomlFormat.newConfig();
        for (Section section : sections) {
            if (config.get(section.path()) == null) {
                config.set(section.path(), TomlFormat.newConfig());
            }
            if (section.comment() != null) {
                config.setComment(section.path(), section.comment());
            }
        }
        for (ConfigValue<?> value : values) {
            config.set(value.path, value.get());
            if (value.comment != null) {
                config.setComment(value.path, value.comment);
            }
        }
        try {
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            new TomlWriter().write(config, file, WritingMode.REPLACE);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<Section> sections = new ArrayList<>();
        @Nullable
        private String comment;

        /** The comment of the next value or section pushed. */
        public Builder comment(String... lines) {
            this.comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            currentPath.add(name);
            sections.add(new Section(List.copyOf(currentPath), comment));
            comment = null;
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalArgumentException("Attempted to pop off more levels than pushed");
            }
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        /**
         * Only the double form exists here, while Forge's builder also defines ints, longs,
         * booleans, enums, lists and plain values.
         */
        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            if (defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException("Default " + defaultValue + " of " + name + " is out of range");
            }
            String rangeLine = "Range: " + min + " ~ " + max;
            String text = comment == null ? rangeLine : comment + "\n" + rangeLine;
            DoubleValue value = new DoubleValue(path(name), text, defaultValue, min, max);
            values.add(value);
            comment = null;
            return value;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            for (ConfigValue<?> existing : values) {
                if (existing.path.equals(path)) {
                    throw new IllegalArgumentException("Config value " + String.join(".", path) + " defined twice");
                }
            }
            return List.copyOf(path);
        }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("Unbalanced push/pop: still in " + currentPath);
            }
            return new ForgeConfigSpec(List.copyOf(values), List.copyOf(sections));
        }
    }

    /**
     * Forge's ConfigValue can also set and save its value, while this stub only reads it.
     */
    public abstract static class ConfigValue<T> {
        final List<String> path;
        @Nullable
        final String comment;
        private final T defaultValue;
        private T value;

        ConfigValue(List<String> path, @Nullable String comment, T defaultValue) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public T get() {
            // Before bind this returns the default, while Forge's get throws IllegalStateException
            // until its config is loaded.
            return value;
        }

        /** Takes the value read from the file if valid; false if it was missing or invalid (default kept). */
        abstract boolean load(@Nullable Object raw);

        void setLoaded(T loaded) {
            this.value = loaded;
        }

        void resetToDefault() {
            this.value = defaultValue;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, String comment, double defaultValue, double min, double max) {
            super(path, comment, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean load(@Nullable Object raw) {
            if (raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max) {
                setLoaded(n.doubleValue());
                return true;
            }
            resetToDefault();
            return false;
        }
    }
}
