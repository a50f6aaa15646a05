/*
 * Carries a muzzle-effect position, a direction vector and a float pitch from the server to the
 * client. On the client, handle passes them to the client effect code. encode and decode must keep
 * the same field order: six doubles, then one float.
 */
package com.bellaren.deathwithwings.network;

import com.bellaren.deathwithwings.client.ClientAk47Effects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public record Ak47MuzzleEffectPacket(double x, double y, double z, double dx, double dy, double dz, float pitch) {
    /**
     * Writes 52 bytes in declaration order: six 8-byte doubles followed by one 4-byte float.
     */
    public static void encode(Ak47MuzzleEffectPacket packet, FriendlyByteBuf buf) {
        buf.writeDouble(packet.x);
        buf.writeDouble(packet.y);
        buf.writeDouble(packet.z);
        buf.writeDouble(packet.dx);
        buf.writeDouble(packet.dy);
        buf.writeDouble(packet.dz);
        buf.writeFloat(packet.pitch);
    }

    public static Ak47MuzzleEffectPacket decode(FriendlyByteBuf buf) {
        return new Ak47MuzzleEffectPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat());
    }

    public static void handle(Ak47MuzzleEffectPacket packet, CustomPayloadEvent.Context context) {
        // The nested supplier means the client class is referenced only when running on the
        // physical client, so a dedicated server never loads it.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientAk47Effects.playMuzzleEffect(
                packet.x, packet.y, packet.z, packet.dx, packet.dy, packet.dz, packet.pitch));
    }
}
