// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/** The server's object for a connected player. */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    /**
     * Kept per player object; the game gets it from the player list, which loads and saves it.
     */
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, level.getSharedSpawnPos(), 0.0F, uuid, name);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return this.server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) this.level();
    }

    public PlayerAdvancements getAdvancements() {
        return this.server.getPlayerList().getPlayerAdvancements(this);
    }

    public ServerStatsCounter getStats() {
        return this.stats;
    }

    @Override
    public void awardStat(Stat<?> stat, int amount) {
        this.getStats().increment(this, stat, amount);
    }

    public boolean setGameMode(GameType gameMode) {
        if (gameMode == this.gameMode) {
            return false;
        }
        this.gameMode = gameMode;
        this.getAbilities().instabuild = gameMode == GameType.CREATIVE;
        // Spectator leaves flying unchanged here; the game also turns flying on for spectators.
        this.getAbilities().mayfly = gameMode == GameType.CREATIVE || gameMode == GameType.SPECTATOR;
        this.getAbilities().invulnerable = gameMode == GameType.CREATIVE || gameMode == GameType.SPECTATOR;
        if (!this.getAbilities().mayfly) {
            this.getAbilities().flying = false;
        }
        return true;
    }

    @Override
    public boolean isCreative() {
        return this.gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return this.gameMode == GameType.SPECTATOR;
    }
}
