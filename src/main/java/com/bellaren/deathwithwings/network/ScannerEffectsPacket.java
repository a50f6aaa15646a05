/*
 * Carries a snapshot of one entity's active mob effects from the server to the client for
 * ScannerEffectClientState. The from method builds the snapshot on the server. Encode writes the
 * id, then the count, then each entry's fields, and decode reads them back in that order before
 * handle passes the packet on, on the client only.
 */
package com.bellaren.deathwithwings.network;

import com.bellaren.deathwithwings.client.ScannerEffectClientState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

public record ScannerEffectsPacket(int entityId, List<EffectEntry> effects) {
    public static ScannerEffectsPacket from(LivingEntity living) {
        List<EffectEntry> entries = new ArrayList<>();
        // Each effect keeps its translation key, amplifier, remaining ticks and infinite flag.
        for (MobEffectInstance effect : living.getActiveEffects()) {
            entries.add(new EffectEntry(
                effect.getDescriptionId(),
                effect.getAmplifier(),
                effect.getDuration(),
                effect.isInfiniteDuration()
            ));
        }
        return new ScannerEffectsPacket(living.getId(), entries);
    }

    public static void encode(ScannerEffectsPacket packet, FriendlyByteBuf buffer) {
        buffer.writeVarInt(packet.entityId);
        buffer.writeVarInt(packet.effects.size());
        for (EffectEntry effect : packet.effects) {
            buffer.writeUtf(effect.descriptionId, 256);
            buffer.writeVarInt(effect.amplifier);
            buffer.writeVarInt(effect.duration);
            buffer.writeBoolean(effect.infinite);
        }
    }

    public static ScannerEffectsPacket decode(FriendlyByteBuf buffer) {
        int entityId = buffer.readVarInt();
        // The declared count is capped at 128, so the list's initial capacity stays bounded. For a
        // declared 500, only 128 entries are read.
        int size = Math.min(128, buffer.readVarInt());
        List<EffectEntry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            entries.add(new EffectEntry(
                buffer.readUtf(256),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readBoolean()
            ));
        }
        return new ScannerEffectsPacket(entityId, entries);
    }

    public static void handle(ScannerEffectsPacket packet, CustomPayloadEvent.Context context) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ScannerEffectClientState.update(packet));
    }

    public record EffectEntry(String descriptionId, int amplifier, int duration, boolean infinite) {
    }
}
