/*
 * Lets a client ask the server for the live mob effects of an entity by its network id. The
 * handler always replies with a ScannerEffectsPacket through ModNetworking.sendScannerEffects.
 */
package com.bellaren.deathwithwings.network;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record RequestScannerEffectsPacket(int entityId) {
    public static void encode(RequestScannerEffectsPacket packet, FriendlyByteBuf buffer) {
        buffer.writeVarInt(packet.entityId);
    }

    public static RequestScannerEffectsPacket decode(FriendlyByteBuf buffer) {
        return new RequestScannerEffectsPacket(buffer.readVarInt());
    }

    public static void handle(RequestScannerEffectsPacket packet, CustomPayloadEvent.Context context) {
        ServerPlayer player = context.getSender();
        if (player == null) {
            return;
        }
        Entity entity = player.level().getEntity(packet.entityId);
        // The id is looked up in the sender's own level. A missing, non-living or dead entity
        // still gets a reply, echoing the requested id with an empty effect list.
        if (entity instanceof LivingEntity living && living.isAlive()) {
            ModNetworking.sendScannerEffects(player, ScannerEffectsPacket.from(living));
        } else {
            ModNetworking.sendScannerEffects(player, new ScannerEffectsPacket(packet.entityId, List.of()));
        }
    }
}
