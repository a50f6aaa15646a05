/*
 * Asks the server to make a vampire drone drop a bomb for the sending player, passing the blank
 * flag through unchanged. On the wire the drone id is a fixed four-byte int followed by a one-byte
 * boolean.
 */
package com.bellaren.deathwithwings.network;

import com.bellaren.deathwithwings.entity.VampireDroneEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record DropBombPacket(int droneId, boolean blank) {
    public static void encode(DropBombPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.droneId);
        buf.writeBoolean(packet.blank);
    }

    public static DropBombPacket decode(FriendlyByteBuf buf) {
        return new DropBombPacket(buf.readInt(), buf.readBoolean());
    }

    public static void handle(DropBombPacket packet, CustomPayloadEvent.Context context) {
        ServerPlayer player = context.getSender();
        if (player == null) {
            return;
        }

        // Nothing happens if the id does not resolve to a vampire drone in the sender's level, or
        // if that drone is disabled by water.
        Entity entity = player.level().getEntity(packet.droneId);
        if (entity instanceof VampireDroneEntity drone && !drone.isWaterDisabled()) {
            drone.dropBomb(player, packet.blank);
        }
    }
}
