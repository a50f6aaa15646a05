// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity.
package net.minecraft.world.entity.item;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A dropped stack: falls, slides, is picked up by a player walking into it after its delay, despawns after 5 min. */
public class ItemEntity extends Entity {
    /**
     * Unlike Minecraft's item entity, this stub never merges with nearby stacks, uses a fixed
     * ground friction instead of the block's, and scans for touching players from its own tick
     * rather than from each player's.
     */
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.defineId(ItemEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final int LIFETIME = 6000;
    private int age;
    private int pickupDelay;
    @Nullable
    private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
        this.setYRot(this.random.nextFloat() * 360.0F);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.random.nextDouble() * 0.2 - 0.1, 0.2, level.random.nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        this.setPos(x, y, z);
        this.setDeltaMovement(dx, dy, dz);
        this.setItem(stack);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY);
    }

    public ItemStack getItem() {
        return this.entityData.get(DATA_ITEM);
    }

    public void setItem(ItemStack stack) {
        this.entityData.set(DATA_ITEM, stack, true);
    }

    @Override
    protected Component getTypeName() {
        return this.getItem().getHoverName();
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    public void setDefaultPickUpDelay() {
        this.pickupDelay = 10;
    }

    public void setThrower(Entity thrower) {
        this.thrower = thrower.getUUID();
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    @Override
    public void tick() {
        if (this.getItem().isEmpty()) {
            this.discard();
            return;
        }
        super.tick();
        if (this.pickupDelay > 0 && this.pickupDelay != 32767) {
            this.pickupDelay--;
        }
        if (this.isInWater()) {
            Vec3 motion = this.getDeltaMovement();
            this.setDeltaMovement(motion.x * 0.99, motion.y + (motion.y < 0.06 ? 5.0E-4 : 0.0), motion.z * 0.99);
        } else {
            this.applyGravity();
        }
        this.move(MoverType.SELF, this.getDeltaMovement());
        float friction = this.onGround() ? 0.6F * 0.98F : 0.98F;
        Vec3 motion = this.getDeltaMovement().multiply(friction, 0.98, friction);
        if (this.onGround() && motion.y < 0.0) {
            motion = new Vec3(motion.x, motion.y * -0.5, motion.z);
        }
        this.setDeltaMovement(motion);
        if (!this.level().isClientSide) {
            if (this.pickupDelay == 0) {
                for (Player player : this.level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(1.0, 0.5, 1.0),
                        player -> player.isAlive() && !player.isSpectator())) {
                    this.playerTouch(player);
                    if (this.isRemoved()) {
                        break;
                    }
                }
            }
            // Age always counts up to 6000 here; Minecraft's age of -32768, which keeps an item
            // forever, has no effect.
            if (++this.age >= LIFETIME) {
                this.discard();
            }
        }
    }

    public void playerTouch(Player player) {
        if (this.level().isClientSide || this.pickupDelay != 0) {
            return;
        }
        ItemStack stack = this.getItem();
        int before = stack.getCount();
        // There is no stat, pickup animation or owner check as in Minecraft; what the inventory
        // took is gone and the rest stays in this entity.
        if (player.getInventory().add(stack)) {
            if (stack.isEmpty()) {
                this.discard();
            } else if (stack.getCount() != before) {
                this.setItem(stack);
            }
        }
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Age", this.age);
        tag.putInt("PickupDelay", this.pickupDelay);
        if (this.thrower != null) {
            tag.putUUID("Thrower", this.thrower);
        }
        if (!this.getItem().isEmpty()) {
            tag.put("Item", this.getItem().save(this.registryAccess()));
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.age = tag.getInt("Age");
        this.pickupDelay = tag.getInt("PickupDelay");
        if (tag.hasUUID("Thrower")) {
            this.thrower = tag.getUUID("Thrower");
        }
        if (tag.contains("Item")) {
            this.setItem(ItemStack.parseOptional(this.registryAccess(), tag.getCompound("Item")));
        }
        if (this.getItem().isEmpty()) {
            this.discard();
        }
    }
}
