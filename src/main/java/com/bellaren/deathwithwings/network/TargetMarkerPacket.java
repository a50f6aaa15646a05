/*
 * Sends the display name of a drone's current target from the server to the client, where it goes
 * to ClientDroneController.setTargetName on the client only. Both writeUtf and readUtf limit the
 * name to 128 characters, and writeUtf throws on a longer name, so senders must keep names within
 * that bound.
 */
package com.bellaren.deathwithwings.network;

import com.bellaren.deathwithwings.client.ClientDroneController;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public record TargetMarkerPacket(int droneId, String targetName) {
    public static void encode(TargetMarkerPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.droneId);
        buffer.writeUtf(packet.targetName, 128);
    }

    public static TargetMarkerPacket decode(FriendlyByteBuf buffer) {
        return new TargetMarkerPacket(buffer.readInt(), buffer.readUtf(128));
    }

    public static void handle(TargetMarkerPacket packet, CustomPayloadEvent.Context context) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientDroneController.setTargetName(packet.droneId, packet.targetName));
    }
}
