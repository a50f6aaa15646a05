/*
 * Describes where a packet goes as a sealed Target with two record cases: the server, or one given
 * server player. The SERVER and PLAYER constants are the entry points, and their noArg() and
 * with() calls build those targets.
 */
package com.bellaren.deathwithwings.network.compat;

import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    public static final ServerTarget SERVER = new ServerTarget();
    public static final PlayerTarget PLAYER = new PlayerTarget();

    private PacketDistributor() {
    }

    /**
     * Because it is sealed, a switch over Target only has to handle ToServer and ToPlayer.
     */
    public sealed interface Target permits ToServer, ToPlayer {
    }

    public record ToServer() implements Target {
    }

    public record ToPlayer(ServerPlayer player) implements Target {
    }

    public static final class ServerTarget {
        public Target noArg() {
            return new ToServer();
        }
    }

    public static final class PlayerTarget {
        /**
         * Stores the player exactly as passed in, with no null check.
         */
        public Target with(ServerPlayer player) {
            return new ToPlayer(player);
        }
    }
}
