/*
 * Client-to-server request that starts a fundraiser for the sender with the given amount, handing
 * both to EconomyService.startFundraiser.
 */
package com.bellaren.deathwithwings.network;

import com.bellaren.deathwithwings.economy.EconomyService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record StartFundraiserPacket(long amount) {
    public static void encode(StartFundraiserPacket packet, FriendlyByteBuf buf) {
        // A VarLong keeps small amounts short: 100 fits in one byte and 1000 in two, while a
        // negative value takes ten.
        buf.writeVarLong(packet.amount);
    }

    public static StartFundraiserPacket decode(FriendlyByteBuf buf) {
        return new StartFundraiserPacket(buf.readVarLong());
    }

    public static void handle(StartFundraiserPacket packet, CustomPayloadEvent.Context context) {
        ServerPlayer player = context.getSender();
        if (player != null) {
            EconomyService.startFundraiser(player, packet.amount);
        }
    }
}
