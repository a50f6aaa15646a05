/*
 * Spawns groups of invaders naturally around players in the overworld by day. tick runs only on
 * server overworld daytime ticks, with difficulty above peaceful, mob spawning on, the unlock flag
 * set, and game time a multiple of 600. For each living non-spectator player with fewer than 16
 * live invaders nearby, trySpawnGroup picks a surface origin 28 to 64 blocks away. It then spawns
 * 2 members, or 4 in sunflower plains. Every spot must pass isValidNaturalPosition and the
 * invader's own spawn rules, and one SpawnGroupData object is passed along the members.
 */
package com.bellaren.deathwithwings.event;

import com.bellaren.deathwithwings.DeathWithWingsMod;
import com.bellaren.deathwithwings.entity.InvaderEntity;
import com.bellaren.deathwithwings.entity.ModEntities;
import com.bellaren.deathwithwings.world.InvaderSpawnUnlockData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;

public final class InvaderDaySpawner {
	/**
	 * 600 ticks is 30 seconds at 20 ticks per second.
	 */
	private static final int CHECK_INTERVAL_TICKS = 600;
	private static final int MIN_PLAYER_DISTANCE = 28;
	private static final int MAX_PLAYER_DISTANCE = 64;
	private static final int POSITION_ATTEMPTS = 8;
	private static final int MEMBER_POSITION_ATTEMPTS = 6;
	private static final int LOCAL_CAP = 16;
	/**
	 * The cap box is the player's bounding box grown by 96 blocks on every side.
	 */
	private static final double LOCAL_CAP_RADIUS = 96.0;

	private InvaderDaySpawner() {
	}

	// Spawns invader groups around players in the overworld during daytime once unlocked
	public static void tick(TickEvent.LevelTickEvent.Post event) {
		// floorMod keeps the value in 0..23999 even for a negative day time; day time 36500 gives
		// 12500, which counts as night and is skipped.
		long timeOfDay = Math.floorMod(event.level.getDayTime(), 24000L);
		if (!(event.level instanceof ServerLevel level)
				|| level.dimension() != Level.OVERWORLD
				|| timeOfDay >= 12000L
				|| level.getDifficulty() == Difficulty.PEACEFUL
				|| !level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)
				|| !InvaderSpawnUnlockData.get(level.getServer()).isUnlocked()
				|| level.getGameTime() % CHECK_INTERVAL_TICKS != 0L) {
			return;
		}

		RandomSource random = level.getRandom();
		for (ServerPlayer player : level.players()) {
			if (!player.isAlive() || player.isSpectator() || countNearbyInvaders(level, player) >= LOCAL_CAP) {
				continue;
			}
			trySpawnGroup(level, player, random);
		}
	}

	private static int countNearbyInvaders(ServerLevel level, ServerPlayer player) {
		AABB area = player.getBoundingBox().inflate(LOCAL_CAP_RADIUS);
		// getEntitiesOfClass also matches subclasses, so the type check counts only entities of
		// the INVADER type.
		return level.getEntitiesOfClass(InvaderEntity.class, area, invader -> invader.isAlive() && invader.getType() == ModEntities.INVADER.get()).size();
	}

	private static void trySpawnGroup(ServerLevel level, ServerPlayer player, RandomSource random) {
		BlockPos origin = null;
		for (int attempt = 0; attempt < POSITION_ATTEMPTS; attempt++) {
			double angle = random.nextDouble() * Mth.TWO_PI;
			// lerp spreads the distance evenly from 28 to 64; a random value of 0.5 gives 46
			// blocks.
			double distance = Mth.lerp(random.nextDouble(), MIN_PLAYER_DISTANCE, MAX_PLAYER_DISTANCE);
			int x = Mth.floor(player.getX() + Math.cos(angle) * distance);
			int z = Mth.floor(player.getZ() + Math.sin(angle) * distance);
			// The heightmap y puts the candidate on top of the highest motion-blocking block,
			// ignoring leaves.
			int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
			BlockPos candidate = new BlockPos(x, y, z);
			if (isValidNaturalPosition(level, player, candidate)) {
				origin = candidate;
				break;
			}
		}
		if (origin == null) {
			// After eight failed tries this player gets no group until the next cycle.
			return;
		}

		int groupSize = level.getBiome(origin).is(Biomes.SUNFLOWER_PLAINS) ? 4 : 2;
		SpawnGroupData groupData = null;
		for (int member = 0; member < groupSize; member++) {
			InvaderEntity invader = null;
			BlockPos memberPos = null;
			for (int attempt = 0; attempt < MEMBER_POSITION_ATTEMPTS; attempt++) {
				// The first member spawns at the origin, the rest scatter around it
				int spread = member == 0 ? 0 : 4;
				// With spread 4, nextInt(9) - 4 gives an offset from -4 to 4; a draw of 0 yields
				// -4.
				int x = origin.getX() + (spread == 0 ? 0 : random.nextInt(spread * 2 + 1) - spread);
				int z = origin.getZ() + (spread == 0 ? 0 : random.nextInt(spread * 2 + 1) - spread);
				int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
				BlockPos candidate = new BlockPos(x, y, z);
				if (isValidNaturalPosition(level, player, candidate)) {
					invader = ModEntities.INVADER.get().create(level);
					if (invader == null) {
						// A failed create aborts the whole group, including the members not yet
						// spawned.
						return;
					}
					// The entity is placed before the rule checks because those checks read its
					// position; if they fail it is dropped and another spot is tried.
					invader.moveTo(x + 0.5, y, z + 0.5, random.nextFloat() * 360.0f, 0.0f);
					if (invader.checkSpawnRules(level, MobSpawnType.NATURAL) && invader.checkSpawnObstruction(level)) {
						memberPos = candidate;
						break;
					}
					invader = null;
				}
			}
			// A member with no valid spot after six tries is skipped, and the others still spawn.
			if (invader == null || memberPos == null) {
				continue;
			}
			// Each finalizeSpawn result is handed to the next member, starting from null for the
			// first.
			groupData = invader.finalizeSpawn(level, level.getCurrentDifficultyAt(memberPos), MobSpawnType.NATURAL, groupData);
			level.addFreshEntityWithPassengers(invader);
		}
	}

	private static boolean isValidNaturalPosition(ServerLevel level, ServerPlayer player, BlockPos pos) {
		EntityType<InvaderEntity> type = ModEntities.INVADER.get();
		BlockPos groundPos = pos.below();
		return level.hasChunkAt(pos)
				&& !(player.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5) < MIN_PLAYER_DISTANCE * MIN_PLAYER_DISTANCE)
				&& DeathWithWingsMod.isInvaderSpawnBiome(level.getBiome(pos))
				&& level.getWorldBorder().isWithinBounds(pos)
				&& level.getBlockState(groundPos).isFaceSturdy(level, groundPos, Direction.UP)
				&& level.getFluidState(pos).isEmpty()
				&& level.getFluidState(pos.above()).isEmpty()
				&& level.noCollision(type.getSpawnAABB(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5));
	}
}
