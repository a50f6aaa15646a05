/*
 * Asks the server to spawn a Mig29Entity at a point the client chose, paid for with strike points.
 * The handler checks access first, then the location, then spends the points, and only after that
 * creates and adds the entity. If anything fails after the spend, the same POINT_COST goes back
 * through EconomyService.addPoints.
 */
package com.bellaren.deathwithwings.network;

import cn.bellaren.mig29.entity.Mig29Entity;
import cn.bellaren.mig29.registry.ModEntities;

import com.bellaren.deathwithwings.economy.EconomyService;
import com.bellaren.deathwithwings.strike.StrikeCoordinator;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record RequestMig29DeploymentPacket(double targetX, int targetY, double targetZ) {
    /**
     * The spend and both refunds use this one constant, so the charge and the refund always match.
     */
    public static final int POINT_COST = 20;

    public static void encode(RequestMig29DeploymentPacket packet, FriendlyByteBuf buffer) {
        buffer.writeDouble(packet.targetX);
        buffer.writeInt(packet.targetY);
        buffer.writeDouble(packet.targetZ);
    }

    public static RequestMig29DeploymentPacket decode(FriendlyByteBuf buffer) {
        return new RequestMig29DeploymentPacket(buffer.readDouble(), buffer.readInt(), buffer.readDouble());
    }

    public static void handle(RequestMig29DeploymentPacket packet, CustomPayloadEvent.Context context) {
        ServerPlayer player = context.getSender();
        if (player == null || !EconomyService.requireReconnaissanceAccess(player)) {
            return;
        }
        ServerLevel level = player.serverLevel();
        BlockPos target = BlockPos.containing(packet.targetX, packet.targetY, packet.targetZ);
        // Refused with an action-bar message and no charge in the Nether, when the player is deep
        // underground, while StrikeCoordinator reports an active strike for this player, or when
        // the target chunk is not loaded.
        if (level.dimension() == Level.NETHER
            || isUnderground(player)
            || StrikeCoordinator.isActive(player.getUUID())
            || !level.hasChunkAt(target)) {
            player.displayClientMessage(Component.translatable("message.deathwithwings.mig29_deployment.unavailable"), true);
            return;
        }
        // If the spend fails the handler stops here, and since nothing has been created yet there
        // is nothing to refund.
        if (!EconomyService.spendStrikePoints(player, POINT_COST)) {
            return;
        }
        Mig29Entity plane = ModEntities.MIG29.get().create(level);
        if (plane == null) {
            EconomyService.addPoints(player, POINT_COST);
            player.displayClientMessage(Component.translatable("message.deathwithwings.mig29_deployment.failed"), true);
            return;
        }
        // The plane is placed 1.05 blocks above the sent integer Y (Y 64 gives 65.05) and faces
        // the player's current yaw.
        plane.setPos(packet.targetX, packet.targetY + 1.05, packet.targetZ);
        plane.setInitialHeading(player.getYRot());
        if (!level.addFreshEntity(plane)) {
            EconomyService.addPoints(player, POINT_COST);
            player.displayClientMessage(Component.translatable("message.deathwithwings.mig29_deployment.failed"), true);
            return;
        }
        player.displayClientMessage(Component.translatable("message.deathwithwings.mig29_deployment.success"), true);
    }

    /**
     * The player counts as underground only when the block above them has no sky view and they are
     * more than 8 blocks below the heightmap surface of their column. With a surface of 70, Y 61.5
     * counts and Y 62 does not. In the End this always returns false.
     */
    private static boolean isUnderground(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        if (level.dimension() == Level.END) {
            return false;
        }
        BlockPos blockPos = player.blockPosition();
        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, blockPos.getX(), blockPos.getZ());
        return !level.canSeeSky(blockPos.above()) && player.getY() < surfaceY - 8.0D;
    }
}
