/*
 * Caches the status effects of one entity at a time on the client and turns them into a single
 * display line. getLine reads the cache and asks the server for fresh data when the entity changes
 * or five game ticks have passed. update fills the cache when the reply arrives, but only if the
 * reply is for the entity last asked about, so a late packet cannot overwrite the current list.
 */
package com.bellaren.deathwithwings.client;

import com.bellaren.deathwithwings.network.ModNetworking;
import com.bellaren.deathwithwings.network.ScannerEffectsPacket;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;

public final class ScannerEffectClientState {
    private static int entityId = Integer.MIN_VALUE;
    private static long lastRequestTick = Long.MIN_VALUE;
    private static List<ScannerEffectsPacket.EffectEntry> effects = List.of();

    private ScannerEffectClientState() {
    }

    public static String getLine(int requestedEntityId) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return "";
        long tick = minecraft.level.getGameTime();
        // For the same entity, a new request goes out at most every five ticks. Switching to
        // another entity clears the old list at once, so its effects never show under the new one.
        if (requestedEntityId != entityId || tick - lastRequestTick >= 5L) {
            if (requestedEntityId != entityId) {
                entityId = requestedEntityId;
                effects = List.of();
            }
            lastRequestTick = tick;
            ModNetworking.requestScannerEffects(requestedEntityId);
        }

        StringBuilder line = new StringBuilder();
        for (ScannerEffectsPacket.EffectEntry effect : effects) {
            if (!line.isEmpty()) line.append(", ");
            line.append(I18n.get(effect.descriptionId()));
            if (effect.amplifier() > 0) {
                line.append(' ').append(toRoman(effect.amplifier() + 1));
            }
            if (!effect.infinite()) {
                // Duration is in ticks at 20 per second: 1250 ticks give 62 seconds, shown as
                // 1:02.
                int seconds = Math.max(0, effect.duration() / 20);
                line.append(String.format(Locale.ROOT, " %d:%02d", seconds / 60, seconds % 60));
            }
        }
        return line.toString();
    }

    private static String toRoman(int value) {
        // Greedy subtraction turns 14 into X and then IV, giving XIV; values outside 1 to 3999 are
        // returned as plain decimals.
        if (value <= 0 || value > 3999) return Integer.toString(value);
        int[] values = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
        String[] numerals = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            while (value >= values[i]) {
                value -= values[i];
                result.append(numerals[i]);
            }
        }
        return result.toString();
    }

    public static void update(ScannerEffectsPacket packet) {
        if (packet.entityId() == entityId) {
            effects = List.copyOf(packet.effects());
        }
    }
}
