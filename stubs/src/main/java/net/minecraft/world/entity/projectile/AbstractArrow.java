// Stand-in for Minecraft's net.minecraft.world.entity.projectile.AbstractArrow.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Flies with gravity and drag; hits the first block or entity on its path; sticks in blocks and despawns. */
public abstract class AbstractArrow extends Projectile {
    private static final EntityDataAccessor<Byte> ID_FLAGS = SynchedEntityData.defineId(AbstractArrow.class, EntityDataSerializers.BYTE);
    public Pickup pickup = Pickup.DISALLOWED;
    protected boolean inGround;
    protected int inGroundTime;
    private int life;
    private double baseDamage = 2.0;
    private ItemStack pickupItemStack;
    @Nullable
    private ItemStack firedFromWeapon;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
        this.pickupItemStack = this.getDefaultPickupItem();
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level, ItemStack pickupStack,
            @Nullable ItemStack weapon) {
        this(type, level);
        this.pickupItemStack = pickupStack.copy();
        this.firedFromWeapon = weapon == null ? null : weapon.copy();
        this.setPos(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickupStack,
            @Nullable ItemStack weapon) {
        this(type, owner.getX(), owner.getEyeY() - 0.1F, owner.getZ(), level, pickupStack, weapon);
        // Pickup stays DISALLOWED here. Minecraft's arrow switches to ALLOWED when the owner is a
        // player, so a player's arrows can be picked up.
        this.setOwner(owner);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(ID_FLAGS, (byte) 0);
    }

    protected abstract ItemStack getDefaultPickupItem();

    protected SoundEvent getDefaultHitGroundSoundEvent() {
        // There is no sound here, so onHitBlock plays nothing. Minecraft's arrow returns its
        // arrow-hit sound.
        return null;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    @Override
    public void tick() {
        super.tick();
        // A stuck arrow stays stuck here even if its block is removed. Minecraft's arrow starts
        // falling again once the block it sits in no longer holds it.
        if (this.inGround) {
            this.inGroundTime++;
            if (!this.level().isClientSide) {
                this.tickDespawn();
            }
            return;
        }
        this.inGroundTime = 0;
        Vec3 start = this.position();
        Vec3 motion = this.getDeltaMovement();
        Vec3 end = start.add(motion);
        HitResult hit = this.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) {
            end = hit.getLocation();
        }
        while (!this.isRemoved()) {
            EntityHitResult entityHit = this.findHitEntity(start, end);
            if (entityHit != null) {
                hit = entityHit;
            }
            if (hit.getType() != HitResult.Type.MISS && !this.level().isClientSide) {
                this.onHit(hit);
                this.hasImpulse = true;
            }
            break;
        }
        if (this.isRemoved() || this.inGround) {
            return;
        }
        motion = this.getDeltaMovement();
        this.setPos(this.getX() + motion.x, this.getY() + motion.y, this.getZ() + motion.z);
        this.updateRotation();
        float drag = this.isInWater() ? 0.6F : 0.99F;
        Vec3 slowed = motion.scale(drag);
        this.setDeltaMovement(slowed.x, slowed.y - this.getGravity(), slowed.z);
    }

    @Nullable
    protected EntityHitResult findHitEntity(Vec3 start, Vec3 end) {
        return ProjectileUtil.getEntityHitResult(this.level(), this, start, end,
                this.getBoundingBox().expandTowards(this.getDeltaMovement()).inflate(1.0), this::canHitEntity);
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        return super.canHitEntity(target) && target != this.getOwner();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        Entity owner = this.getOwner();
        // Damage is only speed times baseDamage, rounded up: speed 3.0 × 2.0 gives 6. Minecraft's
        // arrow also adds a random bonus for critical arrows and applies piercing, fire and
        // knockback.
        float damage = (float) Math.ceil(this.getDeltaMovement().length() * this.baseDamage);
        if (target.hurt(this.damageSources().arrow(this, owner), damage)) {
            this.discard();
        } else {
            this.setDeltaMovement(this.getDeltaMovement().scale(-0.1));
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        Vec3 offset = result.getLocation().subtract(this.getX(), this.getY(), this.getZ());
        this.setDeltaMovement(offset);
        Vec3 back = offset.normalize().scale(0.05);
        this.setPosRaw(this.getX() + offset.x - back.x, this.getY() + offset.y - back.y, this.getZ() + offset.z - back.z);
        this.setBoundingBox(this.makeBoundingBox());
        SoundEvent sound = this.getDefaultHitGroundSoundEvent();
        if (sound != null) {
            this.playSound(sound, 1.0F, 1.2F / (this.random.nextFloat() * 0.2F + 0.9F));
        }
        this.inGround = true;
    }

    protected void tickDespawn() {
        this.life++;
        if (this.life >= 1200) {
            this.discard();
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("life", this.life);
        tag.putBoolean("inGround", this.inGround);
        tag.putByte("pickup", (byte) this.pickup.ordinal());
        tag.putDouble("damage", this.baseDamage);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.life = tag.getInt("life");
        this.inGround = tag.getBoolean("inGround");
        this.pickup = Pickup.values()[Math.min(tag.getByte("pickup"), Pickup.values().length - 1)];
        if (tag.contains("damage")) {
            this.baseDamage = tag.getDouble("damage");
        }
    }

    public enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY
    }
}
