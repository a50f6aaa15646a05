// Stand-in for Minecraft's net.minecraft.stats.StatType.
package net.minecraft.stats;

import java.util.IdentityHashMap;
import java.util.Map;

/** A kind of statistic kept per value (e.g. "item used" per item). */
public final class StatType<T> {
    private final String name;
    private final Map<T, Stat<T>> stats = new IdentityHashMap<>();

    StatType(String name) {
        this.name = name;
    }

    public synchronized Stat<T> get(T value) {
        return stats.computeIfAbsent(value, v -> new Stat<>(this, v));
    }

    public String getName() {
        return name;
    }
}
