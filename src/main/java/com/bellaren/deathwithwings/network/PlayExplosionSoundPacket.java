/*
 * Tells the client to play an explosion sound at a world position with a given power. handle
 * forwards the three coordinates and the power to ClientExplosionSound.play, on the client only.
 * Fields travel as three doubles followed by one float, in the order decode reads them.
 */
package com.bellaren.deathwithwings.network;

import com.bellaren.deathwithwings.client.ClientExplosionSound;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public record PlayExplosionSoundPacket(double x, double y, double z, float power) {
    /**
     * Each packet is 28 bytes: three 8-byte coordinates and a 4-byte power.
     */
    public static void encode(PlayExplosionSoundPacket packet, FriendlyByteBuf buffer) {
        buffer.writeDouble(packet.x);
        buffer.writeDouble(packet.y);
        buffer.writeDouble(packet.z);
        buffer.writeFloat(packet.power);
    }

    public static PlayExplosionSoundPacket decode(FriendlyByteBuf buffer) {
        return new PlayExplosionSoundPacket(buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                buffer.readFloat());
    }

    public static void handle(PlayExplosionSoundPacket packet, CustomPayloadEvent.Context context) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientExplosionSound.play(packet.x, packet.y, packet.z,
                packet.power));
    }
}
