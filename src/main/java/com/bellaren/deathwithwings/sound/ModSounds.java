/*
 * Declares the mod's sound events as entries in one deferred sound register. Each public field
 * holds a lazy handle whose supplier builds a variable-range SoundEvent once the register is
 * processed. The register field must be initialized before every entry field, because each entry
 * calls register on it during class initialization. Apart from the first drone sound, entries go
 * through the shared private helper.
 */
package com.bellaren.deathwithwings.sound;

import com.bellaren.deathwithwings.DeathWithWingsMod;

import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    /**
     * Names passed to this register become paths under the "deathwithwings" namespace. A path
     * registered twice is rejected by the register.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "deathwithwings");

    /**
     * Built inline with the same supplier the helper would produce, so this entry behaves like the
     * others.
     */
    public static final RegistryObject<SoundEvent> DRONE_FLIGHT = SOUND_EVENTS.register("drone_flight",
            () -> SoundEvent.createVariableRangeEvent(DeathWithWingsMod.id("drone_flight")));

    public static final RegistryObject<SoundEvent> TOLOKA_SURFACE_ENGINE =
            registerVariable("toloka_surface_engine");
    public static final RegistryObject<SoundEvent> TOLOKA_ENGINE =
            registerVariable("toloka_engine");
    public static final RegistryObject<SoundEvent> LAVA_TOLOKA_ENGINE =
            registerVariable("lava_toloka_engine");
    public static final RegistryObject<SoundEvent> DRONE_DAMAGE =
            registerVariable("drone_damage");
    public static final RegistryObject<SoundEvent> AK47_SHOOT =
            registerVariable("ak47_shoot");
    public static final RegistryObject<SoundEvent> AK47_HIT =
            registerVariable("ak47_hit");
    public static final RegistryObject<SoundEvent> BELLAREN_THROW =
            registerVariable("bellaren_throw");
    public static final RegistryObject<SoundEvent> BELLAREN_RETURN =
            registerVariable("bellaren_return");
    public static final RegistryObject<SoundEvent> BELLAREN_HIT =
            registerVariable("bellaren_hit");
    public static final RegistryObject<SoundEvent> BELLAREN_HIT_GROUND =
            registerVariable("bellaren_hit_ground");
    public static final RegistryObject<SoundEvent> MISSILE_ENGINE =
            registerVariable("missile_engine");
    public static final RegistryObject<SoundEvent> MISSILE_BURN =
            registerVariable("missile_burn");
    public static final RegistryObject<SoundEvent> ROCKET_ENGINE =
            registerVariable("rocket_engine");
    public static final RegistryObject<SoundEvent> BOMB_WHISTLE =
            registerVariable("bomb_whistle");
    public static final RegistryObject<SoundEvent> INVADER_HURT =
            registerVariable("invader_hurt");
    public static final RegistryObject<SoundEvent> INVADER_DEATH =
            registerVariable("invader_death");
    public static final RegistryObject<SoundEvent> INVADER_STEP =
            registerVariable("invader_step");
    public static final RegistryObject<SoundEvent> DESERTER_HURT =
            registerVariable("deserter_hurt");
    public static final RegistryObject<SoundEvent> DESERTER_DEATH =
            registerVariable("deserter_death");
    public static final RegistryObject<SoundEvent> DESERTER_STEP =
            registerVariable("deserter_step");
    public static final RegistryObject<SoundEvent> DESERTER_PROMOTE =
            registerVariable("deserter_promote");

    /**
     * A private constructor keeps the class a holder of static fields only.
     */
    private ModSounds() {
    }

    /**
     * The lambda captures path and runs only when the register fills the sound registry, so no
     * SoundEvent exists at class load. For example, "ak47_shoot" becomes the entry
     * deathwithwings:ak47_shoot, and its event id comes from DeathWithWingsMod.id("ak47_shoot").
     * Variable range means the audible distance follows the volume at play time.
     */
    private static RegistryObject<SoundEvent> registerVariable(String path) {
        return SOUND_EVENTS.register(path,
                () -> SoundEvent.createVariableRangeEvent(DeathWithWingsMod.id(path)));
    }
}
