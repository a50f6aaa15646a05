// Stand-in for Minecraft's net.minecraft.server.PlayerList.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * The players on the server. Logging in places the player in its level (restoring what was saved of it in
 * playerdata/&lt;uuid&gt;.dat) and posts PlayerLoggedInEvent; logging out posts PlayerLoggedOutEvent, saves the
 * player and its advancements and takes it out of the level.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, PlayerAdvancements> advancements = new LinkedHashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getName().getString().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /** Loads the player's saved data if any, puts it in its level and posts PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer player) {
        // Unlike Minecraft, this takes no connection and sends no packets or join message; it only
        // restores saved data, places the player and posts the event.
        ServerLevel level = player.serverLevel();
        CompoundTag saved = loadPlayerData(player.getUUID());
        if (saved != null) {
            player.load(saved);
            ServerLevel savedLevel = dimensionOf(saved.getString("Dimension"));
            if (savedLevel != null && savedLevel != level) {
                player.setLevel(savedLevel);
                level = savedLevel;
            }
        }
        players.add(player);
        getPlayerAdvancements(player);
        level.addNewPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    @Nullable
    private ServerLevel dimensionOf(String id) {
        if (id.isEmpty()) {
            return null;
        }
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().location().equals(ResourceLocation.parse(id))) {
                return level;
            }
        }
        return null;
    }

    /** Posts PlayerLoggedOutEvent, saves the player and takes it off the server. */
    public void remove(ServerPlayer player) {
        if (!players.contains(player)) {
            return;
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        if (player.isPassenger()) {
            player.stopRiding();
        }
        players.remove(player);
        Level level = player.level();
        level.removeEntityFromLists(player);
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        PlayerAdvancements playerAdvancements = advancements.remove(player.getUUID());
        if (playerAdvancements != null) {
            playerAdvancements.save();
        }
    }

    public void removeAll() {
        for (ServerPlayer player : new ArrayList<>(players)) {
            remove(player);
        }
    }

    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        return advancements.computeIfAbsent(player.getUUID(), uuid -> new PlayerAdvancements(server.getAdvancements(),
                server.getWorldPath(LevelResource.ROOT).resolve("advancements").resolve(uuid + ".json")));
    }

    /** Saves every player and their advancements. */
    public void saveAll() {
        for (ServerPlayer player : players) {
            save(player);
        }
        for (PlayerAdvancements playerAdvancements : advancements.values()) {
            playerAdvancements.save();
        }
    }

    private Path playerDataFile(UUID uuid) {
        return server.getWorldPath(LevelResource.ROOT).resolve("playerdata").resolve(uuid + ".dat");
    }

    private void save(ServerPlayer player) {
        CompoundTag tag = player.saveWithoutId(new CompoundTag());
        tag.putString("Dimension", player.level().dimension().location().toString());
        Path file = playerDataFile(player.getUUID());
        try {
            // Writes the file in place and throws on failure, whereas Minecraft writes a temporary
            // file, keeps the previous one as a backup and logs a failed save.
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(tag, file);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save player data " + file, e);
        }
    }

    @Nullable
    private CompoundTag loadPlayerData(UUID uuid) {
        Path file = playerDataFile(uuid);
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            // Minecraft logs a failed read and goes on without the data; this throws.
            return NbtIo.readCompressed(file);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read player data " + file, e);
        }
    }
}
