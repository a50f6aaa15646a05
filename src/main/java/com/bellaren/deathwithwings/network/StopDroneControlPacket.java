/*
 * Tells the client that control of a drone has ended, with a flag for whether the drone was
 * destroyed. Handle forwards the int id and the flag to ClientDroneController.stop, on the client
 * only. The field order is int then boolean in both encode and decode.
 */
package com.bellaren.deathwithwings.network;

import com.bellaren.deathwithwings.client.ClientDroneController;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public record StopDroneControlPacket(int droneId, boolean destroyed) {
    public static void encode(StopDroneControlPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.droneId);
        buffer.writeBoolean(packet.destroyed);
    }

    public static StopDroneControlPacket decode(FriendlyByteBuf buffer) {
        return new StopDroneControlPacket(buffer.readInt(), buffer.readBoolean());
    }

    public static void handle(StopDroneControlPacket packet, CustomPayloadEvent.Context context) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientDroneController.stop(packet.droneId, packet.destroyed));
    }
}
