/*
 * An empty client-to-server request. On arrival the server runs EconomyService.processAndSync for
 * the sending player, so the packet acts as a trigger with no data.
 */
package com.bellaren.deathwithwings.network;

import com.bellaren.deathwithwings.economy.EconomyService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record RequestEconomyPacket() {
    public static void encode(RequestEconomyPacket packet, FriendlyByteBuf buf) {
    }

    public static RequestEconomyPacket decode(FriendlyByteBuf buf) {
        return new RequestEconomyPacket();
    }

    public static void handle(RequestEconomyPacket packet, CustomPayloadEvent.Context context) {
        // Packets without a player sender are dropped before any economy work is done.
        ServerPlayer player = context.getSender();
        if (player != null) {
            EconomyService.processAndSync(player);
        }
    }
}
