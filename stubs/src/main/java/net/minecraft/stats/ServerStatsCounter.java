// Stand-in for Minecraft's net.minecraft.stats.ServerStatsCounter.
package net.minecraft.stats;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;

/** A player's statistics. */
public class ServerStatsCounter {
    private final Map<Stat<?>, Integer> values = new LinkedHashMap<>();

    public void increment(Player player, Stat<?> stat, int amount) {
        // Integer::sum wraps past Integer.MAX_VALUE; the game caps the total at that value.
        values.merge(stat, amount, Integer::sum);
    }

    public int getValue(Stat<?> stat) {
        return values.getOrDefault(stat, 0);
    }
}
