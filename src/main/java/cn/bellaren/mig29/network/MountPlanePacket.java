/*
 * Carries one entity id from client to server, encoded as a variable-length int. On the server it
 * seats the sender on that jet if the sender is not already riding, the jet has no passengers and
 * the sender is close enough.
 */
package cn.bellaren.mig29.network;

import cn.bellaren.mig29.entity.Mig29Entity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.network.CustomPayloadEvent;

/** Client request to mount a free MIG-29 within ten blocks, identified by entity id. */
public record MountPlanePacket(int planeId) {
    public static MountPlanePacket decode(FriendlyByteBuf buffer) {
        return new MountPlanePacket(buffer.readVarInt());
    }

    public static void encode(MountPlanePacket packet, FriendlyByteBuf buffer) {
        buffer.writeVarInt(packet.planeId);
    }

    public static void handle(MountPlanePacket packet, CustomPayloadEvent.Context context) {
        ServerPlayer player = context.getSender();
        // A null sender means no server player is attached, so nothing happens.
        if (player != null && !player.isPassenger()) {
            Entity selected = player.level().getEntity(packet.planeId);
            if (selected instanceof Mig29Entity plane
                && plane.getPassengers().isEmpty()
                && player.distanceToSqr(plane) <= 100.0D) {
                player.startRiding(plane);
            }
        }
        // The packet is marked handled even when the mount is refused.
        context.setPacketHandled(true);
    }
}
