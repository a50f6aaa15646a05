/*
 * Server-to-client message that starts drone control. It names the drone by entity id and carries
 * a camera pitch and the player's position, which handle passes on to ClientDroneController.start
 * on the client. The layout is int, float, then three doubles.
 */
package com.bellaren.deathwithwings.network;

import com.bellaren.deathwithwings.client.ClientDroneController;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public record StartDroneControlPacket(int droneId, float cameraPitch, double playerX, double playerY, double playerZ) {
    public static void encode(StartDroneControlPacket packet, FriendlyByteBuf buffer) {
        // The order here must match decode exactly, since the buffer has no field tags; swapping
        // the int and the float would misread both.
        buffer.writeInt(packet.droneId);
        buffer.writeFloat(packet.cameraPitch);
        buffer.writeDouble(packet.playerX);
        buffer.writeDouble(packet.playerY);
        buffer.writeDouble(packet.playerZ);
    }

    public static StartDroneControlPacket decode(FriendlyByteBuf buffer) {
        return new StartDroneControlPacket(buffer.readInt(), buffer.readFloat(), buffer.readDouble(),
                buffer.readDouble(), buffer.readDouble());
    }

    public static void handle(StartDroneControlPacket packet, CustomPayloadEvent.Context context) {
        // Nothing happens when this runs on a dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientDroneController.start(packet.droneId,
                packet.cameraPitch, packet.playerX, packet.playerY, packet.playerZ));
    }
}
