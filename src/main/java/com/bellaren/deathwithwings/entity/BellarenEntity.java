/*
 * Runs a thrown item as an entity that flies under drag and gravity, damages the first entity it
 * can hit or lodges against a block, and then flies back to its thrower and hands the stack over.
 * All of this runs on the server. Each tick follows one of three states: flight, lying in the
 * ground, or returning. Only startReturn switches to returning, and it drops the stack instead
 * when the owner cannot be reached. The caller builds it with thrownBy and launches it with shoot.
 * The owner is found again by UUID after a reload, and the whole state is written to and read from
 * NBT.
 */
package com.bellaren.deathwithwings.entity;

import com.bellaren.deathwithwings.damage.ModDamageTypes;
import com.bellaren.deathwithwings.item.BellarenItem;
import com.bellaren.deathwithwings.sound.ModSounds;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class BellarenEntity extends Entity {
    private static final double GRAVITY = 0.05D;
    private static final double DRAG = 0.99D;
    /**
     * The counter is incremented before the compare, so the return starts on the sixth grounded
     * tick (6 > 5).
     */
    private static final int GROUND_TICKS_BEFORE_RETURN = 5;
    /**
     * For the same reason, the timeout fires on the 201st flight tick.
     */
    private static final int MAX_FLIGHT_TICKS = 200;
    /**
     * The return speed grows by 0.1 per tick from here and is capped at RETURN_MAX_SPEED: 0.5 on
     * the first returning tick, reaching 2.0 on the sixteenth.
     */
    private static final double RETURN_START_SPEED = 0.4D;
    private static final double RETURN_MAX_SPEED = 2.0D;
    /**
     * Measured from the owner's eye position, not from the owner's feet.
     */
    private static final double CATCH_DISTANCE = 1.5D;

    /**
     * Set to EMPTY by both giveBackTo and dropAndDiscard just before discard, so the stack is
     * handed out at most once.
     */
    private ItemStack stack = ItemStack.EMPTY;
    /**
     * ownerId is saved to NBT. cachedOwner is only a runtime shortcut and is cleared on load.
     */
    private UUID ownerId;
    private Entity cachedOwner;
    /**
     * When false, the entity vanishes at the end of its trip without returning or dropping the
     * stack.
     */
    private boolean giveBack = true;
    private boolean inGround;
    private boolean returning;
    private int flightTicks;
    private int groundTicks;
    /**
     * Not saved, so a reloaded returning entity starts again from RETURN_START_SPEED.
     */
    private double returnSpeed = RETURN_START_SPEED;

    public BellarenEntity(EntityType<? extends BellarenEntity> type, Level level) {
        super(type, level);
    }

    // A factory rather than a second constructor keeps BellarenEntity::new exact for EntityType.Builder.of
    public static BellarenEntity thrownBy(Level level, LivingEntity owner, ItemStack stack, boolean giveBack) {
        BellarenEntity bellaren = new BellarenEntity(ModEntities.BELLAREN.get(), level);
        // Copied so that later changes to the caller's stack do not change the one in flight.
        bellaren.stack = stack.copy();
        bellaren.ownerId = owner.getUUID();
        bellaren.cachedOwner = owner;
        bellaren.giveBack = giveBack;
        // Starts 0.1 below the owner's eyes, with the owner's yaw and pitch.
        bellaren.moveTo(owner.getX(), owner.getEyeY() - 0.1D, owner.getZ(), owner.getYRot(), owner.getXRot());
        return bellaren;
    }

    public void shoot(Vec3 direction, float speed) {
        // Normalising first makes speed the only factor in the length: direction (3,0,4) at speed
        // 2 gives (1.2,0,1.6).
        Vec3 motion = direction.normalize().scale(speed);
        this.setDeltaMovement(motion);
        this.faceAlong(motion);
        // The previous rotation is set to match, so the first rendered frame does not turn in from
        // the spawn rotation.
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Nothing to sync: the client draws a plain Bellaren at the tracked position and rotation
    }

    @Override
    public void tick() {
        super.tick();
        // Movement, hits and returning happen only on the server. The client draws the tracked
        // position.
        if (this.level().isClientSide) {
            return;
        }

        if (this.returning) {
            this.tickReturn();
        } else if (this.inGround) {
            // Waits here with no motion until the delay passes.
            if (++this.groundTicks > GROUND_TICKS_BEFORE_RETURN) {
                this.startReturn();
            }
        } else {
            this.tickFlight();
        }
    }

    private void tickFlight() {
        if (++this.flightTicks > MAX_FLIGHT_TICKS) {
            this.startReturn();
            return;
        }

        Vec3 motion = this.getDeltaMovement();
        Vec3 start = this.position();
        Vec3 end = start.add(motion);
        // Casts a ray across this tick's motion, against block colliders only. Fluids do not stop
        // it.
        BlockHitResult blockHit = this.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        // Ends the entity search at the block hit, so an entity behind a wall is not struck.
        Vec3 entityEnd = blockHit.getType() != HitResult.Type.MISS ? blockHit.getLocation() : end;
        // Candidates are gathered from the box swept along the motion and grown by one block on
        // every side.
        AABB sweep = this.getBoundingBox().expandTowards(motion).inflate(1.0D);
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(this.level(), this, start, entityEnd, sweep,
                this::canHit);

        // An entity hit takes precedence. Because the search was already clipped to the block,
        // such an entity is always in front of the block.
        if (entityHit != null) {
            this.hitEntity(entityHit.getEntity());
        } else if (blockHit.getType() != HitResult.Type.MISS) {
            this.hitGround(blockHit);
        } else {
            // The entity moves only when nothing was hit. Drag applies first, then gravity: motion
            // (1,0,0) becomes (0.99,-0.05,0).
            this.setPos(end.x, end.y, end.z);
            Vec3 next = motion.scale(DRAG).add(0.0D, -GRAVITY, 0.0D);
            this.setDeltaMovement(next);
            this.faceAlong(next);
        }
    }

    /**
     * Excludes the thrower, so the throw cannot hit its own owner.
     */
    private boolean canHit(Entity entity) {
        return entity != this
                && entity != this.getOwner()
                && entity.isAlive()
                && entity.isPickable()
                && !entity.isSpectator();
    }

    private void hitEntity(Entity target) {
        Entity owner = this.getOwner();
        // Snaps to the target's mid-height before damaging it, so the hit sound plays at the
        // target.
        this.setPos(target.getX(), target.getY(0.5D), target.getZ());
        target.hurt(ModDamageTypes.bellaren(this.level(), this, owner), BellarenItem.THROWN_DAMAGE);
        this.playBellarenSound(ModSounds.BELLAREN_HIT.get(), 1.0F);
        // It bounces off the target, then flies home
        this.setDeltaMovement(this.getDeltaMovement().multiply(-0.01D, -0.1D, -0.01D));
        this.startReturn();
    }

    private void hitGround(BlockHitResult hit) {
        Vec3 motion = this.getDeltaMovement();
        // Backs off 0.05 against the motion so the entity rests just outside the block. The length
        // check avoids normalising a zero vector.
        Vec3 backOff = motion.lengthSqr() > 0.00001D ? motion.normalize().scale(0.05D) : Vec3.ZERO;
        Vec3 rest = hit.getLocation().subtract(backOff);
        this.setPos(rest.x, rest.y, rest.z);
        this.setDeltaMovement(Vec3.ZERO);
        this.inGround = true;
        // Reset so that every landing waits the full delay.
        this.groundTicks = 0;
        this.playBellarenSound(ModSounds.BELLAREN_HIT_GROUND.get(), 1.0F);
    }

    private void startReturn() {
        // Makes repeated calls harmless once the return has begun.
        if (this.returning) {
            return;
        }
        Entity owner = this.getOwner();
        if (!this.canReturnTo(owner)) {
            // An unreachable owner means the stack drops where the entity is.
            this.dropAndDiscard();
            return;
        }
        this.returning = true;
        this.inGround = false;
        // No physics and no gravity, so the way home passes straight through blocks.
        this.noPhysics = true;
        this.setNoGravity(true);
        this.returnSpeed = RETURN_START_SPEED;
        this.playBellarenSound(ModSounds.BELLAREN_RETURN.get(), 10.0F);
    }

    private void tickReturn() {
        Entity owner = this.getOwner();
        // Checked again every tick, because the owner may die, change level or become a spectator
        // during the return.
        if (!this.canReturnTo(owner)) {
            this.dropAndDiscard();
            return;
        }

        Vec3 toOwner = owner.getEyePosition().subtract(this.position());
        double distance = toOwner.length();
        if (distance < CATCH_DISTANCE) {
            this.giveBackTo(owner);
            return;
        }

        // Speeds up before stepping. Taking the minimum with the distance keeps the last step from
        // overshooting: at distance 1.8 and speed 2.0, the step lands exactly on the eye point,
        // and the next tick catches it.
        this.returnSpeed = Math.min(this.returnSpeed + 0.1D, RETURN_MAX_SPEED);
        Vec3 step = toOwner.scale(Math.min(this.returnSpeed, distance) / distance);
        this.setDeltaMovement(step);
        // Sets the position directly, because noPhysics means nothing else moves it.
        this.setPos(this.getX() + step.x, this.getY() + step.y, this.getZ() + step.z);
        this.faceAlong(step);
    }

    private boolean canReturnTo(Entity owner) {
        // Comparing levels rejects an owner who is in another dimension.
        return owner != null && owner.isAlive() && owner.level() == this.level() && !owner.isSpectator();
    }

    private void giveBackTo(Entity owner) {
        if (this.giveBack && !this.stack.isEmpty()) {
            if (owner instanceof Player player) {
                ItemStack returned = this.stack.copy();
                // Inventory.add shrinks the stack it is given by whatever fits, so anything still
                // left over is dropped at the player.
                player.getInventory().add(returned);
                if (!returned.isEmpty()) {
                    player.drop(returned, false);
                }
                // Sends the inventory change to the player's client straight away.
                player.containerMenu.broadcastChanges();
            } else {
                // An owner that is not a player gets the stack dropped at its own position.
                owner.spawnAtLocation(this.stack.copy());
            }
        }
        this.stack = ItemStack.EMPTY;
        this.discard();
    }

    private void dropAndDiscard() {
        if (this.giveBack && !this.stack.isEmpty()) {
            this.spawnAtLocation(this.stack.copy());
        }
        this.stack = ItemStack.EMPTY;
        this.discard();
    }

    /**
     * Uses the cached owner while it has not been removed. Otherwise it looks the owner up again
     * by UUID on the server. It returns null on the client or when the owner is not loaded, and
     * then tries the lookup again on the next call.
     */
    private Entity getOwner() {
        if (this.cachedOwner != null && !this.cachedOwner.isRemoved()) {
            return this.cachedOwner;
        }
        if (this.ownerId != null && this.level() instanceof ServerLevel serverLevel) {
            this.cachedOwner = serverLevel.getEntity(this.ownerId);
            return this.cachedOwner;
        }
        return null;
    }

    private void faceAlong(Vec3 motion) {
        double horizontal = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        // With no motion, the entity keeps its last facing instead of snapping to atan2(0,0).
        if (horizontal < 0.00001D && Math.abs(motion.y) < 0.00001D) {
            return;
        }
        // Yaw is atan2(x, z) in degrees, so motion (1,0,0) gives 90.
        this.setYRot((float) (Mth.atan2(motion.x, motion.z) * (180.0D / Math.PI)));
        // Pitch is measured from the horizontal length: motion (1,1,0) gives 45.
        this.setXRot((float) (Mth.atan2(motion.y, horizontal) * (180.0D / Math.PI)));
    }

    private void playBellarenSound(SoundEvent sound, float volume) {
        // With a null player, every nearby player hears the sound, the thrower included.
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(), sound, SoundSource.PLAYERS, volume, 1.0F);
    }

    @Override
    public boolean isPickable() {
        // Makes the entity ignored by anything that filters on isPickable, such as the canHit
        // check above.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // With no saved owner, the first return attempt drops the stack.
        this.ownerId = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        this.cachedOwner = null;
        // A missing "Item" tag parses to an empty stack, matching addAdditionalSaveData, which
        // skips writing empty stacks.
        this.stack = ItemStack.parseOptional(this.registryAccess(), tag.getCompound("Item"));
        // Older data without the key keeps the default of true.
        this.giveBack = !tag.contains("GiveBack") || tag.getBoolean("GiveBack");
        this.inGround = tag.getBoolean("InGround");
        this.returning = tag.getBoolean("Returning");
        this.flightTicks = tag.getInt("FlightTicks");
        this.groundTicks = tag.getInt("GroundTicks");
        // noPhysics is not saved, so it is rebuilt from the returning flag, together with gravity.
        this.noPhysics = this.returning;
        this.setNoGravity(this.returning);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.ownerId != null) {
            tag.putUUID("Owner", this.ownerId);
        }
        if (!this.stack.isEmpty()) {
            tag.put("Item", this.stack.save(this.registryAccess()));
        }
        tag.putBoolean("GiveBack", this.giveBack);
        tag.putBoolean("InGround", this.inGround);
        tag.putBoolean("Returning", this.returning);
        tag.putInt("FlightTicks", this.flightTicks);
        tag.putInt("GroundTicks", this.groundTicks);
    }
}
