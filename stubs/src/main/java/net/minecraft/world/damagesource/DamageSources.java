// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Factories for the damage sources a level hands out (level.damageSources()). */
public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registryAccess) {
        // A missing damage type registry is built and added here, and a partial one is filled; the
        // game's constructor requires the registry to exist.
        Registry<DamageType> registry = registryAccess.<DamageType>registry(Registries.DAMAGE_TYPE).orElse(null);
        if (registry == null) {
            registry = DamageTypes.registry();
            registryAccess.add(registry);
        } else if (!registry.containsKey(DamageTypes.GENERIC.location())) {
            DamageTypes.bootstrap(registry);
        }
        this.damageTypes = registry;
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(this.holder(key));
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) {
        return new DamageSource(this.holder(key), entity);
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(this.holder(key), direct, causing);
    }

    private Holder<DamageType> holder(ResourceKey<DamageType> key) {
        return this.damageTypes.getHolderOrThrow(key);
    }

    /**
     * A new object per call; the game builds each entity-free source once and returns that same
     * instance.
     */
    public DamageSource onFire() {
        return this.source(DamageTypes.ON_FIRE);
    }

    public DamageSource lava() {
        return this.source(DamageTypes.LAVA);
    }

    public DamageSource inWall() {
        return this.source(DamageTypes.IN_WALL);
    }

    public DamageSource starve() {
        return this.source(DamageTypes.STARVE);
    }

    public DamageSource fall() {
        return this.source(DamageTypes.FALL);
    }

    public DamageSource generic() {
        return this.source(DamageTypes.GENERIC);
    }

    public DamageSource magic() {
        return this.source(DamageTypes.MAGIC);
    }

    public DamageSource playerAttack(Player player) {
        return this.source(DamageTypes.PLAYER_ATTACK, player);
    }

    public DamageSource arrow(Entity arrow, @Nullable Entity owner) {
        return this.source(DamageTypes.ARROW, arrow, owner);
    }

    public DamageSource mobProjectile(Entity projectile, @Nullable LivingEntity owner) {
        return this.source(DamageTypes.MOB_PROJECTILE, projectile, owner);
    }

    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) {
        return this.source(causing != null && direct != null ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }
}
