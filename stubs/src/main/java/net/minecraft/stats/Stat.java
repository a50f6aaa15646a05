// Stand-in for Minecraft's net.minecraft.stats.Stat.
package net.minecraft.stats;

/** One statistic: a stat type and the value it counts (an item, an entity type...). */
public final class Stat<T> {
    private final StatType<T> type;
    private final T value;

    Stat(StatType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public String toString() {
        return type.getName() + ":" + value;
    }
}
