/*
 * Copies a server-side EconomySnapshot into a packet for one client, which passes the whole packet
 * to EconomyClientState when it arrives. The snapshot constructor, the record components, encode
 * and decode all share one field order: one VarInt, five VarLongs, then a boolean.
 */
package com.bellaren.deathwithwings.network;

import com.bellaren.deathwithwings.client.EconomyClientState;
import com.bellaren.deathwithwings.economy.EconomySnapshot;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public record EconomySyncPacket(
        int pointTenths,
        long money,
        long fundraiserAmount,
        long fundraiserRemainingTicks,
        long fundraiserTotalTicks,
        long fundraiserCooldownTicks,
        boolean reconnaissanceUnlocked) {
    /**
     * This is the constructor used when sending. It reads each snapshot accessor into the matching
     * component, so adding a field means changing this constructor, encode and decode together.
     */
    public EconomySyncPacket(EconomySnapshot snapshot) {
        this(
                snapshot.pointTenths(),
                snapshot.money(),
                snapshot.fundraiserAmount(),
                snapshot.fundraiserRemainingTicks(),
                snapshot.fundraiserTotalTicks(),
                snapshot.fundraiserCooldownTicks(),
                snapshot.reconnaissanceUnlocked());
    }

    public static void encode(EconomySyncPacket packet, FriendlyByteBuf buf) {
        // VarInt and VarLong use fewer bytes for small non-negative values. A negative value takes
        // the full width, five or ten bytes, but still round-trips correctly.
        buf.writeVarInt(packet.pointTenths);
        buf.writeVarLong(packet.money);
        buf.writeVarLong(packet.fundraiserAmount);
        buf.writeVarLong(packet.fundraiserRemainingTicks);
        buf.writeVarLong(packet.fundraiserTotalTicks);
        buf.writeVarLong(packet.fundraiserCooldownTicks);
        buf.writeBoolean(packet.reconnaissanceUnlocked);
    }

    public static EconomySyncPacket decode(FriendlyByteBuf buf) {
        return new EconomySyncPacket(
                buf.readVarInt(),
                buf.readVarLong(),
                buf.readVarLong(),
                buf.readVarLong(),
                buf.readVarLong(),
                buf.readVarLong(),
                buf.readBoolean());
    }

    public static void handle(EconomySyncPacket packet, CustomPayloadEvent.Context context) {
        // The client state update runs only on the client dist, so a dedicated server never
        // touches EconomyClientState.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> EconomyClientState.update(packet));
    }
}
