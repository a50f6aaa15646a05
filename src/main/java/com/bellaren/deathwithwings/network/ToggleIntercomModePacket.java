/*
 * An empty client-to-server request that advances the mode of the intercom held in the sender's
 * main hand, through IntercomItem.cycleMode.
 */
package com.bellaren.deathwithwings.network;

import com.bellaren.deathwithwings.item.IntercomItem;
import com.bellaren.deathwithwings.item.ModItems;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record ToggleIntercomModePacket() {
    public static void encode(ToggleIntercomModePacket packet, FriendlyByteBuf buf) {
    }

    public static ToggleIntercomModePacket decode(FriendlyByteBuf buf) {
        return new ToggleIntercomModePacket();
    }

    public static void handle(ToggleIntercomModePacket packet, CustomPayloadEvent.Context context) {
        // Without a player sender there is no held item to change, so the handler returns at once.
        ServerPlayer player = context.getSender();
        if (player == null) {
            return;
        }

        // Only the main-hand stack is checked and changed. An intercom in the off hand, or any
        // other item in the main hand, leaves everything as it was.
        ItemStack stack = player.getMainHandItem();
        if (stack.is(ModItems.INTERCOM.get())) {
            IntercomItem.cycleMode(stack);
        }
    }
}
