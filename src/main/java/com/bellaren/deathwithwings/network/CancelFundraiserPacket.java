/*
 * A client-to-server request with no payload: encode writes nothing and decode builds an empty
 * record, so the packet's arrival is the whole message. handle cancels the sending player's
 * fundraiser through EconomyService.
 */
package com.bellaren.deathwithwings.network;

import com.bellaren.deathwithwings.economy.EconomyService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record CancelFundraiserPacket() {
    public static void encode(CancelFundraiserPacket packet, FriendlyByteBuf buf) {
    }

    public static CancelFundraiserPacket decode(FriendlyByteBuf buf) {
        return new CancelFundraiserPacket();
    }

    public static void handle(CancelFundraiserPacket packet, CustomPayloadEvent.Context context) {
        // The sender is null for packets that did not come from a player connection; those are
        // ignored.
        ServerPlayer player = context.getSender();
        if (player != null) {
            EconomyService.cancelFundraiser(player);
        }
    }
}
