/*
 * Sends a client's chosen strike target to the server, which passes it to
 * ArtilleryStrikeService.request. The decode method must read the fields in the order encode
 * writes them: X as a double, Y as an int, Z as a double.
 */
package com.bellaren.deathwithwings.network;

import com.bellaren.deathwithwings.artillery.ArtilleryStrikeService;
import com.bellaren.deathwithwings.economy.EconomyService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record RequestArtilleryStrikePacket(double targetX, int targetY, double targetZ) {
    public static void encode(RequestArtilleryStrikePacket packet, FriendlyByteBuf buffer) {
        buffer.writeDouble(packet.targetX);
        buffer.writeInt(packet.targetY);
        buffer.writeDouble(packet.targetZ);
    }

    public static RequestArtilleryStrikePacket decode(FriendlyByteBuf buffer) {
        return new RequestArtilleryStrikePacket(buffer.readDouble(), buffer.readInt(), buffer.readDouble());
    }

    public static void handle(RequestArtilleryStrikePacket packet, CustomPayloadEvent.Context context) {
        ServerPlayer player = context.getSender();
        // A request is dropped with no reply if it has no sender or if the sender fails the
        // reconnaissance access check.
        if (player != null && EconomyService.requireReconnaissanceAccess(player)) {
            ArtilleryStrikeService.request(player, packet.targetX, packet.targetY, packet.targetZ);
        }
    }
}
