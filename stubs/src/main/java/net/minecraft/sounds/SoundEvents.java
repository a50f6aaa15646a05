// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** The vanilla sounds the mod names. */
public final class SoundEvents {
    public static final SoundEvent TOTEM_USE = event("item.totem.use");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(event("entity.generic.explode"));
    public static final SoundEvent AMBIENT_UNDERWATER_LOOP = event("ambient.underwater.loop");

    private SoundEvents() {
    }

    private static SoundEvent event(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path));
    }
}
