// Stand-in for Forge's net.minecraftforge.common.world.ForgeChunkManager.
package net.minecraftforge.common.world;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Chunk tickets held by mods: a chunk with a ticket counts as loaded. Tickets are kept per level, mod and owner
 * (entity UUID), saved with the level (SavedData "forge_forced_chunks"); when the server starts each mod's
 * callback sees the tickets it left and may remove them.
 */
public final class ForgeChunkManager {
    private static final String DATA_NAME = "forge_forced_chunks";
    private static final Map<String, LoadingValidationCallback> CALLBACKS = new LinkedHashMap<>();

    private ForgeChunkManager() {
    }

    /** What a mod does with the tickets it left when a level loads. */
    @FunctionalInterface
    public interface LoadingValidationCallback {
        void validateTickets(ServerLevel level, TicketHelper ticketHelper);
    }

    public static synchronized void setForcedChunkLoadingCallback(String modId, LoadingValidationCallback callback) {
        CALLBACKS.put(modId, callback);
    }

    /** Adds or removes an entity-owned ticket; returns whether the ticket set changed as asked. */
    public static boolean forceChunk(ServerLevel level, String modId, UUID owner, int chunkX, int chunkZ, boolean add,
                                     boolean ticking) {
        Tickets data = tickets(level);
        Map<UUID, Set<Long>> byOwner = data.byMod.computeIfAbsent(modId, k -> new LinkedHashMap<>());
        long chunk = ChunkPos.asLong(chunkX, chunkZ);
        boolean changed;
        if (add) {
            changed = byOwner.computeIfAbsent(owner, k -> new HashSet<>()).add(chunk);
        } else {
            Set<Long> chunks = byOwner.get(owner);
            changed = chunks != null && chunks.remove(chunk);
            if (chunks != null && chunks.isEmpty()) {
                byOwner.remove(owner);
            }
        }
        if (changed) {
            data.setDirty();
            level.updateLoadedChunks();
        }
        return changed || add;
    }

    /** Every chunk some ticket holds in this level. */
    public static Set<ChunkPos> forcedChunks(ServerLevel level) {
        Set<ChunkPos> all = new HashSet<>();
        for (Map<UUID, Set<Long>> byOwner : tickets(level).byMod.values()) {
            for (Set<Long> chunks : byOwner.values()) {
                for (long chunk : chunks) {
                    all.add(new ChunkPos(chunk));
                }
            }
        }
        return all;
    }

    /** Called by the server once its levels exist: each mod's callback sees that mod's saved tickets. */
    public static void validateTickets(ServerLevel level) {
        Map<String, LoadingValidationCallback> callbacks;
        synchronized (ForgeChunkManager.class) {
            callbacks = new LinkedHashMap<>(CALLBACKS);
        }
        Tickets data = tickets(level);
        for (Map.Entry<String, LoadingValidationCallback> entry : callbacks.entrySet()) {
            Map<UUID, Set<Long>> byOwner = data.byMod.computeIfAbsent(entry.getKey(), k -> new LinkedHashMap<>());
            entry.getValue().validateTickets(level, new TicketHelper(data, byOwner));
        }
        level.updateLoadedChunks();
    }

    private static Tickets tickets(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(Tickets.FACTORY, DATA_NAME);
    }

    /** A mod's view of its saved tickets in one level. */
    public static class TicketHelper {
        private final Tickets data;
        private final Map<UUID, Set<Long>> byOwner;

        TicketHelper(Tickets data, Map<UUID, Set<Long>> byOwner) {
            this.data = data;
            this.byOwner = byOwner;
        }

        /** Owner UUID -> the chunks (packed ChunkPos) it holds. */
        public Map<UUID, Set<Long>> getEntityTickets() {
            return Collections.unmodifiableMap(byOwner);
        }

        public void removeAllTickets(UUID owner) {
            if (byOwner.remove(owner) != null) {
                data.setDirty();
            }
        }
    }

    /** The saved tickets of one level. */
    static final class Tickets extends SavedData {
        static final SavedData.Factory<Tickets> FACTORY = new SavedData.Factory<>(Tickets::new, Tickets::load, null);

        final Map<String, Map<UUID, Set<Long>>> byMod = new LinkedHashMap<>();

        static Tickets load(CompoundTag tag, HolderLookup.Provider registries) {
            Tickets data = new Tickets();
            for (String modId : tag.getAllKeys()) {
                ListTag owners = tag.getList(modId, Tag.TAG_COMPOUND);
                Map<UUID, Set<Long>> byOwner = new LinkedHashMap<>();
                for (int i = 0; i < owners.size(); i++) {
                    CompoundTag owner = owners.getCompound(i);
                    Set<Long> chunks = new HashSet<>();
                    ListTag list = owner.getList("Chunks", Tag.TAG_LONG);
                    for (int j = 0; j < list.size(); j++) {
                        chunks.add(((LongTag) list.get(j)).getAsLong());
                    }
                    byOwner.put(owner.getUUID("Owner"), chunks);
                }
                data.byMod.put(modId, byOwner);
            }
            return data;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            for (Map.Entry<String, Map<UUID, Set<Long>>> mod : byMod.entrySet()) {
                ListTag owners = new ListTag();
                for (Map.Entry<UUID, Set<Long>> owner : mod.getValue().entrySet()) {
                    CompoundTag entry = new CompoundTag();
                    entry.putUUID("Owner", owner.getKey());
                    ListTag chunks = new ListTag();
                    for (long chunk : owner.getValue()) {
                        chunks.add(LongTag.valueOf(chunk));
                    }
                    entry.put("Chunks", chunks);
                    owners.add(entry);
                }
                tag.put(mod.getKey(), owners);
            }
            return tag;
        }
    }
}
