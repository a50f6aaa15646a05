/*
 * Awards this mod's advancements on the server and ties inventory contents to unlocking invader
 * spawns. Each award looks up the advancement by its path under the mod id and grants its single
 * criterion. Nothing happens if the advancement is not loaded. Kills by one bomb or one FPV drone
 * are counted in two static maps keyed by that entity's getId() value. The count is cleared once
 * its threshold pays out, or when forgetMultiKills is called for the entity. Other checks scan the
 * inventory slot by slot, or count owned deserters across all server levels.
 */
package com.bellaren.deathwithwings.advancement;

import com.bellaren.deathwithwings.DeathWithWingsMod;
import com.bellaren.deathwithwings.entity.DeserterEntity;
import com.bellaren.deathwithwings.entity.DroneBombEntity;
import com.bellaren.deathwithwings.entity.FpvDroneEntity;
import com.bellaren.deathwithwings.item.ModItems;
import com.bellaren.deathwithwings.item.RemoteControlHeadgear;
import com.bellaren.deathwithwings.world.InvaderSpawnUnlockData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;

public final class ModAdvancements {
    /**
     * Name of the one criterion every advancement here is granted through; award passes it to the
     * player's advancement progress.
     */
    private static final String CRITERION = "done";
    /**
     * Invaders killed so far by each drone bomb, keyed by the bomb's getId() value; an entry is
     * removed once it reaches two or when forgetMultiKills is called.
     */
    private static final Map<Integer, Integer> BOMB_KILLS = new HashMap<>();
    /**
     * Same as BOMB_KILLS but for FPV drones, which need four kills before the entry pays out and
     * is cleared.
     */
    private static final Map<Integer, Integer> FPV_KILLS = new HashMap<>();

    private ModAdvancements() {
    }

    public static void awardRoot(ServerPlayer player) {
        award(player, "root");
    }

    /**
     * Синхронізує досягнення з вмістом інвентаря. Шолом керування в інвентарі
     * або вже отримане досягнення "control_death" відкривають появу загарбників.
     */
    public static void checkInventory(ServerPlayer player) {
        // When the headgear is held, unlock and award both run on every check, not only the first
        // time.
        if (hasRemoteControlHeadgear(player)) {
            InvaderSpawnUnlockData.get(player.server).unlock();
            award(player, "control_death");
        } else if (hasAdvancement(player, "control_death")) {
            InvaderSpawnUnlockData.get(player.server).unlock();
        }
        if (hasItem(player, ModItems.VAMPIRE.get())) award(player, "heavy_bomber");
        if (hasItem(player, ModItems.FPV.get())) award(player, "death_scream");
        if (hasItem(player, ModItems.BELLAREN.get())) award(player, "glory_forever");
    }

    public static void awardInvaderKill(ServerPlayer player) {
        award(player, "cargo_200");
    }

    public static void awardTurnToFreedom(ServerPlayer player) {
        award(player, "turn_to_freedom");
        checkFreedomLegion(player);
    }

    /**
     * Counts the player's living deserters level by level and awards at the first level where the
     * running total reaches 10. For example, 6 in one level and 4 in the next award on the second
     * level, and any levels after that are not searched. In each level the search box is the
     * player's bounding box grown by 4096 blocks on every side, at the player's own coordinates.
     */
    public static void checkFreedomLegion(ServerPlayer player) {
        if (player == null || player.server == null) {
            return;
        }
        UUID owner = player.getUUID();
        int count = 0;
        for (ServerLevel level : player.server.getAllLevels()) {
            count += level.getEntitiesOfClass(DeserterEntity.class,
                            player.getBoundingBox().inflate(4096.0),
                            deserter -> deserter.isAlive() && deserter.isOwnedBy(owner))
                    .size();
            if (count >= 10) {
                award(player, "freedom_legion");
                return;
            }
        }
    }

    public static void recordInvaderDeath(ServerPlayer player, Entity direct, Entity source) {
        if (player == null) {
            return;
        }
        // The direct entity is tried first, and the source only if the direct one is not a bomb,
        // so one death counts at most once per map. The FPV check below is separate, so a single
        // death can feed both counters.
        if (direct instanceof DroneBombEntity bomb) {
            recordMultiKill(player, bomb.getId(), BOMB_KILLS, 2, "two_birds_one_stone");
        } else if (source instanceof DroneBombEntity sourceBomb) {
            recordMultiKill(player, sourceBomb.getId(), BOMB_KILLS, 2, "two_birds_one_stone");
        }

        if (direct instanceof FpvDroneEntity fpv) {
            recordMultiKill(player, fpv.getId(), FPV_KILLS, 4, "four_generations");
        } else if (source instanceof FpvDroneEntity sourceFpv) {
            recordMultiKill(player, sourceFpv.getId(), FPV_KILLS, 4, "four_generations");
        }
    }

    public static void forgetMultiKills(Entity entity) {
        BOMB_KILLS.remove(entity.getId());
        FPV_KILLS.remove(entity.getId());
    }

    public static void awardBellarenRevival(ServerPlayer player) {
        award(player, "still_alive");
    }

    public static void awardSolidarity(ServerPlayer player) {
        award(player, "solidarity");
    }

    /**
     * Adds one kill for the entity and pays out at the threshold. With required 2, the first kill
     * stores 1, and the second reaches 2, awards and removes the entry, so a third kill by the
     * same bomb starts again at 1.
     */
    private static void recordMultiKill(
            ServerPlayer player,
            int entityId,
            Map<Integer, Integer> counts,
            int required,
            String advancement
    ) {
        int next = counts.getOrDefault(entityId, 0) + 1;
        counts.put(entityId, next);
        if (next >= required) {
            award(player, advancement);
            counts.remove(entityId);
        }
    }

    /**
     * An advancement id that is not loaded on the server is skipped silently rather than failing.
     */
    private static void award(ServerPlayer player, String path) {
        AdvancementHolder advancement = player.server.getAdvancements()
                .get(DeathWithWingsMod.id(path));
        if (advancement == null) {
            return;
        }
        player.getAdvancements().award(advancement, CRITERION);
    }

    /**
     * Returns false when the advancement is unknown; otherwise it reads the player's progress,
     * starting a progress record if none exists yet.
     */
    private static boolean hasAdvancement(ServerPlayer player, String path) {
        var advancement = player.server.getAdvancements()
                .get(DeathWithWingsMod.id(path));
        return advancement != null
                && player.getAdvancements()
                .getOrStartProgress(advancement)
                .isDone();
    }

    private static boolean hasItem(ServerPlayer player, Item item) {
        // Walks every slot the inventory container reports and stops at the first stack that
        // matches the item.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by item class rather than by one registered item, so any item that is a
     * RemoteControlHeadgear counts.
     */
    private static boolean hasRemoteControlHeadgear(ServerPlayer player) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).getItem() instanceof RemoteControlHeadgear) {
                return true;
            }
        }
        return false;
    }
}
