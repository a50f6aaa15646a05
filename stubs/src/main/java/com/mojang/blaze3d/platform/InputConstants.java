// Stand-in for Minecraft's com.mojang.blaze3d.platform.InputConstants.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

/** Key codes and the pressed-key state the driving surface sets (there is no real keyboard here). */
public final class InputConstants {
    public static final int KEY_G = 71;
    public static final int KEY_U = 85;

    private static final Set<Integer> PRESSED_KEYS = new HashSet<>();

    private InputConstants() {
    }

    public enum Type {
        KEYSYM,
        MOUSE
    }

    /** Answers from the key state the host has set with {@link #setKeyDown}. */
    public static boolean isKeyDown(long window, int key) {
        synchronized (PRESSED_KEYS) {
            return PRESSED_KEYS.contains(key);
        }
    }

    /** Host: records a key as pressed or released. */
    public static void setKeyDown(int key, boolean down) {
        synchronized (PRESSED_KEYS) {
            if (down) {
                PRESSED_KEYS.add(key);
            } else {
                PRESSED_KEYS.remove(key);
            }
        }
    }

    /** Host: forgets every pressed key. */
    public static void releaseAll() {
        synchronized (PRESSED_KEYS) {
            PRESSED_KEYS.clear();
        }
    }
}
