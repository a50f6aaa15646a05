/*
 * Plans and runs a six-rocket strike for a player. `request` checks the player's position and the
 * target, then builds flight plans whose paths cross only loaded chunks. It then reserves the
 * strike slot, spends points and acquires chunk tickets, undoing the earlier steps if a later one
 * fails. Accepted strikes sit in a shared map keyed by owner, and `tick` advances them: it spawns
 * each rocket when its launch delay has passed and drops rockets once removed. When every plan is
 * launched and every rocket is gone, or the owner is offline, `tick` releases the tickets and the
 * coordinator slot; `reset` discards rockets, releases tickets and empties the map.
 */
package com.bellaren.deathwithwings.rocket;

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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class RocketStrikeService {
    private static final int ROCKET_COUNT = 6;
    private static final int FLIGHT_TICKS = 100;
    private static final double IMPACT_RADIUS = 14.0;
    private static final double BEHIND_PLAYER_DISTANCE = 48.0;
    private static final double LAUNCH_HEIGHT_OFFSET = 300.0;
    private static final float EXPLOSION_POWER = 12.0F;
    /**
     * Plain `HashMap` that `request` adds to and that `tick` and `reset` remove from, with no
     * locking.
     */
    private static final Map<UUID, ActiveStrike> ACTIVE = new HashMap<>();

    private RocketStrikeService() {}

    public static void request(ServerPlayer player, double targetX, int targetY, double targetZ,
            boolean dropDestroyedBlocks) {
        ServerLevel level = player.serverLevel();
        // The Nether and underground positions are refused before any planning or spending.
        if (level.dimension() == Level.NETHER || isUnderground(player)) {
            player.displayClientMessage(Component.translatable("message.deathwithwings.strike.mlrs.unavailable"),
                    true);
            return;
        }
        // Only the chunk at the aimed point is checked here; the scattered impact points and
        // flight paths are checked in `createPlans`.
        BlockPos targetLoadProbe = BlockPos.containing(targetX, targetY, targetZ);
        if (!level.hasChunkAt(targetLoadProbe)) {
            player.displayClientMessage(
                    Component.translatable("message.deathwithwings.strike.target_unloaded"), true);
            return;
        }

        // Null means some impact column or path chunk was not loaded.
        StrikePlan strike = createPlans(player, targetX, targetZ);
        if (strike == null) {
            player.displayClientMessage(
                    Component.translatable("message.deathwithwings.strike.mlrs.path_unloaded"), true);
            return;
        }
        UUID owner = player.getUUID();
        // The order is slot, then points, then tickets, and each failure undoes what came before
        // it. A failed point spend only frees the slot and shows no message here, while a ticket
        // failure also refunds the cost.
        if (!StrikeCoordinator.tryBegin(owner)) {
            player.displayClientMessage(
                    Component.translatable("message.deathwithwings.strike.already_active"), true);
            return;
        }
        if (!EconomyService.spendStrikePoints(player, EconomyService.ROCKET_STRIKE_POINT_COST)) {
            StrikeCoordinator.finish(owner);
            return;
        }
        if (!StrikeChunkTickets.acquire(level, owner, strike.chunks)) {
            StrikeCoordinator.finish(owner);
            EconomyService.addPoints(player, EconomyService.ROCKET_STRIKE_POINT_COST);
            player.displayClientMessage(
                    Component.translatable("message.deathwithwings.strike.mlrs.ticket_failed"), true);
            return;
        }
        ACTIVE.put(owner, new ActiveStrike(owner, level, level.getGameTime(), strike.plans, strike.chunks,
                dropDestroyedBlocks));
        // Total duration is the flight time plus the last launch delay; a last delay of 50 gives
        // 150 ticks against a flight time of 100.
        ModNetworking.sendRocketState(player, FLIGHT_TICKS + strike.lastLaunchDelay, FLIGHT_TICKS);
        player.displayClientMessage(Component.translatable("message.deathwithwings.strike.mlrs.confirmed"),
                true);
    }

    public static void tick(ServerLevel level) {
        long currentTick = level.getGameTime();
        Iterator<ActiveStrike> iterator = ACTIVE.values().iterator();
        while (iterator.hasNext()) {
            ActiveStrike active = iterator.next();
            // Strikes are tied to one level, so each level's call advances only its own strikes.
            if (active.level != level) {
                continue;
            }
            ServerPlayer owner = level.getServer().getPlayerList().getPlayer(active.owner);
            // An offline owner ends the strike at once. The iterator's `remove` keeps the loop
            // valid, and no state packet is sent since there is no player.
            if (owner == null) {
                iterator.remove();
                active.launchedRockets.forEach(Entity::discard);
                StrikeChunkTickets.release(active.level, active.owner, active.chunks);
                StrikeCoordinator.finish(active.owner);
                continue;
            }

            // Delays are nondecreasing in plan order, so stopping at the first plan still in the
            // future is enough. With startTick 1000 and a delay of 24, that rocket launches on the
            // first tick at or after game time 1024.
            while (active.nextPlan < active.plans.size()) {
                FlightPlan plan = active.plans.get(active.nextPlan);
                if (plan.delay > currentTick - active.startTick) {
                    break;
                }
                // `nextPlan` advances even when spawning fails, so a failed rocket is never
                // retried.
                DroneBombEntity rocket = spawnRocket(level, owner, plan, active.dropDestroyedBlocks);
                if (rocket != null) {
                    active.launchedRockets.add(rocket);
                }
                active.nextPlan++;
            }
            Iterator<DroneBombEntity> rockets = active.launchedRockets.iterator();
            while (rockets.hasNext()) {
                DroneBombEntity rocket = rockets.next();
                if (!rocket.isRemoved()) {
                    rocket.ensureServerStrikeTick(currentTick);
                }
                // A rocket removed without detonating is forced to complete before it leaves the
                // list.
                if (rocket.isRemoved()) {
                    if (!rocket.hasStrikeDetonated()) {
                        rocket.forceCompleteStrike();
                    }
                    rockets.remove();
                }
            }
            // The strike finishes only when every plan has launched and no tracked rocket remains.
            if (active.nextPlan >= active.plans.size() && active.launchedRockets.isEmpty()) {
                iterator.remove();
                StrikeChunkTickets.release(active.level, active.owner, active.chunks);
                StrikeCoordinator.finish(active.owner);
                // Zero values clear the client's rocket state.
                ModNetworking.sendRocketState(owner, 0, 0);
            }
        }
    }

    public static void reset() {
        for (ActiveStrike active : ACTIVE.values()) {
            active.launchedRockets.forEach(Entity::discard);
            StrikeChunkTickets.release(active.level, active.owner, active.chunks);
        }
        ACTIVE.clear();
    }

    private static StrikePlan createPlans(ServerPlayer player, double centerX, double centerZ) {
        ServerLevel level = player.serverLevel();
        // The seed mixes game time with the UUID's high bits, so the same player on the same tick
        // gets the same layout.
        Random random = new Random(level.getGameTime() ^ player.getUUID().getMostSignificantBits());
        int[] launchDelays = createLaunchDelays(random);
        double yawRadians = Math.toRadians(player.getYRot());
        // Yaw 0 gives forward (0, 1) along +Z and side (1, 0).
        double forwardX = -Math.sin(yawRadians);
        double forwardZ = Math.cos(yawRadians);
        double sideX = forwardZ;
        double sideZ = -forwardX;
        // Launches are centred 48 blocks behind the player and 300 blocks above.
        Vec3 launchCenter = new Vec3(
                player.getX() - forwardX * BEHIND_PLAYER_DISTANCE,
                player.getY() + LAUNCH_HEIGHT_OFFSET,
                player.getZ() - forwardZ * BEHIND_PLAYER_DISTANCE);
        List<FlightPlan> plans = new ArrayList<>(ROCKET_COUNT);
        Set<ChunkPos> chunks = new HashSet<>();
        for (int index = 0; index < ROCKET_COUNT; index++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // The square root spreads impacts evenly over the disc's area rather than bunching
            // them at the centre; a draw of 0.25 gives a distance of 7.
            double distance = Math.sqrt(random.nextDouble()) * IMPACT_RADIUS;
            double targetX = centerX + Math.cos(angle) * distance;
            double targetZ = centerZ + Math.sin(angle) * distance;
            BlockPos probe = BlockPos.containing(targetX, player.getY(), targetZ);
            if (!level.hasChunkAt(probe)) {
                return null;
            }
            // The impact sits 0.35 above the heightmap surface at the scattered column, ignoring
            // leaves.
            int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    (int) Math.floor(targetX), (int) Math.floor(targetZ));
            Vec3 target = new Vec3(targetX, surfaceY + 0.35, targetZ);
            // Side offsets run -3.625, -2.175, -0.725, 0.725, 2.175, 3.625, and heights cycle
            // -1.2, 0, 1.2.
            double side = (index - (ROCKET_COUNT - 1) / 2.0) * 1.45;
            Vec3 launch = launchCenter.add(sideX * side, (index % 3 - 1) * 1.2, sideZ * side);
            // Adds the chunks along the launch-to-target line to `chunks`; false aborts the whole
            // plan.
            if (!StrikeChunkTickets.appendLoadedPath(level, launch, target, chunks)) {
                return null;
            }
            plans.add(new FlightPlan(launchDelays[index], launch, target));
        }
        // The last delay is the largest, because delays never decrease.
        return new StrikePlan(List.copyOf(plans), launchDelays[launchDelays.length - 1],
                Set.copyOf(chunks));
    }

    private static int[] createLaunchDelays(Random random) {
        // Two or three waves of three or two rockets; 6 divides evenly by both, so every slot is
        // filled. For example, three waves with gaps 30 and 40 give 0, 0, 30, 30, 70, 70.
        int waves = 2 + random.nextInt(2);
        int perWave = ROCKET_COUNT / waves;
        int[] delays = new int[ROCKET_COUNT];
        int delay = 0;
        int index = 0;
        for (int wave = 0; wave < waves; wave++) {
            if (wave > 0) {
                // Each later wave waits 24 to 60 more ticks.
                delay += 24 + random.nextInt(37);
            }
            for (int rocket = 0; rocket < perWave; rocket++) {
                delays[index++] = delay;
            }
        }
        return delays;
    }

    private static DroneBombEntity spawnRocket(ServerLevel level, ServerPlayer owner, FlightPlan plan,
            boolean dropDestroyedBlocks) {
        DroneBombEntity rocket = new DroneBombEntity(ModEntities.DRONE_BOMB.get(), level);
        rocket.setOwner(owner);
        rocket.setExplosionPower(EXPLOSION_POWER);
        rocket.configureRocket(plan.target, FLIGHT_TICKS);
        rocket.setSuppressBlockDrops(!dropDestroyedBlocks);
        Vec3 direction = plan.target.subtract(plan.launch);
        // Yaw uses the same `atan2(-x, z)` convention as the forward vector; pitch is positive
        // when the rocket points downward.
        float yaw = (float) Math.toDegrees(Math.atan2(-direction.x, direction.z));
        float pitch = (float) Math.toDegrees(Math.atan2(-direction.y,
                Math.sqrt(direction.x * direction.x + direction.z * direction.z)));
        rocket.moveTo(plan.launch.x, plan.launch.y, plan.launch.z, yaw, pitch);
        // Previous rotation is set to match, so the first tick does not start from a stale angle.
        rocket.yRotO = yaw;
        rocket.xRotO = pitch;
        if (level.addFreshEntity(rocket)) {
            return rocket;
        }
        // A rocket the level rejects is completed at once and reported as null, so `tick` never
        // tracks it.
        rocket.forceCompleteStrike();
        return null;
    }
    /**
     * The End never counts as underground. Elsewhere the sky above the head must be blocked and
     * the player more than 8 blocks below the surface; with surface 70, Y 61.5 counts and Y 62
     * does not.
     */
    private static boolean isUnderground(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        if (level.dimension() == Level.END) {
            return false;
        }
        BlockPos pos = player.blockPosition();
        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                pos.getX(), pos.getZ());
        return !level.canSeeSky(pos.above()) && player.getY() < surfaceY - 8.0;
    }

    private record FlightPlan(int delay, Vec3 launch, Vec3 target) {
    }

    private record StrikePlan(List<FlightPlan> plans, int lastLaunchDelay, Set<ChunkPos> chunks) {
    }

    /**
     * Per-owner progress: `nextPlan` indexes the next plan to launch, and `launchedRockets` holds
     * spawned rockets until they are removed.
     */
    private static final class ActiveStrike {
        private final UUID owner;
        private final ServerLevel level;
        private final long startTick;
        private final List<FlightPlan> plans;
        private final Set<ChunkPos> chunks;
        private final List<DroneBombEntity> launchedRockets = new ArrayList<>();
        private final boolean dropDestroyedBlocks;
        private int nextPlan;

        private ActiveStrike(UUID owner, ServerLevel level, long startTick, List<FlightPlan> plans,
                Set<ChunkPos> chunks, boolean dropDestroyedBlocks) {
            this.owner = owner;
            this.level = level;
            this.startTick = startTick;
            this.plans = plans;
            this.chunks = chunks;
            this.dropDestroyedBlocks = dropDestroyedBlocks;
        }
    }
}
