// Stand-in for Forge's net.minecraftforge.fml.config.ModConfig.
package net.minecraftforge.fml.config;

import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;

/** A spec registered by a mod, kept in config/<fileName> under the game folder. */
public final class ModConfig {
    private final ForgeConfigSpec spec;
    private final String fileName;

    public ModConfig(ForgeConfigSpec spec, String fileName) {
        this.spec = spec;
        this.fileName = fileName;
    }

    /** Reads the file (writing it with the current values if missing or incomplete); saves go to it from now on. */
    public void load(Path configDir) {
        // Unlike Forge, SERVER configs load here too, not per world.
        spec.bind(configDir.resolve(fileName));
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
