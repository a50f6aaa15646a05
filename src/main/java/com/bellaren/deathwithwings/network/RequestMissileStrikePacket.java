/*
 * Carries a strike target and a drop-blocks flag from the client to the server. handle checks the
 * sender's reconnaissance access before asking MissileStrikeService for the strike. The target is
 * sent as a double X, an int Y and a double Z, matching the types that request receives.
 */
package com.bellaren.deathwithwings.network;

import com.bellaren.deathwithwings.economy.EconomyService;
import com.bellaren.deathwithwings.missile.MissileStrikeService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public record RequestMissileStrikePacket(double targetX, int targetY, double targetZ, boolean dropDestroyedBlocks) {
    /**
     * Writes 21 bytes: two 8-byte doubles, a 4-byte int and a 1-byte boolean, in the order decode
     * reads them.
     */
    public static void encode(RequestMissileStrikePacket packet, FriendlyByteBuf buffer) {
        buffer.writeDouble(packet.targetX);
        buffer.writeInt(packet.targetY);
        buffer.writeDouble(packet.targetZ);
        buffer.writeBoolean(packet.dropDestroyedBlocks);
    }

    public static RequestMissileStrikePacket decode(FriendlyByteBuf buffer) {
        return new RequestMissileStrikePacket(buffer.readDouble(), buffer.readInt(), buffer.readDouble(),
                buffer.readBoolean());
    }

    public static void handle(RequestMissileStrikePacket packet, CustomPayloadEvent.Context context) {
        ServerPlayer player = context.getSender();
        // The && short-circuits, so the access check never runs for a null sender. The strike is
        // requested only when the check returns true.
        if (player != null && EconomyService.requireReconnaissanceAccess(player)) {
            MissileStrikeService.request(player, packet.targetX, packet.targetY, packet.targetZ,
                    packet.dropDestroyedBlocks);
        }
    }
}
