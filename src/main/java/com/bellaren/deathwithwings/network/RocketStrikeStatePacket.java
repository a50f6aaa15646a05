/*
 * Sends two rocket strike tick counts from the server to the client, where handle passes them to
 * RocketClientState.update. Both counts are written as VarInts, in the same order encode and
 * decode use. DistExecutor runs the client-state call only on the client distribution, so a
 * dedicated server never touches that class.
 */
package com.bellaren.deathwithwings.network;

import com.bellaren.deathwithwings.client.RocketClientState;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public record RocketStrikeStatePacket(int remainingTicks, int firstImpactTicks) {
    public static void encode(RocketStrikeStatePacket packet, FriendlyByteBuf buffer) {
        buffer.writeVarInt(packet.remainingTicks);
        buffer.writeVarInt(packet.firstImpactTicks);
    }

    public static RocketStrikeStatePacket decode(FriendlyByteBuf buffer) {
        return new RocketStrikeStatePacket(buffer.readVarInt(), buffer.readVarInt());
    }

    public static void handle(RocketStrikeStatePacket packet, CustomPayloadEvent.Context context) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RocketClientState.update(packet.remainingTicks, packet.firstImpactTicks));
    }
}
