/*
 * Declares one deferred sound event for the engine loop, registered under the mod namespace.
 */
package cn.bellaren.mig29.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Sound registry for the jet engine loop. */
public final class ModSounds {
    public static final DeferredRegister<SoundEvent> REGISTER =
        DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "deathwithwings");

    public static final RegistryObject<SoundEvent> ENGINE_LOOP = REGISTER.register(
        "engine_loop",
        () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("deathwithwings", "engine_loop"))
    );

    private ModSounds() {
    }
}
