/*
 * Carries a client's AK-47 fire request to the server. The handler fires only if the sender's main
 * hand still holds the AK-47, and it takes the fire mode from that stack.
 */
package com.bellaren.deathwithwings.network;

import com.bellaren.deathwithwings.item.Ak47Item;
import com.bellaren.deathwithwings.item.ModItems;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record Ak47ShootPacket(boolean automatic) {
    public static void encode(Ak47ShootPacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.automatic);
    }

    public static Ak47ShootPacket decode(FriendlyByteBuf buf) {
        return new Ak47ShootPacket(buf.readBoolean());
    }

    public static void handle(Ak47ShootPacket packet, CustomPayloadEvent.Context context) {
        // The sender is null when no server-side player sent the packet, so the request is
        // ignored.
        ServerPlayer player = context.getSender();
        if (player == null) {
            return;
        }

        ItemStack stack = player.getMainHandItem();
        if (stack.is(ModItems.AK47.get())) {
            Ak47Item.shootFromPlayer(player, stack, Ak47Item.isAutomatic(stack));
        }
    }
}
