// Stand-in for Minecraft's net.minecraft.client.KeyMapping.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

/** A named binding of one key or mouse button, with its held state and queued clicks. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final InputConstants.Type type;
    private final int code;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.type = type;
        this.code = keyCode;
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    public String getName() {
        return name;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    /** Takes one queued press; true while presses remain. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** Whether a keyboard key (GLFW key code) is this binding. */
    public boolean matches(int keysym, int scancode) {
        return type == InputConstants.Type.KEYSYM && code == keysym;
    }

    public Component getTranslatedKeyMessage() {
        return Component.literal(keyName(type, code));
    }

    private static String keyName(InputConstants.Type type, int code) {
        if (type == InputConstants.Type.MOUSE) {
            return "Button " + (code + 1);
        }
        if ((code >= 'A' && code <= 'Z') || (code >= '0' && code <= '9')) {
            return String.valueOf((char) code);
        }
        return switch (code) {
            case 32 -> "Space";
            case 258 -> "Tab";
            case 256 -> "Escape";
            case 340 -> "Left Shift";
            default -> "Key " + code;
        };
    }

    /** Host: every key mapping made so far (vanilla's and the mod's). */
    public static List<KeyMapping> all() {
        synchronized (ALL) {
            return Collections.unmodifiableList(new ArrayList<>(ALL));
        }
    }

    /** Host: a key or button went down or up; the mappings bound to it follow, a press queues a click. */
    public static void set(InputConstants.Type type, int code, boolean down) {
        for (KeyMapping mapping : all()) {
            if (mapping.type == type && mapping.code == code) {
                mapping.down = down;
                if (down) {
                    mapping.clickCount++;
                }
            }
        }
    }

    /** Host: lets go of every mapping (e.g. when a screen opens). */
    public static void releaseAll() {
        for (KeyMapping mapping : all()) {
            mapping.down = false;
        }
    }
}
