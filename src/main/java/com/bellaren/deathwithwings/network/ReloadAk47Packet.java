/*
 * An empty client-to-server request that reloads the Ak47 held in the sender's main hand from that
 * player's inventory, through Ak47Item.reloadFromInventory.
 */
package com.bellaren.deathwithwings.network;

import com.bellaren.deathwithwings.item.Ak47Item;
import com.bellaren.deathwithwings.item.ModItems;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record ReloadAk47Packet() {
    public static void encode(ReloadAk47Packet packet, FriendlyByteBuf buf) {
    }

    public static ReloadAk47Packet decode(FriendlyByteBuf buf) {
        return new ReloadAk47Packet();
    }

    public static void handle(ReloadAk47Packet packet, CustomPayloadEvent.Context context) {
        ServerPlayer player = context.getSender();
        if (player == null) {
            return;
        }

        // Only the main hand is checked. If the item there is not ModItems.AK47, for example an
        // empty hand or the gun held in the off hand, the request does nothing.
        ItemStack stack = player.getMainHandItem();
        if (stack.is(ModItems.AK47.get())) {
            Ak47Item.reloadFromInventory(player, stack);
        }
    }
}
