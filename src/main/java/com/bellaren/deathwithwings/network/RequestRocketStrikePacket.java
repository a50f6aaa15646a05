/*
 * Sends a rocket strike target and a drop-blocks flag from the client to the server. handle asks
 * RocketStrikeService for the strike once the sender passes the reconnaissance access check.
 * Layout: double X, int Y, double Z, boolean, with Y as a whole block height.
 */
package com.bellaren.deathwithwings.network;

import com.bellaren.deathwithwings.economy.EconomyService;
import com.bellaren.deathwithwings.rocket.RocketStrikeService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record RequestRocketStrikePacket(double targetX, int targetY, double targetZ, boolean dropDestroyedBlocks) {
    /**
     * Writes 21 bytes per packet; decode must read the same four fields in this same order,
     * because the buffer carries no field tags.
     */
    public static void encode(RequestRocketStrikePacket packet, FriendlyByteBuf buffer) {
        buffer.writeDouble(packet.targetX);
        buffer.writeInt(packet.targetY);
        buffer.writeDouble(packet.targetZ);
        buffer.writeBoolean(packet.dropDestroyedBlocks);
    }

    public static RequestRocketStrikePacket decode(FriendlyByteBuf buffer) {
        return new RequestRocketStrikePacket(buffer.readDouble(), buffer.readInt(), buffer.readDouble(),
                buffer.readBoolean());
    }

    public static void handle(RequestRocketStrikePacket packet, CustomPayloadEvent.Context context) {
        ServerPlayer player = context.getSender();
        // A null sender stops the check before EconomyService is called. A false access result
        // means no rocket request is made.
        if (player != null && EconomyService.requireReconnaissanceAccess(player)) {
            RocketStrikeService.request(player, packet.targetX, packet.targetY, packet.targetZ,
                    packet.dropDestroyedBlocks);
        }
    }
}
