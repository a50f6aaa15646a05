/*
 * Defines a short-lived bullet projectile that cannot be picked up, deals fixed damage scaled for
 * a DeserterEntity owner, and discards itself on any hit. Each tick it ages, is removed on the
 * server after 80 ticks, and emits a crit particle every second tick. Entity hits damage anything
 * but the owner, report kills to a deserter owner and play the hit sound, while block hits only
 * play the sound. Age is saved to NBT so a reloaded bullet keeps its remaining lifetime.
 */
package com.bellaren.deathwithwings.entity;

import com.bellaren.deathwithwings.sound.ModSounds;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public class AkBulletEntity extends AbstractArrow {

    private int lifeTicks;

    public AkBulletEntity(EntityType<? extends AkBulletEntity> type, Level level) {
        super(type, level);
        this.pickup = Pickup.DISALLOWED;
    }

    public AkBulletEntity(Level level, LivingEntity owner, double x, double y, double z) {
        super(ModEntities.AK_BULLET.get(), owner, level, ItemStack.EMPTY, null);
        this.pickup = Pickup.DISALLOWED;
        setPos(x, y, z);
    }

    @Override
    public void tick() {
        super.tick();
        lifeTicks++;
        // Only the server discards; because the counter rises after super.tick(), the bullet is
        // removed on its 81st tick.
        if (!level().isClientSide && lifeTicks > 80) {
            discard();
            return;
        }
        // Even ticks only, so particles appear on every other tick.
        if (level() instanceof ServerLevel serverLevel && lifeTicks % 2 == 0) {
            serverLevel.sendParticles(ParticleTypes.CRIT, getX(), getY(), getZ(),
                    1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        Entity owner = getOwner();
        // With no owner the bullet itself counts as attacker, but only a living attacker is passed
        // to the damage source.
        Entity attacker = owner != null ? owner : this;
        // Hitting the owner does no damage, yet the bullet is still discarded below.
        if (target != owner) {
            float damage = 5.0F;
            if (owner instanceof DeserterEntity deserter) {
                // Base damage is 5.0; a deserter owner scales it, e.g. a 1.5 multiplier gives 7.5.
                damage *= deserter.getAkDamageMultiplier();
            }
            // Alive state is captured before damage so a kill is credited only when this hit
            // caused the death.
            boolean wasAlive = target instanceof LivingEntity livingTarget && livingTarget.isAlive();
            boolean hurt = target.hurt(level().damageSources().mobProjectile(this,
                    attacker instanceof LivingEntity living ? living : null), damage);
            if (hurt && wasAlive && target instanceof LivingEntity livingTarget
                    && !livingTarget.isAlive() && owner instanceof DeserterEntity deserter) {
                deserter.recordHostileKill(livingTarget);
            }
            sendHitSound();
        }
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        sendHitSound();
        discard();
    }

    @Override
    protected SoundEvent getDefaultHitGroundSoundEvent() {
        return ModSounds.AK47_HIT.get();
    }

    private void sendHitSound() {
        level().playSound(null, getX(), getY(), getZ(), ModSounds.AK47_HIT.get(), SoundSource.PLAYERS,
                0.85F, 1.2F + getRandom().nextFloat() * 0.18F);
    }

    @Override
    protected void tickDespawn() {
        // Discards at once instead of using the arrow's normal despawn handling.
        discard();
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldRender(double x, double y, double z) {
        return true;
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing tag reads as 0, giving a full 80-tick lifetime.
        lifeTicks = tag.getInt("LifeTicks");
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("LifeTicks", lifeTicks);
    }
}
