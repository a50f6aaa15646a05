// Stand-in for Minecraft's net.minecraft.world.level.NaturalSpawner.
package net.minecraft.world.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.level.LevelEvent;

/**
 * Plain natural spawning of monsters. Once a second, for each player under the monster cap (counted within 128
 * blocks): pick a loaded spot 24-64 blocks away, ask LevelEvent.PotentialSpawns which mobs may spawn there (the
 * flat world's own list is empty), pick one by weight, and place a group of it nearby. Each member passes the
 * type's spawn placement (MobSpawnEvent.SpawnPlacementCheck may override), the mob's own checks
 * (MobSpawnEvent.PositionCheck may override) and MobSpawnEvent.FinalizeSpawn, then finalizeSpawn(NATURAL).
 */
public class NaturalSpawner {
    private static final int INTERVAL = 20;
    private static final double CAP_RADIUS = 128.0;
    private static final int MIN_DISTANCE = 24;
    private static final int MAX_DISTANCE = 64;

    public void tick(ServerLevel level) {
        // The game tries monster spawns every tick rather than once every INTERVAL ticks.
        if (level.getGameTime() % INTERVAL != 0L || level.getDifficulty() == Difficulty.PEACEFUL
                || !level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) {
            return;
        }
        // Only monsters are spawned here, with one attempt per player, while the game also spawns
        // other categories and makes its attempts per chunk.
        for (ServerPlayer player : level.players()) {
            // The game scales this per-chunk cap by the number of spawnable chunks, while here it
            // is compared unscaled with the monsters in a 128-block box around each player.
            if (player.isSpectator() || countMonsters(level, player) >= MobCategory.MONSTER.getMaxInstancesPerChunk()) {
                continue;
            }
            trySpawnAround(level, player, level.getRandom());
        }
    }

    private static int countMonsters(ServerLevel level, ServerPlayer player) {
        AABB area = player.getBoundingBox().inflate(CAP_RADIUS);
        return level.getEntities(player, area, e -> e.getType().getCategory() == MobCategory.MONSTER).size();
    }

    private static void trySpawnAround(ServerLevel level, ServerPlayer player, RandomSource random) {
        double angle = random.nextDouble() * Math.PI * 2.0;
        double distance = MIN_DISTANCE + random.nextDouble() * (MAX_DISTANCE - MIN_DISTANCE);
        int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
        int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);
        if (!level.hasChunkAt(x, z)) {
            return;
        }
        BlockPos origin = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
        // The base list is empty here, while the game passes the monster list of the biome and
        // structures at that spot.
        LevelEvent.PotentialSpawns event = new LevelEvent.PotentialSpawns(level, MobCategory.MONSTER, origin, List.of());
        MinecraftForge.EVENT_BUS.post(event);
        if (event.isCanceled() || event.getSpawnerDataList().isEmpty()) {
            return;
        }
        MobSpawnSettings.SpawnerData data = pick(event.getSpawnerDataList(), random);
        if (data == null) {
            return;
        }
        int count = data.minCount + random.nextInt(Math.max(1, data.maxCount - data.minCount + 1));
        for (int i = 0; i < count; i++) {
            int mx = x + random.nextInt(13) - 6;
            int mz = z + random.nextInt(13) - 6;
            if (!level.hasChunkAt(mx, mz)) {
                continue;
            }
            int my = level.getHeight(SpawnPlacements.getHeightmapType(data.type), mx, mz);
            BlockPos pos = new BlockPos(mx, my, mz);
            if (level.getNearestPlayer(mx + 0.5, my, mz + 0.5, MIN_DISTANCE, null) != null) {
                continue;
            }
            spawnOne(level, data.type, pos, random);
        }
    }

    private static MobSpawnSettings.SpawnerData pick(List<MobSpawnSettings.SpawnerData> list, RandomSource random) {
        int total = 0;
        for (MobSpawnSettings.SpawnerData data : list) {
            total += Math.max(0, data.weight);
        }
        if (total <= 0) {
            return null;
        }
        int roll = random.nextInt(total);
        for (MobSpawnSettings.SpawnerData data : list) {
            roll -= Math.max(0, data.weight);
            if (roll < 0) {
                return data;
            }
        }
        return null;
    }

    /** Places one mob of the type at pos if its placement and position checks pass; returns whether it was added. */
    public static boolean spawnOne(ServerLevel level, EntityType<?> type, BlockPos pos, RandomSource random) {
        boolean placement = SpawnPlacements.isSpawnPositionOk(type, level, pos)
                && SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, pos, random);
        MobSpawnEvent.SpawnPlacementCheck placementCheck =
                new MobSpawnEvent.SpawnPlacementCheck(type, MobSpawnType.NATURAL, placement);
        MinecraftForge.EVENT_BUS.post(placementCheck);
        if (!placementCheck.getPlacementCheckResult()) {
            return false;
        }
        Entity entity = type.create(level);
        if (!(entity instanceof Mob mob)) {
            return false;
        }
        mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
        MobSpawnEvent.PositionCheck positionCheck = new MobSpawnEvent.PositionCheck(mob, level, MobSpawnType.NATURAL);
        MinecraftForge.EVENT_BUS.post(positionCheck);
        if (!positionCheck.checkPosition()) {
            return false;
        }
        MobSpawnEvent.FinalizeSpawn finalize = new MobSpawnEvent.FinalizeSpawn(mob, level,
                level.getCurrentDifficultyAt(pos), null);
        MinecraftForge.EVENT_BUS.post(finalize);
        if (finalize.isCanceled()) {
            return false;
        }
        mob.finalizeSpawn(level, finalize.getDifficulty(), MobSpawnType.NATURAL, finalize.getSpawnData());
        return level.addFreshEntity(mob);
    }
}
