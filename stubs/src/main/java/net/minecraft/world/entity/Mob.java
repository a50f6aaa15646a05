// Stand-in for Minecraft's net.minecraft.world.entity.Mob.
package net.minecraft.world.entity;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

/**
 * Imitates Minecraft's Mob on top of the stubbed LivingEntity: synced flag bits, a target setter
 * that posts a Forge event, the server AI tick order, hand and armor slots with drop chances,
 * despawn checks, and saving and loading these fields.
 */
public abstract class Mob extends LivingEntity {
    private static final EntityDataAccessor<Byte> DATA_MOB_FLAGS_ID = SynchedEntityData.defineId(Mob.class, EntityDataSerializers.BYTE);
    private static final int MOB_FLAG_NO_AI = 1;
    private static final int MOB_FLAG_LEFTHANDED = 2;
    private static final int MOB_FLAG_AGGRESSIVE = 4;

    public final GoalSelector goalSelector;
    public final GoalSelector targetSelector;
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    private final Sensing sensing;
    protected int xpReward;
    private final ItemStack[] handItems = {ItemStack.EMPTY, ItemStack.EMPTY};
    private final ItemStack[] armorItems = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    protected final float[] handDropChances = new float[2];
    protected final float[] armorDropChances = new float[4];
    private final Map<PathType, Float> pathfindingMalus = new EnumMap<>(PathType.class);
    private boolean canPickUpLoot;
    private boolean persistenceRequired;
    @Nullable
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.goalSelector = new GoalSelector();
        this.targetSelector = new GoalSelector();
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.navigation = this.createNavigation(level);
        this.sensing = new Sensing(this);
        Arrays.fill(this.handDropChances, 0.085F);
        Arrays.fill(this.armorDropChances, 0.085F);
        if (level != null && !level.isClientSide) {
            this.registerGoals();
        }
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_MOB_FLAGS_ID, (byte) 0);
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    public PathNavigation getNavigation() {
        return this.navigation;
    }

    public LookControl getLookControl() {
        return this.lookControl;
    }

    public MoveControl getMoveControl() {
        return this.moveControl;
    }

    public JumpControl getJumpControl() {
        return this.jumpControl;
    }

    public Sensing getSensing() {
        return this.sensing;
    }

    public void setPathfindingMalus(PathType type, float malus) {
        this.pathfindingMalus.put(type, malus);
    }

    public int getMaxHeadXRot() {
        return 40;
    }

    public int getMaxHeadYRot() {
        return 75;
    }

    public int getHeadRotSpeed() {
        return 10;
    }

    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        this.zza = speed;
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    public int getNoActionTime() {
        return this.noActionTime;
    }

    // ---- flags ----

    private void setMobFlag(int flag, boolean set) {
        byte flags = this.entityData.get(DATA_MOB_FLAGS_ID);
        this.entityData.set(DATA_MOB_FLAGS_ID, (byte) (set ? flags | flag : flags & ~flag));
    }

    public boolean isNoAi() {
        return (this.entityData.get(DATA_MOB_FLAGS_ID) & MOB_FLAG_NO_AI) != 0;
    }

    public void setNoAi(boolean noAi) {
        this.setMobFlag(MOB_FLAG_NO_AI, noAi);
    }

    public boolean isLeftHanded() {
        return (this.entityData.get(DATA_MOB_FLAGS_ID) & MOB_FLAG_LEFTHANDED) != 0;
    }

    public void setLeftHanded(boolean leftHanded) {
        this.setMobFlag(MOB_FLAG_LEFTHANDED, leftHanded);
    }

    public boolean isAggressive() {
        return (this.entityData.get(DATA_MOB_FLAGS_ID) & MOB_FLAG_AGGRESSIVE) != 0;
    }

    public void setAggressive(boolean aggressive) {
        this.setMobFlag(MOB_FLAG_AGGRESSIVE, aggressive);
    }

    @Override
    public HumanoidArm getMainArm() {
        return this.isLeftHanded() ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
    }

    // ---- target ----

    @Nullable
    public LivingEntity getTarget() {
        return this.target;
    }

    /** Posts Forge's LivingChangeTargetEvent: a listener may swap the new target or cancel the change. */
    public void setTarget(@Nullable LivingEntity target) {
        if (target == this.target) {
            return;
        }
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        this.target = event.getNewTarget();
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        return target != this && super.canAttack(target);
    }

    // ---- AI ----

    @Override
    public void aiStep() {
        // Only calls super, so unlike Minecraft a mob that can pick up loot never collects items
        // here.
        super.aiStep();
    }

    @Override
    protected final void serverAiStep() {
        this.noActionTime++;
        if (this.isNoAi()) {
            return;
        }
        this.sensing.tick();
        int phase = this.tickCount + this.getId();
        if (phase % 2 != 0 && this.tickCount > 1) {
            this.targetSelector.tickRunningGoals(false);
            this.goalSelector.tickRunningGoals(false);
        } else {
            this.targetSelector.tick();
            this.goalSelector.tick();
        }
        this.navigation.tick();
        this.customServerAiStep();
        this.moveControl.tick();
        this.lookControl.tick();
        this.jumpControl.tick();
    }

    protected void customServerAiStep() {
    }

    @Override
    public void tick() {
        // In Minecraft the server level calls checkDespawn before ticking an entity; this stub
        // calls it from tick itself.
        if (!this.level().isClientSide) {
            this.checkDespawn();
            if (this.isRemoved()) {
                return;
            }
        }
        super.tick();
        if (!this.level().isClientSide && this.tickCount % 5 == 0) {
            this.updateControlFlags();
        }
    }

    protected void updateControlFlags() {
        boolean notControlled = !(this.getControllingPassenger() instanceof Mob);
        // Minecraft clears JUMP when the vehicle is a boat; this stub clears it when the vehicle
        // is a Mob.
        boolean notRiding = !(this.getVehicle() instanceof Mob);
        this.goalSelector.setControlFlag(net.minecraft.world.entity.ai.goal.Goal.Flag.MOVE, notControlled);
        this.goalSelector.setControlFlag(net.minecraft.world.entity.ai.goal.Goal.Flag.JUMP, notControlled && notRiding);
        this.goalSelector.setControlFlag(net.minecraft.world.entity.ai.goal.Goal.Flag.LOOK, notControlled);
    }

    // ---- interaction ----

    @Override
    public final InteractionResult interact(Player player, InteractionHand hand) {
        if (!this.isAlive()) {
            return InteractionResult.PASS;
        }
        InteractionResult result = this.mobInteract(player, hand);
        if (result.consumesAction()) {
            return result;
        }
        return super.interact(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // ---- equipment ----

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        // The BODY armor slot falls to default, so it reads as empty and setItemSlot drops the
        // stack, unlike Minecraft, which keeps a body armor item.
        return switch (slot.getType()) {
            case HAND -> this.handItems[slot.getIndex()];
            case HUMANOID_ARMOR -> this.armorItems[slot.getIndex()];
            default -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot.getType()) {
            case HAND -> this.handItems[slot.getIndex()] = stack;
            case HUMANOID_ARMOR -> this.armorItems[slot.getIndex()] = stack;
            default -> {
            }
        }
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        switch (slot.getType()) {
            case HAND -> this.handDropChances[slot.getIndex()] = chance;
            case HUMANOID_ARMOR -> this.armorDropChances[slot.getIndex()] = chance;
            default -> {
            }
        }
    }

    protected float getEquipmentDropChance(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> this.handDropChances[slot.getIndex()];
            case HUMANOID_ARMOR -> this.armorDropChances[slot.getIndex()];
            default -> 0.0F;
        };
    }

    public void setCanPickUpLoot(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    public boolean canHoldItem(ItemStack stack) {
        return true;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = this.getItemBySlot(slot);
            float chance = this.getEquipmentDropChance(slot);
            // Unlike Minecraft, this stub never damages a dropped item at random and empties the
            // slot even when the chance is 1 or below.
            if (!stack.isEmpty() && (chance > 1.0F || recentlyHit && this.random.nextFloat() < chance)) {
                this.spawnAtLocation(stack);
                this.setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
    }

    // ---- spawning and persistence ----

    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
            @Nullable SpawnGroupData spawnGroupData) {
        // Minecraft's base finalizeSpawn does not fill equipment and adds a random follow-range
        // bonus; this stub does the first and not the second.
        this.populateDefaultEquipmentSlots(this.random, difficulty);
        this.setLeftHanded(this.random.nextFloat() < 0.05F);
        return spawnGroupData;
    }

    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnType) {
        return true;
    }

    /** No fluid in the mob's box and nothing solid in the way. */
    public boolean checkSpawnObstruction(LevelReader level) {
        AABB box = this.getBoundingBox();
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            if (!level.getFluidState(pos).isEmpty()) {
                return false;
            }
        }
        // A LevelReader that is not a Level passes on the fluid test alone; Minecraft checks
        // obstruction on any LevelReader.
        return !(level instanceof Level world) || world.noCollision(this);
    }

    public boolean isPersistenceRequired() {
        return this.persistenceRequired;
    }

    public boolean requiresCustomPersistence() {
        return this.isPassenger();
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    /** Despawns a mob in peaceful (monsters) or far from every player, as the level does before each tick. */
    public void checkDespawn() {
        if (this.level().getDifficulty() == Difficulty.PEACEFUL && this.getType().getCategory() == MobCategory.MONSTER) {
            this.discard();
            return;
        }
        if (this.isPersistenceRequired() || this.requiresCustomPersistence()) {
            this.noActionTime = 0;
            return;
        }
        // Omits Minecraft's random despawn of long-idle mobs and its noActionTime reset when a
        // player is near.
        double nearest = Double.MAX_VALUE;
        for (Player player : this.level().players()) {
            if (!player.isSpectator()) {
                nearest = Math.min(nearest, player.distanceToSqr(this));
            }
        }
        if (nearest == Double.MAX_VALUE) {
            return;
        }
        int despawn = this.getType().getCategory().getDespawnDistance();
        if (nearest > despawn * despawn && this.removeWhenFarAway(nearest)) {
            this.discard();
        }
    }

    // ---- saving ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("CanPickUpLoot", this.canPickUpLoot);
        tag.putBoolean("PersistenceRequired", this.persistenceRequired);
        tag.putBoolean("LeftHanded", this.isLeftHanded());
        tag.putBoolean("NoAI", this.isNoAi());
        ListTag hands = new ListTag();
        for (ItemStack stack : this.handItems) {
            hands.add(stack.isEmpty() ? new CompoundTag() : stack.save(this.level().registryAccess()));
        }
        tag.put("HandItems", hands);
        ListTag armor = new ListTag();
        for (ItemStack stack : this.armorItems) {
            armor.add(stack.isEmpty() ? new CompoundTag() : stack.save(this.level().registryAccess()));
        }
        tag.put("ArmorItems", armor);
        ListTag handChances = new ListTag();
        for (float chance : this.handDropChances) {
            handChances.add(net.minecraft.nbt.FloatTag.valueOf(chance));
        }
        tag.put("HandDropChances", handChances);
        ListTag armorChances = new ListTag();
        for (float chance : this.armorDropChances) {
            armorChances.add(net.minecraft.nbt.FloatTag.valueOf(chance));
        }
        tag.put("ArmorDropChances", armorChances);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.canPickUpLoot = tag.getBoolean("CanPickUpLoot");
        this.persistenceRequired = tag.getBoolean("PersistenceRequired");
        this.setLeftHanded(tag.getBoolean("LeftHanded"));
        this.setNoAi(tag.getBoolean("NoAI"));
        if (tag.contains("HandItems", Tag.TAG_LIST)) {
            ListTag hands = tag.getList("HandItems", Tag.TAG_COMPOUND);
            for (int i = 0; i < this.handItems.length && i < hands.size(); i++) {
                this.handItems[i] = ItemStack.parseOptional(this.level().registryAccess(), hands.getCompound(i));
            }
        }
        if (tag.contains("ArmorItems", Tag.TAG_LIST)) {
            ListTag armor = tag.getList("ArmorItems", Tag.TAG_COMPOUND);
            for (int i = 0; i < this.armorItems.length && i < armor.size(); i++) {
                this.armorItems[i] = ItemStack.parseOptional(this.level().registryAccess(), armor.getCompound(i));
            }
        }
        if (tag.contains("HandDropChances", Tag.TAG_LIST)) {
            ListTag chances = tag.getList("HandDropChances", Tag.TAG_FLOAT);
            for (int i = 0; i < this.handDropChances.length && i < chances.size(); i++) {
                this.handDropChances[i] = chances.getFloat(i);
            }
        }
        if (tag.contains("ArmorDropChances", Tag.TAG_LIST)) {
            ListTag chances = tag.getList("ArmorDropChances", Tag.TAG_FLOAT);
            for (int i = 0; i < this.armorDropChances.length && i < chances.size(); i++) {
                this.armorDropChances[i] = chances.getFloat(i);
            }
        }
    }
}
