/*
 * Defines two client key bindings under one shared category, landing gear on G and engine on U,
 * and hands both to the key-mapping registration event.
 */
package cn.bellaren.mig29.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;

public final class Mig29KeyMappings {
    private static final String CATEGORY = "key.categories.deathwithwings";

    public static final KeyMapping TOGGLE_GEAR = key("key.deathwithwings.toggle_gear", InputConstants.KEY_G);
    public static final KeyMapping TOGGLE_ENGINE = key("key.deathwithwings.toggle_engine", InputConstants.KEY_U);

    private Mig29KeyMappings() {
    }

    private static KeyMapping key(String translationKey, int keyCode) {
        return new KeyMapping(translationKey, InputConstants.Type.KEYSYM, keyCode, CATEGORY);
    }

    /**
     * Call this from the RegisterKeyMappingsEvent handler, because a mapping must be registered
     * there before its key state can be read.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE_GEAR);
        event.register(TOGGLE_ENGINE);
    }
}
