/*
 * Keeps a single one-way unlock flag in the overworld's saved data under a fixed name, so one
 * value covers the whole server and survives restarts. get loads or creates it, and unlock flips
 * the flag once.
 */
package com.bellaren.deathwithwings.world;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class InvaderSpawnUnlockData extends SavedData {
    private static final String DATA_NAME = "deathwithwings_invader_spawn_unlock";
    private static final Factory<InvaderSpawnUnlockData> FACTORY =
            new Factory<>(InvaderSpawnUnlockData::new, InvaderSpawnUnlockData::load, null);

    private boolean unlocked;

    public static InvaderSpawnUnlockData get(MinecraftServer server) {
        // This reads stored data through load, or builds a fresh instance with unlocked false when
        // none exists.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public static InvaderSpawnUnlockData load(CompoundTag tag, HolderLookup.Provider registries) {
        InvaderSpawnUnlockData data = new InvaderSpawnUnlockData();
        // A missing key reads as false.
        data.unlocked = tag.getBoolean("Unlocked");
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean("Unlocked", unlocked);
        return tag;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void unlock() {
        if (!unlocked) {
            unlocked = true;
            // The data is marked dirty only on the first change, so repeat calls trigger no write.
            setDirty();
        }
    }
}
