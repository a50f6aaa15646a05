/*
 * Sends a drone's entity id, a world position and a float pitch to the client, where handle hands
 * them to the client drone controller's damage-feedback handler. The wire layout is one int, three
 * doubles and one float, and decode reads them back in that exact order.
 */
package com.bellaren.deathwithwings.network;

import com.bellaren.deathwithwings.client.ClientDroneController;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public record DroneDamageFeedbackPacket(int droneId, double x, double y, double z, float pitch) {
    /**
     * A fixed 32 bytes: 4 for the id, 24 for the position and 4 for the pitch.
     */
    public static void encode(DroneDamageFeedbackPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.droneId);
        buffer.writeDouble(packet.x);
        buffer.writeDouble(packet.y);
        buffer.writeDouble(packet.z);
        buffer.writeFloat(packet.pitch);
    }

    public static DroneDamageFeedbackPacket decode(FriendlyByteBuf buffer) {
        return new DroneDamageFeedbackPacket(buffer.readInt(), buffer.readDouble(), buffer.readDouble(),
                buffer.readDouble(), buffer.readFloat());
    }

    public static void handle(DroneDamageFeedbackPacket packet, CustomPayloadEvent.Context context) {
        // Runs only on the client distribution; on a dedicated server the call is skipped.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientDroneController.handleDamageFeedback(
                packet.droneId, packet.x, packet.y, packet.z, packet.pitch));
    }
}
