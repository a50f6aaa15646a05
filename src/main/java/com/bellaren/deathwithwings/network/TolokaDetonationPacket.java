/*
 * Relays a client's held or released detonation input for a TolokaEntity to the server, identified
 * by its int entity id. The handler finds the id in the sender's level and calls setDetonationHeld
 * with the player and the flag. A missing sender, an unknown id or any non-TolokaEntity is
 * ignored.
 */
package com.bellaren.deathwithwings.network;

import com.bellaren.deathwithwings.entity.TolokaEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record TolokaDetonationPacket(int droneId, boolean held) {
    public static void encode(TolokaDetonationPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.droneId);
        buffer.writeBoolean(packet.held);
    }

    public static TolokaDetonationPacket decode(FriendlyByteBuf buffer) {
        return new TolokaDetonationPacket(buffer.readInt(), buffer.readBoolean());
    }

    public static void handle(TolokaDetonationPacket packet, CustomPayloadEvent.Context context) {
        ServerPlayer player = context.getSender();
        if (player == null) {
            return;
        }
        Entity entity = player.level().getEntity(packet.droneId);
        if (entity instanceof TolokaEntity toloka) {
            toloka.setDetonationHeld(player, packet.held);
        }
    }
}
