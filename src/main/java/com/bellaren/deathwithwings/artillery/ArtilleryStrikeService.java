/*
 * Runs artillery strikes that a player orders against a map position. Twenty drone bombs land at
 * random points around the target, launched in timed batches from high above. request checks the
 * dimension, the player's depth, loaded chunks and a flight direction. It then claims the
 * per-player strike slot, spends points and takes chunk tickets, undoing earlier steps when a
 * later one fails. The accepted strike is stored per player UUID. tick, called per level, launches
 * each bomb when its delay is due and keeps the launched bombs ticking. It frees the slot and
 * tickets when the strike ends or the owner is no longer online; reset discards everything.
 */
package com.bellaren.deathwithwings.artillery;

import com.bellaren.deathwithwings.economy.EconomyService;
import com.bellaren.deathwithwings.entity.DroneBombEntity;
import com.bellaren.deathwithwings.entity.ModEntities;
import com.bellaren.deathwithwings.network.ModNetworking;
import com.bellaren.deathwithwings.strike.StrikeChunkTickets;
import com.bellaren.deathwithwings.strike.StrikeCoordinator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class ArtilleryStrikeService {
    private static final int BOMB_COUNT = 20;
    private static final int FLIGHT_TICKS = 200;
    /**
     * About 14.7 blocks: the radius of a disc whose area is 1.5 times that of a 12-block disc.
     */
    private static final double IMPACT_RADIUS = 12.0D * Math.sqrt(1.5D);
    /**
     * Approach directions tried around the circle, spaced 360/32 = 11.25 degrees apart.
     */
    private static final int ANGLE_SAMPLES = 32;
    /**
     * At most one strike per player UUID; tick and reset are the only places that remove entries.
     */
    private static final Map<UUID, ActiveStrike> ACTIVE = new HashMap<>();

    private ArtilleryStrikeService() {
    }

    public static void request(ServerPlayer player, double targetX, int targetY, double targetZ) {
        ServerLevel level = player.serverLevel();
        if (level.dimension() == Level.NETHER || isUnderground(player)) {
            player.displayClientMessage(Component.translatable("message.deathwithwings.strike.artillery.unavailable"), true);
            return;
        }

        BlockPos targetColumn = BlockPos.containing(targetX, targetY, targetZ);
        if (!level.hasChunkAt(targetColumn)) {
            player.displayClientMessage(Component.translatable("message.deathwithwings.strike.target_unloaded"), true);
            return;
        }

        StrikePlan strikePlan = createPlans(player, targetX, targetZ);
        if (strikePlan == null) {
            player.displayClientMessage(Component.translatable("message.deathwithwings.strike.artillery.path_unloaded"), true);
            return;
        }
        if (!StrikeCoordinator.tryBegin(player.getUUID())) {
            player.displayClientMessage(Component.translatable("message.deathwithwings.strike.already_active"), true);
            return;
        }
        // Points are taken before chunk tickets, so a ticket failure below must refund
        // STRIKE_POINT_COST as well as freeing the coordinator slot.
        if (!EconomyService.spendStrikePoints(player)) {
            StrikeCoordinator.finish(player.getUUID());
            return;
        }
        if (!StrikeChunkTickets.acquire(level, player.getUUID(), strikePlan.chunks)) {
            StrikeCoordinator.finish(player.getUUID());
            EconomyService.addPoints(player, EconomyService.STRIKE_POINT_COST);
            player.displayClientMessage(
                    Component.translatable("message.deathwithwings.strike.artillery.ticket_failed"),
                    true
            );
            return;
        }

        ActiveStrike strike = new ActiveStrike(
                player.getUUID(),
                level,
                level.getGameTime(),
                strikePlan.plans,
                strikePlan.chunks
        );
        ACTIVE.put(player.getUUID(), strike);
        // Sends the total time until the last bomb lands (flight time plus the last batch's launch
        // delay), then the flight time itself.
        ModNetworking.sendArtilleryState(
                player,
                FLIGHT_TICKS + strikePlan.lastLaunchDelay,
                FLIGHT_TICKS
        );
        player.displayClientMessage(
                Component.translatable("message.deathwithwings.strike.artillery.confirmed"),
                true
        );
    }

    public static void tick(ServerLevel level) {
        long now = level.getGameTime();
        Iterator<ActiveStrike> iterator = ACTIVE.values().iterator();
        while (iterator.hasNext()) {
            ActiveStrike strike = iterator.next();
            // A strike belongs to the one level it was started in and only advances when that
            // level ticks.
            if (strike.level != level) {
                continue;
            }

            ServerPlayer owner = level.getServer().getPlayerList().getPlayer(strike.owner);
            if (owner == null) {
                iterator.remove();
                strike.launchedBombs.forEach(Entity::discard);
                StrikeChunkTickets.release(strike.level, strike.owner, strike.chunks);
                StrikeCoordinator.finish(strike.owner);
                continue;
            }

            // Plan delays never decrease, so launching from nextPlan while the delay is due fires
            // each bomb exactly once, including several in the same tick. A bomb that fails to
            // spawn still advances nextPlan.
            int elapsed = (int) (now - strike.startTick);
            while (strike.nextPlan < strike.plans.size()
                    && strike.plans.get(strike.nextPlan).delay <= elapsed) {
                DroneBombEntity bomb = spawnBomb(level, owner, strike.plans.get(strike.nextPlan));
                if (bomb != null) {
                    strike.launchedBombs.add(bomb);
                }
                strike.nextPlan++;
            }

            Iterator<DroneBombEntity> bombs = strike.launchedBombs.iterator();
            while (bombs.hasNext()) {
                DroneBombEntity bomb = bombs.next();
                // The server-side strike tick can itself remove the bomb, which is why removal is
                // checked again right after it.
                if (!bomb.isRemoved()) {
                    bomb.ensureServerStrikeTick(now);
                }
                if (bomb.isRemoved()) {
                    // A bomb removed without having detonated is forced to complete its strike, so
                    // dropping it from the list does not skip its strike handling.
                    if (!bomb.hasStrikeDetonated()) {
                        bomb.forceCompleteStrike();
                    }
                    bombs.remove();
                }
            }

            // The strike ends only when every plan has been launched and every launched bomb is
            // gone. The client is then sent zero for both times.
            if (strike.nextPlan >= strike.plans.size() && strike.launchedBombs.isEmpty()) {
                iterator.remove();
                StrikeChunkTickets.release(strike.level, strike.owner, strike.chunks);
                StrikeCoordinator.finish(strike.owner);
                ModNetworking.sendArtilleryState(owner, 0, 0);
            }
        }
    }

    /**
     * Discards bombs and releases chunk tickets for every stored strike, then forgets them all;
     * coordinator slots are not finished here.
     */
    public static void reset() {
        for (ActiveStrike strike : ACTIVE.values()) {
            strike.launchedBombs.forEach(Entity::discard);
            StrikeChunkTickets.release(strike.level, strike.owner, strike.chunks);
        }
        ACTIVE.clear();
    }

    private static StrikePlan createPlans(ServerPlayer player, double centerX, double centerZ) {
        ServerLevel level = player.serverLevel();
        // Seeded from the game time and the player's UUID, so the impacts, batches and approach
        // phase all come from one random stream.
        Random random = new Random(level.getGameTime() ^ player.getUUID().getLeastSignificantBits());
        int[] launchDelays = createLaunchDelays(random);
        List<Vec3> impacts = new ArrayList<>(BOMB_COUNT);
        for (int index = 0; index < BOMB_COUNT; index++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            // Taking the square root of the random number spreads points evenly over the disc's
            // area instead of bunching them near the centre.
            double radius = Math.sqrt(random.nextDouble()) * IMPACT_RADIUS;
            double x = centerX + Math.cos(angle) * radius;
            double z = centerZ + Math.sin(angle) * radius;
            BlockPos column = BlockPos.containing(x, player.getY(), z);
            // Only the x and z of the column matter for the loaded check; any impact in an
            // unloaded chunk rejects the whole plan.
            if (!level.hasChunkAt(column)) {
                return null;
            }
            int surfaceY = level.getHeight(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    (int) Math.floor(x),
                    (int) Math.floor(z)
            );
            impacts.add(new Vec3(x, surfaceY + 0.15D, z));
        }

        // Launch height is 200 blocks above the player, capped two blocks below the build limit.
        double launchY = Math.min(level.getMaxBuildHeight() - 2.0D, player.getY() + 200.0D);
        double phase = random.nextDouble() * Math.PI * 2.0D;
        // Try several approach directions until every flight path crosses only loaded chunks.
        for (int sample = 0; sample < ANGLE_SAMPLES; sample++) {
            double angle = phase + sample * Math.PI * 2.0D / ANGLE_SAMPLES;
            List<FlightPlan> plans = new ArrayList<>(BOMB_COUNT);
            Set<ChunkPos> chunks = new HashSet<>();
            boolean clear = true;
            for (int index = 0; index < impacts.size(); index++) {
                Vec3 impact = impacts.get(index);
                // The horizontal launch offset equals the vertical drop, so bombs come in at 45
                // degrees. Shallow drops are padded to 32 blocks. Example: launchY 264 and an
                // impact at 70.15 give a launch point 193.85 blocks out along the sampled angle.
                double vertical = Math.max(32.0D, launchY - impact.y);
                Vec3 launch = new Vec3(
                        impact.x + Math.cos(angle) * vertical,
                        launchY,
                        impact.z + Math.sin(angle) * vertical
                );
                // Each accepted path adds its chunks to the set; one path crossing an unloaded
                // chunk discards this direction and the next angle is tried.
                if (!StrikeChunkTickets.appendLoadedPath(level, launch, impact, chunks)) {
                    clear = false;
                    break;
                }
                plans.add(new FlightPlan(launchDelays[index], launch, impact));
            }
            if (clear) {
                // The delays never decrease, so the last one is the largest and marks when the
                // final batch launches.
                return new StrikePlan(plans, launchDelays[launchDelays.length - 1], Set.copyOf(chunks));
            }
        }
        return null;
    }

    private static int[] createLaunchDelays(Random random) {
        // Between 5 and 10 batches, each starting with 2 bombs.
        int batchCount = 5 + random.nextInt(6);
        int[] batchSizes = new int[batchCount];
        for (int index = 0; index < batchSizes.length; index++) {
            batchSizes[index] = 2;
        }
        // The remaining bombs (0 to 10) go to random batches capped at 4 each. Even 5 batches can
        // hold 20, so the loop always ends. With 5 batches every batch reaches 4, and with 10
        // batches none grows.
        int remaining = BOMB_COUNT - batchCount * 2;
        while (remaining > 0) {
            int batch = random.nextInt(batchCount);
            if (batchSizes[batch] < 4) {
                batchSizes[batch]++;
                remaining--;
            }
        }

        int[] delays = new int[BOMB_COUNT];
        int delay = 0;
        int bomb = 0;
        for (int batch = 0; batch < batchCount; batch++) {
            if (batch > 0) {
                // The first batch launches at tick 0, and each later batch 8 to 52 ticks after the
                // previous one, so the last delay is at most 9 × 52 = 468.
                delay += 8 + random.nextInt(45);
            }
            for (int index = 0; index < batchSizes[batch]; index++) {
                delays[bomb++] = delay;
            }
        }
        return delays;
    }

    private static boolean isUnderground(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // In the End the player never counts as underground.
        if (level.dimension() == Level.END) {
            return false;
        }
        BlockPos pos = player.blockPosition();
        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ());
        // Underground means no sky is visible above the player's head block and the player is more
        // than 8 blocks below the surface height of their column.
        return !level.canSeeSky(pos.above()) && player.getY() < surfaceY - 8.0D;
    }

    private static DroneBombEntity spawnBomb(ServerLevel level, ServerPlayer owner, FlightPlan plan) {
        DroneBombEntity bomb = new DroneBombEntity(ModEntities.DRONE_BOMB.get(), level);
        bomb.setOwner(owner);
        bomb.setExplosionPower(6.0F);
        bomb.configureArtillery(plan.target, FLIGHT_TICKS);
        Vec3 direction = plan.target.subtract(plan.launch);
        // Yaw and pitch follow the line from launch to target; pitch is positive when the flight
        // path points downward.
        float yaw = (float) Math.toDegrees(Math.atan2(-direction.x, direction.z));
        float pitch = (float) Math.toDegrees(
                Math.atan2(-direction.y, Math.sqrt(direction.x * direction.x + direction.z * direction.z))
        );
        bomb.moveTo(plan.launch.x, plan.launch.y, plan.launch.z, yaw, pitch);
        // The previous-tick rotation is set to the current one so the bomb starts with no rotation
        // change between ticks.
        bomb.yRotO = yaw;
        bomb.xRotO = pitch;
        if (level.addFreshEntity(bomb)) {
            return bomb;
        }
        // A bomb the level refuses to add still completes its strike, but it is not returned and
        // so is never tracked.
        bomb.forceCompleteStrike();
        return null;
    }

    private record FlightPlan(int delay, Vec3 launch, Vec3 target) {
    }

    private record StrikePlan(List<FlightPlan> plans, int lastLaunchDelay, Set<ChunkPos> chunks) {
    }

    private static final class ActiveStrike {
        private final UUID owner;
        private final ServerLevel level;
        private final long startTick;
        private final List<FlightPlan> plans;
        private final Set<ChunkPos> chunks;
        private final List<DroneBombEntity> launchedBombs = new ArrayList<>();
        /**
         * Index of the next plan to launch; plans before it have already been spawned or
         * attempted.
         */
        private int nextPlan;

        private ActiveStrike(
                UUID owner,
                ServerLevel level,
                long startTick,
                List<FlightPlan> plans,
                Set<ChunkPos> chunks
        ) {
            this.owner = owner;
            this.level = level;
            this.startTick = startTick;
            this.plans = plans;
            this.chunks = chunks;
        }
    }
}
