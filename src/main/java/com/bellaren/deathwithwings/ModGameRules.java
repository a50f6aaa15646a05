/*
 * Registers four boolean game rules, all off by default, and links two of them. fasterFPV may only
 * be on while infinitePower is on. Each callback enforces this when its own rule changes: turning
 * power off clears FPV, and turning FPV on while power is off is reverted at once.
 */
package com.bellaren.deathwithwings;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;

public final class ModGameRules {
    public static final GameRules.Key<GameRules.BooleanValue> INFINITE_BOMBS =
        GameRules.register("infiniteBombs", GameRules.Category.MISC, GameRules.BooleanValue.create(false));

    /** Infinite Power: turning it off also turns off Faster FPV. */
    public static final GameRules.Key<GameRules.BooleanValue> INFINITE_POWER =
        GameRules.register("infinitePower", GameRules.Category.MISC,
            GameRules.BooleanValue.create(false, ModGameRules::onInfinitePowerChanged));

    /** Faster FPV: only allowed while Infinite Power is ON. */
    public static final GameRules.Key<GameRules.BooleanValue> FASTER_FPV =
        GameRules.register("fasterFPV", GameRules.Category.MISC,
            GameRules.BooleanValue.create(false, ModGameRules::onFasterFpvChanged));

    public static final GameRules.Key<GameRules.BooleanValue> INVINCIBLE_DRONE =
        GameRules.register("invincibleDrone", GameRules.Category.MISC, GameRules.BooleanValue.create(false));

    private ModGameRules() {
    }

    /**
     * Calling this empty method loads the class, so the static fields run their rule
     * registrations.
     */
    public static void bootstrap() {
    }

    // Rule dependency: Faster FPV requires Infinite Power. Turning power off forces FPV off.
    private static void onInfinitePowerChanged(MinecraftServer server, GameRules.BooleanValue value) {
        if (!value.get()) {
            GameRules.BooleanValue fasterFpv = server.getGameRules().getRule(FASTER_FPV);
            // FPV is cleared only when it is on, which avoids a set call that changes nothing.
            if (fasterFpv.get()) {
                fasterFpv.set(false, server);
            }
        }
    }

    private static void onFasterFpvChanged(MinecraftServer server, GameRules.BooleanValue value) {
        // Setting false here fires this callback again with false, and that call does nothing, so
        // there is no loop.
        if (value.get() && !server.getGameRules().getBoolean(INFINITE_POWER)) {
            value.set(false, server);
        }
    }
}
