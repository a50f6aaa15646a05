/*
 * Tells one client how many ticks remain in an artillery strike and how many until its first
 * impact, and the handler stores both in client-only state. Both counts travel as VarInts and are
 * read back in the order they are written.
 */
package com.bellaren.deathwithwings.network;

import com.bellaren.deathwithwings.client.ArtilleryClientState;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public record ArtilleryStrikeStatePacket(int remainingTicks, int firstImpactTicks) {
    public static void encode(ArtilleryStrikeStatePacket packet, FriendlyByteBuf buf) {
        buf.writeVarInt(packet.remainingTicks);
        buf.writeVarInt(packet.firstImpactTicks);
    }

    public static ArtilleryStrikeStatePacket decode(FriendlyByteBuf buf) {
        return new ArtilleryStrikeStatePacket(buf.readVarInt(), buf.readVarInt());
    }

    public static void handle(ArtilleryStrikeStatePacket packet, CustomPayloadEvent.Context context) {
        // DistExecutor runs the update only on the client dist, so a dedicated server never loads
        // ArtilleryClientState.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ArtilleryClientState.update(packet.remainingTicks, packet.firstImpactTicks));
    }
}
