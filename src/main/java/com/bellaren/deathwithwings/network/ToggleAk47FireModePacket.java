/*
 * An empty client-to-server request that flips the automatic fire setting on the Ak47 held in the
 * sender's main hand, through Ak47Item.toggleAutomatic.
 */
package com.bellaren.deathwithwings.network;

import com.bellaren.deathwithwings.item.Ak47Item;
import com.bellaren.deathwithwings.item.ModItems;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record ToggleAk47FireModePacket() {
    public static void encode(ToggleAk47FireModePacket packet, FriendlyByteBuf buf) {
    }

    public static ToggleAk47FireModePacket decode(FriendlyByteBuf buf) {
        return new ToggleAk47FireModePacket();
    }

    public static void handle(ToggleAk47FireModePacket packet, CustomPayloadEvent.Context context) {
        // A null sender ends the handler early, before the held item is read.
        ServerPlayer player = context.getSender();
        if (player == null) {
            return;
        }

        // The toggle acts on this exact stack, so only the gun in the main hand changes; any other
        // item there means no change.
        ItemStack stack = player.getMainHandItem();
        if (stack.is(ModItems.AK47.get())) {
            Ak47Item.toggleAutomatic(stack);
        }
    }
}
