// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** What hurt an entity: its type, the entity that dealt it directly and the one responsible. */
public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable
    private final Entity causingEntity;
    @Nullable
    private final Entity directEntity;
    @Nullable
    private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity, @Nullable Vec3 position) {
        this.type = type;
        this.causingEntity = causingEntity;
        this.directEntity = directEntity;
        this.damageSourcePosition = position;
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null, null);
    }

    @Nullable
    public Entity getDirectEntity() {
        return this.directEntity;
    }

    @Nullable
    public Entity getEntity() {
        return this.causingEntity;
    }

    public DamageType type() {
        return this.type.value();
    }

    public String getMsgId() {
        return this.type().msgId();
    }

    public boolean is(ResourceKey<DamageType> key) {
        return this.type.is(key);
    }

    public boolean isCreativePlayer() {
        return this.causingEntity instanceof Player player && player.getAbilities().instabuild;
    }

    public Component getLocalizedDeathMessage(LivingEntity killed) {
        String base = "death.attack." + this.getMsgId();
        if (this.causingEntity == null && this.directEntity == null) {
            LivingEntity credit = killed.getKillCredit();
            return credit != null ? Component.translatable(base + ".player", killed.getDisplayName(), credit.getDisplayName())
                    : Component.translatable(base, killed.getDisplayName());
        }
        // No ".item" variant here; the game uses that key and names the item when the causing
        // living entity holds a custom-named item in its main hand.
        Component attacker = this.causingEntity == null ? this.directEntity.getDisplayName() : this.causingEntity.getDisplayName();
        return Component.translatable(base, killed.getDisplayName(), attacker);
    }

    // ---- groups the host's damage rules use (the game keeps these as damage type tags) ----

    public boolean isFire() {
        // Only these three types count as fire; the game's fire tag holds more, such as hot floor
        // and fireballs.
        return this.is(DamageTypes.IN_FIRE) || this.is(DamageTypes.ON_FIRE) || this.is(DamageTypes.LAVA);
    }

    public boolean isExplosion() {
        return this.is(DamageTypes.EXPLOSION) || this.is(DamageTypes.PLAYER_EXPLOSION);
    }

    public boolean bypassesArmor() {
        return this.is(DamageTypes.ON_FIRE) || this.is(DamageTypes.IN_WALL) || this.is(DamageTypes.DROWN) || this.is(DamageTypes.STARVE)
                || this.is(DamageTypes.FALL) || this.is(DamageTypes.MAGIC) || this.bypassesInvulnerability();
    }

    public boolean bypassesEffects() {
        return this.is(DamageTypes.STARVE) || this.bypassesInvulnerability();
    }

    public boolean bypassesInvulnerability() {
        return this.is(DamageTypes.FELL_OUT_OF_WORLD) || this.is(DamageTypes.GENERIC_KILL);
    }

    @Override
    public String toString() {
        return "DamageSource (" + this.getMsgId() + ")";
    }
}
