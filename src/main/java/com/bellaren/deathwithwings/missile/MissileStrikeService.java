/*
 * Launches a player's missile from high above and behind them toward a target column, then watches
 * it until the strike ends. request checks the dimension, target loading and path loading. It then
 * claims the owner's strike slot, spends strike points and takes chunk tickets, undoing earlier
 * steps when a later one fails. On success it spawns a DroneBombEntity and records it in a static
 * map keyed by owner UUID. tick runs per server level: it drives each missile, forces completion
 * on removal or timeout, and frees tickets, slot and client state. missileFinished only flags a
 * strike for the next tick to clean up.
 */
package com.bellaren.deathwithwings.missile;

import com.bellaren.deathwithwings.economy.EconomyService;
import com.bellaren.deathwithwings.entity.DroneBombEntity;
import com.bellaren.deathwithwings.entity.ModEntities;
import com.bellaren.deathwithwings.network.ModNetworking;
import com.bellaren.deathwithwings.strike.StrikeChunkTickets;
import com.bellaren.deathwithwings.strike.StrikeCoordinator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class MissileStrikeService {
    /**
     * Flight length given to both the missile and the client HUD.
     */
    private static final int FLIGHT_TICKS = 100;
    /**
     * Failsafe window 40 ticks past the flight. The test is strictly greater, so forcing starts
     * 141 ticks after launch.
     */
    private static final int FAILSAFE_TICKS = 140;
    private static final double BEHIND_PLAYER_DISTANCE = 48.0;
    private static final double LAUNCH_HEIGHT_OFFSET = 300.0;
    private static final float EXPLOSION_POWER = 20.0f;

    /**
     * Shared by all levels, with one entry per owner UUID; a later put for the same owner replaces
     * the earlier one.
     */
    private static final Map<UUID, ActiveMissile> ACTIVE = new HashMap<>();

    private MissileStrikeService() {
    }

    public static void request(ServerPlayer player, double targetX, int targetY, double targetZ, boolean dropDestroyedBlocks) {
        ServerLevel level = player.serverLevel();
        // Strikes are refused in the Nether or while the player counts as underground.
        if (level.dimension() == Level.NETHER || isUnderground(player)) {
            player.displayClientMessage(Component.translatable("message.deathwithwings.strike.missile.unavailable"), true);
            return;
        }
        BlockPos targetColumn = BlockPos.containing(targetX, targetY, targetZ);
        if (!level.hasChunkAt(targetColumn)) {
            player.displayClientMessage(Component.translatable("message.deathwithwings.strike.target_unloaded"), true);
            return;
        }

        // Y is clamped into the build range, and the aim point sits one block above the clamped
        // target block.
        int clampedTargetY = Math.max(level.getMinBuildHeight(), Math.min(level.getMaxBuildHeight() - 1, targetY));
        Vec3 target = new Vec3(targetX, clampedTargetY + 1.0, targetZ);
        // The forward vector comes from yaw: yaw 0 gives (0, 1) along +Z, and yaw 90 gives (−1,
        // 0). So at yaw 90 the launch point is at player X + 48, 300 blocks above the player.
        double yaw = Math.toRadians(player.getYRot());
        double forwardX = -Math.sin(yaw);
        double forwardZ = Math.cos(yaw);
        Vec3 launch = new Vec3(
                player.getX() - forwardX * BEHIND_PLAYER_DISTANCE,
                player.getY() + LAUNCH_HEIGHT_OFFSET,
                player.getZ() - forwardZ * BEHIND_PLAYER_DISTANCE);

        // A null result is reported to the player as an unloaded path.
        Set<ChunkPos> pathChunks = StrikeChunkTickets.loadedPath(level, launch, target);
        if (pathChunks == null) {
            player.displayClientMessage(Component.translatable("message.deathwithwings.strike.missile.path_unloaded"), true);
            return;
        }

        UUID ownerId = player.getUUID();
        // The slot is claimed before points are spent. Each later failure undoes the earlier
        // steps: the slot is finished and STRIKE_POINT_COST refunded. No message is sent here when
        // spending fails.
        if (!StrikeCoordinator.tryBegin(ownerId)) {
            player.displayClientMessage(Component.translatable("message.deathwithwings.strike.already_active"), true);
            return;
        }
        if (!EconomyService.spendStrikePoints(player)) {
            StrikeCoordinator.finish(ownerId);
            return;
        }
        if (!StrikeChunkTickets.acquire(level, ownerId, pathChunks)) {
            StrikeCoordinator.finish(ownerId);
            EconomyService.addPoints(player, EconomyService.STRIKE_POINT_COST);
            player.displayClientMessage(Component.translatable("message.deathwithwings.strike.missile.ticket_failed"), true);
            return;
        }

        DroneBombEntity missile = new DroneBombEntity(ModEntities.DRONE_BOMB.get(), level);
        missile.setOwner(player);
        missile.setExplosionPower(EXPLOSION_POWER);
        missile.configureMissile(target, FLIGHT_TICKS);
        missile.setSuppressBlockDrops(!dropDestroyedBlocks);
        Vec3 direction = target.subtract(launch);
        // Uses the game's rotation convention. With direction (0, −300, 48), yaw is atan2(0, 48) =
        // 0 and pitch is atan2(300, 48) ≈ 80.9°, pointing steeply down.
        float missileYaw = (float) Math.toDegrees(Math.atan2(-direction.x, direction.z));
        float missilePitch = (float) Math.toDegrees(Math.atan2(-direction.y,
                Math.sqrt(direction.x * direction.x + direction.z * direction.z)));
        missile.moveTo(launch.x, launch.y, launch.z, missileYaw, missilePitch);
        // Previous rotations match the current ones, so the first rendered frame does not turn
        // from zero.
        missile.yRotO = missileYaw;
        missile.xRotO = missilePitch;
        if (!level.addFreshEntity(missile)) {
            StrikeChunkTickets.release(level, ownerId, pathChunks);
            StrikeCoordinator.finish(ownerId);
            EconomyService.addPoints(player, EconomyService.STRIKE_POINT_COST);
            player.displayClientMessage(Component.translatable("message.deathwithwings.strike.missile.launch_failed"), true);
            return;
        }

        // startTick is recorded for the failsafe check in tick.
        ACTIVE.put(ownerId, new ActiveMissile(level, level.getGameTime(), pathChunks, missile));
        // The client receives the flight length now; tick sends 0 once the entry is removed.
        ModNetworking.sendMissileState(player, FLIGHT_TICKS);
        player.displayClientMessage(Component.translatable("message.deathwithwings.strike.missile.confirmed"), true);
    }

    public static void tick(ServerLevel level) {
        long now = level.getGameTime();
        Iterator<Map.Entry<UUID, ActiveMissile>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ActiveMissile> entry = iterator.next();
            ActiveMissile active = entry.getValue();
            // Each level's tick handles only its own missiles.
            if (active.level != level) {
                continue;
            }

            // A null owner means the player is not online.
            ServerPlayer owner = level.getServer().getPlayerList().getPlayer(entry.getKey());
            if (owner != null && !active.missile.isRemoved()) {
                active.missile.ensureServerStrikeTick(now);
            }

            boolean timedOut = now - active.startTick > FAILSAFE_TICKS;
            // A missile that is removed or past the failsafe, and not yet flagged finished, is
            // made to complete its strike.
            if (owner != null && !active.finished && (active.missile.isRemoved() || timedOut)) {
                active.missile.forceCompleteStrike();
            }

            // The entry is kept only while the owner is online, the strike is unfinished, the
            // missile is alive and time remains. If the owner goes offline, cleanup happens at
            // once without forced completion.
            if (owner != null && !active.finished && !active.missile.isRemoved() && !timedOut) {
                continue;
            }
            iterator.remove();
            if (!active.missile.isRemoved()) {
                active.missile.discard();
            }
            StrikeChunkTickets.release(active.level, entry.getKey(), active.chunks);
            StrikeCoordinator.finish(entry.getKey());
            if (owner != null) {
                ModNetworking.sendMissileState(owner, 0);
            }
        }
    }

    /**
     * Unknown owners are ignored. Cleanup waits for the next tick of the missile's level.
     */
    public static void missileFinished(UUID ownerId) {
        ActiveMissile active = ACTIVE.get(ownerId);
        if (active != null) {
            active.finished = true;
        }
    }

    /**
     * Discards every tracked missile and releases its chunk tickets, then empties the map.
     */
    public static void reset() {
        for (Map.Entry<UUID, ActiveMissile> entry : ACTIVE.entrySet()) {
            entry.getValue().missile.discard();
            StrikeChunkTickets.release(entry.getValue().level, entry.getKey(), entry.getValue().chunks);
        }
        ACTIVE.clear();
    }

    /**
     * The End never counts as underground. Elsewhere, the player must have no sky above their head
     * and be more than 8 blocks below the surface height. With surface 70, Y 61.5 is underground
     * and Y 62 is not.
     */
    private static boolean isUnderground(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        if (level.dimension() == Level.END) {
            return false;
        }
        BlockPos pos = player.blockPosition();
        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ());
        return !level.canSeeSky(pos.above()) && player.getY() < surfaceY - 8.0;
    }

    private static final class ActiveMissile {
        private final ServerLevel level;
        private final long startTick;
        private final Set<ChunkPos> chunks;
        private final DroneBombEntity missile;
        /**
         * Set by missileFinished; tick then removes the entry even while the missile is still
         * alive.
         */
        private boolean finished;

        private ActiveMissile(ServerLevel level, long startTick, Set<ChunkPos> chunks, DroneBombEntity missile) {
            this.level = level;
            this.startTick = startTick;
            this.chunks = chunks;
            this.missile = missile;
        }
    }
}
