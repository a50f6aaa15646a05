/*
 * Tells the server that a client wants to give up control of a drone, sent as a plain int entity
 * id. The handler looks the id up in the sender's level and passes the player to
 * requestStopControl on a VampireDroneEntity or a TolokaEntity.
 */
package com.bellaren.deathwithwings.network;

import com.bellaren.deathwithwings.entity.TolokaEntity;
import com.bellaren.deathwithwings.entity.VampireDroneEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record RequestStopControlPacket(int droneId) {
    public static void encode(RequestStopControlPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.droneId);
    }

    public static RequestStopControlPacket decode(FriendlyByteBuf buffer) {
        return new RequestStopControlPacket(buffer.readInt());
    }

    public static void handle(RequestStopControlPacket packet, CustomPayloadEvent.Context context) {
        ServerPlayer player = context.getSender();
        if (player == null) {
            return;
        }
        Entity entity = player.level().getEntity(packet.droneId);
        // An unknown id or any other entity type is ignored with no reply.
        if (entity instanceof VampireDroneEntity drone) {
            drone.requestStopControl(player);
        } else if (entity instanceof TolokaEntity toloka) {
            toloka.requestStopControl(player);
        }
    }
}
