// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageTypes.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Keys of the vanilla damage types (those the host's damage sources use). */
public interface DamageTypes {
    ResourceKey<DamageType> IN_FIRE = create("in_fire");
    ResourceKey<DamageType> ON_FIRE = create("on_fire");
    ResourceKey<DamageType> LAVA = create("lava");
    ResourceKey<DamageType> IN_WALL = create("in_wall");
    ResourceKey<DamageType> DROWN = create("drown");
    ResourceKey<DamageType> STARVE = create("starve");
    ResourceKey<DamageType> FALL = create("fall");
    ResourceKey<DamageType> FELL_OUT_OF_WORLD = create("out_of_world");
    ResourceKey<DamageType> GENERIC = create("generic");
    ResourceKey<DamageType> MAGIC = create("magic");
    ResourceKey<DamageType> GENERIC_KILL = create("generic_kill");
    ResourceKey<DamageType> MOB_ATTACK = create("mob_attack");
    ResourceKey<DamageType> PLAYER_ATTACK = create("player_attack");
    ResourceKey<DamageType> ARROW = create("arrow");
    ResourceKey<DamageType> THROWN = create("thrown");
    ResourceKey<DamageType> MOB_PROJECTILE = create("mob_projectile");
    ResourceKey<DamageType> EXPLOSION = create("explosion");
    ResourceKey<DamageType> PLAYER_EXPLOSION = create("player_explosion");

    private static ResourceKey<DamageType> create(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    /** Fills a damage type registry with the vanilla types above (message id as in the game's lang keys). */
    static void bootstrap(Registry<DamageType> registry) {
        // Each type gets only a message id and exhaustion; the game's bootstrap also gives some
        // types effects (burning, drowning), fall death-message variants, or always-on difficulty
        // scaling for explosions.
        register(registry, IN_FIRE, "inFire", 0.1F);
        register(registry, ON_FIRE, "onFire", 0.0F);
        register(registry, LAVA, "lava", 0.1F);
        register(registry, IN_WALL, "inWall", 0.0F);
        register(registry, DROWN, "drown", 0.0F);
        register(registry, STARVE, "starve", 0.0F);
        register(registry, FALL, "fall", 0.0F);
        register(registry, FELL_OUT_OF_WORLD, "outOfWorld", 0.0F);
        register(registry, GENERIC, "generic", 0.0F);
        register(registry, MAGIC, "magic", 0.0F);
        register(registry, GENERIC_KILL, "genericKill", 0.0F);
        register(registry, MOB_ATTACK, "mob", 0.1F);
        register(registry, PLAYER_ATTACK, "player", 0.1F);
        register(registry, ARROW, "arrow", 0.1F);
        register(registry, THROWN, "thrown", 0.1F);
        register(registry, MOB_PROJECTILE, "mob", 0.1F);
        register(registry, EXPLOSION, "explosion", 0.1F);
        register(registry, PLAYER_EXPLOSION, "explosion.player", 0.1F);
    }

    /** A new damage type registry holding the vanilla types. */
    static Registry<DamageType> registry() {
        Registry<DamageType> registry = new Registry<>(Registries.DAMAGE_TYPE);
        bootstrap(registry);
        return registry;
    }

    private static void register(Registry<DamageType> registry, ResourceKey<DamageType> key, String msgId, float exhaustion) {
        if (!registry.containsKey(key.location())) {
            registry.register(key.location(), new DamageType(msgId, exhaustion));
        }
    }
}
