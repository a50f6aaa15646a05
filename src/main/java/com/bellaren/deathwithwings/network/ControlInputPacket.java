/*
 * Carries a player's flight input for a controlled drone from client to server. The handler looks
 * up the drone by id and routes the input by the entity's type to that drone's applyControlInput.
 * Fields are written as fixed-width ints and floats in declaration order, and decode must read
 * them back in exactly that order.
 */
package com.bellaren.deathwithwings.network;

import com.bellaren.deathwithwings.entity.FpvDroneEntity;
import com.bellaren.deathwithwings.entity.TolokaEntity;
import com.bellaren.deathwithwings.entity.VampireDroneEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record ControlInputPacket(int droneId, int forward, int strafe, int vertical, float yaw, float cameraPitch) {
    public static void encode(ControlInputPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.droneId);
        buf.writeInt(packet.forward);
        buf.writeInt(packet.strafe);
        buf.writeInt(packet.vertical);
        buf.writeFloat(packet.yaw);
        buf.writeFloat(packet.cameraPitch);
    }

    public static ControlInputPacket decode(FriendlyByteBuf buf) {
        return new ControlInputPacket(
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readFloat(),
                buf.readFloat());
    }

    public static void handle(ControlInputPacket packet, CustomPayloadEvent.Context context) {
        ServerPlayer player = context.getSender();
        if (player == null) {
            return;
        }

        // The id is a network entity id resolved only in the sender's own level. An unknown id, or
        // an entity in another dimension, gives null, and then no branch matches.
        Entity entity = player.level().getEntity(packet.droneId);
        // A vampire drone that is disabled by water gets no input from this branch.
        if (entity instanceof VampireDroneEntity drone && !drone.isWaterDisabled()) {
            drone.applyControlInput(player, packet.forward, packet.strafe, packet.vertical, packet.yaw, packet.cameraPitch);
        } else if (entity instanceof FpvDroneEntity fpvDrone) {
            // The FPV drone gets only forward, yaw and camera pitch, so the strafe and vertical
            // values are dropped.
            fpvDrone.applyControlInput(player, packet.forward, packet.yaw, packet.cameraPitch);
        } else if (entity instanceof TolokaEntity toloka) {
            toloka.applyControlInput(player, packet.forward, packet.strafe, packet.vertical, packet.yaw, packet.cameraPitch);
        }
    }
}
