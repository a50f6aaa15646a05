/*
 * Pushes a remaining-tick count from the server to the client and stores it in the client missile
 * state through MissileClientState.update.
 */
package com.bellaren.deathwithwings.network;

import com.bellaren.deathwithwings.client.MissileClientState;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public record MissileStrikeStatePacket(int remainingTicks) {
    public static void encode(MissileStrikeStatePacket packet, FriendlyByteBuf buffer) {
        // A VarInt takes one byte for 0 to 127, so a count of 100 ticks costs one byte; any
        // negative value takes five.
        buffer.writeVarInt(packet.remainingTicks);
    }

    public static MissileStrikeStatePacket decode(FriendlyByteBuf buffer) {
        return new MissileStrikeStatePacket(buffer.readVarInt());
    }

    public static void handle(MissileStrikeStatePacket packet, CustomPayloadEvent.Context context) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MissileClientState.update(packet.remainingTicks));
    }
}
