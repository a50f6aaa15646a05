// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;

/**
 * Holds the health, effects, equipment changes, damage, death and movement of a living entity,
 * much simplified from the game's class. Only regeneration and poison act each tick, and only five
 * effects change anything. Damage skips enchantment protection, falls ignore the fall attributes,
 * and death drops no loot table items and no experience.
 */
public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    protected static final EntityDataAccessor<Byte> DATA_LIVING_ENTITY_FLAGS = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.BYTE);
    private static final ResourceLocation SPEED_EFFECT_ID = ResourceLocation.withDefaultNamespace("effect.speed");
    private static final ResourceLocation SLOWNESS_EFFECT_ID = ResourceLocation.withDefaultNamespace("effect.slowness");
    private static final ResourceLocation HEALTH_BOOST_EFFECT_ID = ResourceLocation.withDefaultNamespace("effect.health_boost");
    private static final ResourceLocation SPRINTING_MODIFIER_ID = ResourceLocation.withDefaultNamespace("sprinting");

    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    public boolean swinging;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public int swingTime;
    public float attackAnim;
    public float oAttackAnim;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    protected boolean dead;
    protected int noJumpDelay;
    protected float lastHurt;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    @Nullable
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    private float absorptionAmount;
    private float speed;
    protected int noActionTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.setHealth(this.getMaxHealth());
        this.blocksBuilding = true;
        this.yHeadRot = this.getYRot();
        this.yBodyRot = this.getYRot();
    }

    /**
     * The game's list is longer, with attributes such as jump strength, scale, safe fall distance
     * and max absorption. None of those is added here.
     */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.GRAVITY);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
        builder.define(DATA_LIVING_ENTITY_FLAGS, (byte) 0);
    }

    // ---- attributes ----

    public AttributeMap getAttributes() {
        return this.attributes;
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return this.attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return this.attributes.getValue(attribute);
    }

    public int getArmorValue() {
        return Mth.floor(this.getAttributeValue(Attributes.ARMOR));
    }

    public float getSpeed() {
        return this.speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public float maxUpStep() {
        return (float) this.getAttributeValue(Attributes.STEP_HEIGHT);
    }

    // ---- health ----

    public float getHealth() {
        return this.entityData.get(DATA_HEALTH_ID);
    }

    public void setHealth(float health) {
        this.entityData.set(DATA_HEALTH_ID, Mth.clamp(health, 0.0F, this.getMaxHealth()));
    }

    public final float getMaxHealth() {
        return (float) this.getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        float health = this.getHealth();
        if (health > 0.0F) {
            this.setHealth(health + amount);
        }
    }

    public boolean isDeadOrDying() {
        return this.getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !this.isRemoved() && this.getHealth() > 0.0F;
    }

    public float getAbsorptionAmount() {
        return this.absorptionAmount;
    }

    /**
     * The value is only kept from going below zero. The game also caps it at the max absorption
     * attribute.
     */
    public void setAbsorptionAmount(float amount) {
        this.absorptionAmount = Math.max(0.0F, amount);
    }

    // ---- rotation ----

    @Override
    public float getYHeadRot() {
        return this.yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    // ---- dimensions ----

    @Override
    public final EntityDimensions getDimensions(Pose pose) {
        return this.getDefaultDimensions(pose).scale(this.getScale());
    }

    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return this.getType().getDimensions();
    }

    /**
     * The scale is fixed at 1, so getDimensions never scales. The game reads the scale attribute
     * instead.
     */
    public float getScale() {
        return 1.0F;
    }

    public boolean isBaby() {
        return false;
    }

    // ---- equipment ----

    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);

    public abstract HumanoidArm getMainArm();

    public ItemStack getMainHandItem() {
        return this.getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return this.getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return this.getItemBySlot(getSlotForHand(hand));
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        this.setItemSlot(getSlotForHand(hand), stack);
    }

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    /** Compares each slot with last tick's copy: moves item attribute modifiers and posts the Forge change event. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack before = this.lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack now = this.getItemBySlot(slot);
            if (ItemStack.matches(before, now)) {
                continue;
            }
            if (!before.isEmpty()) {
                before.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).forEach(slot, (attribute, modifier) -> {
                    AttributeInstance instance = this.attributes.getInstance(attribute);
                    if (instance != null) {
                        instance.removeModifier(modifier.id());
                    }
                });
            }
            if (!now.isEmpty()) {
                now.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).forEach(slot, (attribute, modifier) -> {
                    AttributeInstance instance = this.attributes.getInstance(attribute);
                    if (instance != null) {
                        instance.addOrUpdateTransientModifier(modifier);
                    }
                });
            }
            this.lastEquipment.put(slot, now.copy());
            MinecraftForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, now));
        }
        if (this.getHealth() > this.getMaxHealth()) {
            this.setHealth(this.getMaxHealth());
        }
    }

    protected void doHurtEquipment(DamageSource source, float amount, EquipmentSlot... slots) {
        if (amount <= 0.0F) {
            return;
        }
        int damage = (int) Math.max(1.0F, amount / 4.0F);
        for (EquipmentSlot slot : slots) {
            ItemStack stack = this.getItemBySlot(slot);
            if (stack.isDamageableItem()) {
                stack.hurtAndBreak(damage, this, slot);
            }
        }
    }

    protected void hurtArmor(DamageSource source, float amount) {
    }

    protected void hurtHelmet(DamageSource source, float amount) {
    }

    // ---- using items ----

    protected void setLivingEntityFlag(int flag, boolean set) {
        byte flags = this.entityData.get(DATA_LIVING_ENTITY_FLAGS);
        this.entityData.set(DATA_LIVING_ENTITY_FLAGS, (byte) (set ? flags | flag : flags & ~flag));
    }

    public boolean isUsingItem() {
        return (this.entityData.get(DATA_LIVING_ENTITY_FLAGS) & 1) > 0;
    }

    public InteractionHand getUsedItemHand() {
        return (this.entityData.get(DATA_LIVING_ENTITY_FLAGS) & 2) > 0 ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }

    public ItemStack getUseItem() {
        return this.useItem;
    }

    public int getUseItemRemainingTicks() {
        return this.useItemRemaining;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = this.getItemInHand(hand);
        if (stack.isEmpty() || this.isUsingItem()) {
            return;
        }
        this.useItem = stack;
        this.useItemRemaining = stack.getUseDuration(this);
        this.setLivingEntityFlag(1, true);
        this.setLivingEntityFlag(2, hand == InteractionHand.OFF_HAND);
    }

    public void releaseUsingItem() {
        if (!this.useItem.isEmpty()) {
            this.useItem.releaseUsing(this.level(), this, this.getUseItemRemainingTicks());
        }
        this.stopUsingItem();
    }

    public void stopUsingItem() {
        this.setLivingEntityFlag(1, false);
        this.useItem = ItemStack.EMPTY;
        this.useItemRemaining = 0;
    }

    protected void updatingUsingItem() {
        if (!this.isUsingItem()) {
            return;
        }
        ItemStack held = this.getItemInHand(this.getUsedItemHand());
        if (this.useItem.isEmpty() || held != this.useItem && !ItemStack.isSameItem(held, this.useItem)) {
            this.stopUsingItem();
            return;
        }
        this.useItem = held;
        this.useItem.onUseTick(this.level(), this, this.useItemRemaining);
        if (--this.useItemRemaining == 0 && !this.level().isClientSide) {
            InteractionHand hand = this.getUsedItemHand();
            ItemStack result = this.useItem.finishUsingItem(this.level(), this);
            if (result != this.useItem) {
                this.setItemInHand(hand, result);
            }
            this.stopUsingItem();
        }
    }

    public void swing(InteractionHand hand) {
        if (!this.swinging || this.swingTime >= 3 || this.swingTime < 0) {
            this.swingTime = -1;
            this.swinging = true;
            this.swingingArm = hand;
        }
    }

    /**
     * A swing always lasts six ticks here. In the game, haste and mining fatigue change its
     * length.
     */
    protected void updateSwingTime() {
        if (this.swinging) {
            this.swingTime++;
            if (this.swingTime >= 6) {
                this.swingTime = 0;
                this.swinging = false;
            }
        } else {
            this.swingTime = 0;
        }
        this.attackAnim = this.swingTime / 6.0F;
    }

    // ---- effects ----

    public Collection<MobEffectInstance> getActiveEffects() {
        return List.copyOf(this.activeEffects.values());
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return this.activeEffects.containsKey(effect);
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return this.activeEffects.get(effect);
    }

    public boolean addEffect(MobEffectInstance instance) {
        return this.addEffect(instance, null);
    }

    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        MobEffectInstance current = this.activeEffects.get(instance.getEffect());
        if (current == null) {
            MobEffectInstance added = new MobEffectInstance(instance);
            this.activeEffects.put(instance.getEffect(), added);
            this.onEffectChanged(added, true);
            return true;
        }
        if (current.update(instance)) {
            this.onEffectChanged(current, true);
            return true;
        }
        return false;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = this.activeEffects.remove(effect);
        if (removed != null) {
            this.onEffectChanged(removed, false);
            return true;
        }
        return false;
    }

    public boolean removeAllEffects() {
        if (this.level().isClientSide || this.activeEffects.isEmpty()) {
            return false;
        }
        for (MobEffectInstance effect : new ArrayList<>(this.activeEffects.values())) {
            this.removeEffect(effect.getEffect());
        }
        return true;
    }

    /** Attribute-based effects: speed, slowness, health boost, absorption. */
    private void onEffectChanged(MobEffectInstance instance, boolean active) {
        // Only speed, slowness, health boost, absorption and invisibility change anything here. In
        // the game, effects such as strength or jump boost also act.
        Holder<MobEffect> effect = instance.getEffect();
        int level = instance.getAmplifier() + 1;
        if (effect == MobEffects.MOVEMENT_SPEED) {
            this.setEffectModifier(Attributes.MOVEMENT_SPEED, SPEED_EFFECT_ID, active, 0.2 * level,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        } else if (effect == MobEffects.MOVEMENT_SLOWDOWN) {
            this.setEffectModifier(Attributes.MOVEMENT_SPEED, SLOWNESS_EFFECT_ID, active, -0.15 * level,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        } else if (effect == MobEffects.HEALTH_BOOST) {
            this.setEffectModifier(Attributes.MAX_HEALTH, HEALTH_BOOST_EFFECT_ID, active, 4.0 * level,
                    AttributeModifier.Operation.ADD_VALUE);
            if (this.getHealth() > this.getMaxHealth()) {
                this.setHealth(this.getMaxHealth());
            }
        } else if (effect == MobEffects.ABSORPTION) {
            this.setAbsorptionAmount(active ? Math.max(this.getAbsorptionAmount(), 4.0F * level) : 0.0F);
        } else if (effect == MobEffects.INVISIBILITY) {
            this.setInvisible(active);
        }
    }

    private void setEffectModifier(Holder<Attribute> attribute, ResourceLocation id, boolean active, double amount,
            AttributeModifier.Operation operation) {
        AttributeInstance instance = this.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        instance.removeModifier(id);
        if (active) {
            instance.addTransientModifier(new AttributeModifier(id, amount, operation));
        }
    }

    /**
     * Only regeneration and poison act on their own tick here. In the game, effects such as wither
     * also deal damage at an interval.
     */
    protected void tickEffects() {
        if (this.level().isClientSide) {
            return;
        }
        for (MobEffectInstance effect : new ArrayList<>(this.activeEffects.values())) {
            if (effect.getEffect() == MobEffects.REGENERATION) {
                int interval = 50 >> effect.getAmplifier();
                if (interval <= 0 || this.tickCount % interval == 0) {
                    this.heal(1.0F);
                }
            } else if (effect.getEffect() == MobEffects.POISON) {
                int interval = 25 >> effect.getAmplifier();
                if ((interval <= 0 || this.tickCount % interval == 0) && this.getHealth() > 1.0F) {
                    this.hurt(this.damageSources().magic(), 1.0F);
                }
            }
            if (!effect.tick()) {
                this.removeEffect(effect.getEffect());
            }
        }
    }

    // ---- damage and death ----

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (this.isInvulnerableTo(source) || this.level().isClientSide || this.isDeadOrDying()) {
            return false;
        }
        if (source.isFire() && this.hasEffect(MobEffects.FIRE_RESISTANCE)) {
            return false;
        }
        this.noActionTime = 0;
        boolean fullHurt = true;
        if (this.invulnerableTime > 10) {
            if (amount <= this.lastHurt) {
                return false;
            }
            this.actuallyHurt(source, amount - this.lastHurt);
            this.lastHurt = amount;
            fullHurt = false;
        } else {
            this.lastHurt = amount;
            this.invulnerableTime = 20;
            this.actuallyHurt(source, amount);
            this.hurtDuration = 10;
            this.hurtTime = this.hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) {
            this.setLastHurtByMob(living);
            living.setLastHurtMob(this);
        }
        if (attacker instanceof Player player) {
            this.lastHurtByPlayerTime = 100;
            this.lastHurtByPlayer = player;
        }
        if (fullHurt) {
            this.markHurt();
            Entity direct = source.getDirectEntity();
            if (direct != null && !source.isExplosion()) {
                double dx = direct.getX() - this.getX();
                double dz = direct.getZ() - this.getZ();
                if (dx * dx + dz * dz > 1.0E-4) {
                    this.knockback(0.4, dx, dz);
                }
            }
        }
        if (this.isDeadOrDying()) {
            SoundEvent death = this.getDeathSound();
            if (death != null && fullHurt) {
                this.playSound(death, this.getSoundVolume(), 1.0F);
            }
            this.die(source);
        } else if (fullHurt) {
            SoundEvent hurt = this.getHurtSound(source);
            if (hurt != null) {
                this.playSound(hurt, this.getSoundVolume(), 1.0F);
            }
        }
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        if (this.isInvulnerableTo(source)) {
            return;
        }
        // Armor and resistance reduce the damage, but protection enchantments don't, unlike in the
        // game.
        if (!source.bypassesArmor()) {
            this.hurtArmor(source, amount);
            float armor = (float) this.getArmorValue();
            float toughness = (float) this.getAttributeValue(Attributes.ARMOR_TOUGHNESS);
            float reduction = Mth.clamp(armor - amount / (2.0F + toughness / 4.0F), armor * 0.2F, 20.0F);
            amount = amount * (1.0F - reduction / 25.0F);
        }
        MobEffectInstance resistance = this.getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !source.bypassesEffects()) {
            amount = Math.max(0.0F, amount * (1.0F - 0.2F * (resistance.getAmplifier() + 1)));
        }
        float afterAbsorption = Math.max(amount - this.getAbsorptionAmount(), 0.0F);
        this.setAbsorptionAmount(this.getAbsorptionAmount() - (amount - afterAbsorption));
        LivingDamageEvent event = new LivingDamageEvent(this, source, afterAbsorption);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        float damage = event.getAmount();
        if (damage > 0.0F) {
            this.setHealth(this.getHealth() - damage);
        }
    }

    /** One point of damage per block fallen beyond three (less with slow falling: none). */
    @Override
    protected void causeFallDamage(float distance) {
        // Only fall distance matters here. The game also applies the safe fall distance and fall
        // damage multiplier attributes, and jump boost changes both.
        if (this.hasEffect(MobEffects.SLOW_FALLING)) {
            return;
        }
        int damage = Mth.ceil(distance - 3.0F);
        if (damage > 0) {
            this.hurt(this.damageSources().fall(), damage);
        }
    }

    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - this.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) {
            return;
        }
        this.hasImpulse = true;
        Vec3 motion = this.getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        this.setDeltaMovement(motion.x / 2.0 - push.x, this.onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y,
                motion.z / 2.0 - push.z);
    }

    public void die(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        if (this.isRemoved() || this.dead) {
            return;
        }
        this.dead = true;
        if (this.level() instanceof ServerLevel serverLevel) {
            this.dropAllDeathLoot(serverLevel, source);
        }
        this.stopUsingItem();
        this.setPose(Pose.DYING);
    }

    /**
     * Loot table drops and experience are skipped here, so only dropCustomDeathLoot and
     * dropEquipment run, and both are empty here. Loot is called "recently hit" whenever
     * lastHurtByPlayer is set, while the game checks the remaining hit time.
     */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        if (this.shouldDropLoot()) {
            this.dropCustomDeathLoot(level, source, this.lastHurtByPlayer != null);
        }
        this.dropEquipment();
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    protected void dropEquipment() {
    }

    protected boolean shouldDropLoot() {
        return !this.isBaby();
    }

    public boolean shouldDropExperience() {
        return !this.isBaby();
    }

    protected void tickDeath() {
        this.deathTime++;
        if (this.deathTime >= 20 && !this.level().isClientSide && !this.isRemoved()) {
            this.remove(RemovalReason.KILLED);
        }
    }

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return this.lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return this.lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(@Nullable LivingEntity entity) {
        this.lastHurtByMob = entity;
        this.lastHurtByMobTimestamp = this.tickCount;
    }

    public void setLastHurtMob(Entity entity) {
        this.lastHurtMob = entity instanceof LivingEntity living ? living : null;
        this.lastHurtMobTimestamp = this.tickCount;
    }

    @Nullable
    public LivingEntity getKillCredit() {
        if (this.lastHurtByPlayer != null) {
            return this.lastHurtByPlayer;
        }
        return this.lastHurtByMob;
    }

    public boolean canAttack(LivingEntity target) {
        // The game refuses to attack players on peaceful difficulty. That check is missing here,
        // where only creative and spectator players are excluded.
        return !(target instanceof Player player && (player.isCreative() || player.isSpectator())) && target.canBeSeenAsEnemy();
    }

    public boolean canBeSeenAsEnemy() {
        return !this.isInvulnerable() && this.isAlive();
    }

    @Override
    public boolean isPickable() {
        return !this.isRemoved();
    }

    @Override
    public boolean isPushable() {
        return this.isAlive() && !this.isSpectator();
    }

    // ---- sounds ----

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) {
        // Returns null, so no hurt sound plays, unlike the game's generic hurt sound.
        return null;
    }

    @Nullable
    protected SoundEvent getDeathSound() {
        // Returns null, so no death sound plays, unlike the game's generic death sound.
        return null;
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    // ---- ticking and movement ----

    @Override
    public void baseTick() {
        this.oAttackAnim = this.attackAnim;
        super.baseTick();
        if (this.isAlive() && this.isInWall()) {
            this.hurt(this.damageSources().inWall(), 1.0F);
        }
        if (this.isDeadOrDying() && this.level().isClientSide == false) {
            this.tickDeath();
        }
        if (this.lastHurtByPlayerTime > 0) {
            this.lastHurtByPlayerTime--;
        } else {
            this.lastHurtByPlayer = null;
        }
        if (this.lastHurtByMob != null && (!this.lastHurtByMob.isAlive() || this.tickCount - this.lastHurtByMobTimestamp > 100)) {
            this.setLastHurtByMob(null);
        }
        this.tickEffects();
        this.yHeadRotO = this.yHeadRot;
        this.yBodyRotO = this.yBodyRot;
    }

    protected boolean isInWall() {
        // Always false, so the in-wall damage in baseTick never happens, unlike the game's block
        // check.
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        this.updatingUsingItem();
        if (!this.level().isClientSide) {
            this.detectEquipmentUpdates();
        }
        this.aiStep();
        if (this.hurtTime > 0) {
            this.hurtTime--;
        }
        double dx = this.getX() - this.xo;
        double dz = this.getZ() - this.zo;
        this.walkAnimation.update(Math.min((float) Math.sqrt(dx * dx + dz * dz) * 4.0F, 1.0F), 0.4F);
        if (dx * dx + dz * dz > 0.0025) {
            float moveYaw = (float) Mth.atan2(dz, dx) * (180.0F / (float) Math.PI) - 90.0F;
            this.yBodyRot = Mth.approachDegrees(this.yBodyRot, moveYaw, 30.0F);
        }
        float maxHeadTurn = 75.0F;
        float diff = Mth.wrapDegrees(this.yHeadRot - this.yBodyRot);
        if (diff < -maxHeadTurn) {
            this.yBodyRot = this.yHeadRot + maxHeadTurn;
        } else if (diff > maxHeadTurn) {
            this.yBodyRot = this.yHeadRot - maxHeadTurn;
        }
    }

    public void aiStep() {
        if (this.noJumpDelay > 0) {
            this.noJumpDelay--;
        }
        if (this.isImmobile()) {
            this.jumping = false;
            this.xxa = 0.0F;
            this.zza = 0.0F;
        } else if (this.isEffectiveAi()) {
            this.serverAiStep();
        }
        if (this.jumping && this.isAffectedByFluids() && (this.isInWater() || this.isInLava())) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0, 0.04, 0.0));
        } else if (this.jumping && this.onGround() && this.noJumpDelay == 0) {
            this.jumpFromGround();
            this.noJumpDelay = 10;
        }
        this.xxa *= 0.98F;
        this.zza *= 0.98F;
        if (!this.isPassenger()) {
            this.travel(new Vec3(this.xxa, this.yya, this.zza));
        }
        this.updateSwingTime();
    }

    protected boolean isAffectedByFluids() {
        return true;
    }

    protected boolean isImmobile() {
        return this.isDeadOrDying();
    }

    protected void serverAiStep() {
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    protected float getJumpPower() {
        // A fixed 0.42. The game uses the jump strength attribute, the block's jump factor and the
        // jump boost effect.
        return 0.42F;
    }

    public void jumpFromGround() {
        Vec3 motion = this.getDeltaMovement();
        this.setDeltaMovement(motion.x, this.getJumpPower(), motion.z);
        if (this.isSprinting()) {
            float yaw = this.getYRot() * (float) (Math.PI / 180.0);
            this.addDeltaMovement(new Vec3(-Mth.sin(yaw) * 0.2, 0.0, Mth.cos(yaw) * 0.2));
        }
        this.hasImpulse = true;
    }

    @Override
    protected double getDefaultGravity() {
        return this.getAttributeValue(Attributes.GRAVITY);
    }

    /** Walks by the input (strafe, up, forward): friction on ground, drag in the air and fluids, gravity. */
    public void travel(Vec3 input) {
        if (!this.isEffectiveAi()) {
            return;
        }
        double gravity = this.getGravity();
        boolean falling = this.getDeltaMovement().y <= 0.0;
        if (falling && this.hasEffect(MobEffects.SLOW_FALLING)) {
            gravity = Math.min(gravity, 0.01);
        }
        if (this.isInWater() && this.isAffectedByFluids()) {
            this.moveRelative(0.02F, input);
            this.move(MoverType.SELF, this.getDeltaMovement());
            Vec3 motion = this.getDeltaMovement().multiply(0.8, 0.8, 0.8);
            this.setDeltaMovement(motion.x, motion.y - gravity / 16.0, motion.z);
            if (this.horizontalCollision) {
                this.setDeltaMovement(this.getDeltaMovement().x, 0.3, this.getDeltaMovement().z);
            }
        } else if (this.isInLava() && this.isAffectedByFluids()) {
            this.moveRelative(0.02F, input);
            this.move(MoverType.SELF, this.getDeltaMovement());
            Vec3 motion = this.getDeltaMovement().scale(0.5);
            this.setDeltaMovement(motion.x, motion.y - gravity / 4.0, motion.z);
        } else {
            // Ground friction is always the normal block value of 0.6, so ice or slime blocks
            // don't change sliding or speed as they do in the game.
            float friction = this.onGround() ? 0.6F * 0.91F : 0.91F;
            float speed = this.onGround() ? this.getSpeed() * (0.21600002F / (0.6F * 0.6F * 0.6F)) : 0.02F;
            this.moveRelative(speed, input);
            this.move(MoverType.SELF, this.getDeltaMovement());
            Vec3 motion = this.getDeltaMovement();
            double y = this.isNoGravity() ? motion.y : motion.y - gravity;
            this.setDeltaMovement(motion.x * friction, y * 0.98F, motion.z * friction);
        }
    }

    public void moveRelative(float speed, Vec3 input) {
        double lengthSqr = input.lengthSqr();
        if (lengthSqr < 1.0E-7) {
            return;
        }
        Vec3 scaled = (lengthSqr > 1.0 ? input.normalize() : input).scale(speed);
        float sin = Mth.sin(this.getYRot() * (float) (Math.PI / 180.0));
        float cos = Mth.cos(this.getYRot() * (float) (Math.PI / 180.0));
        this.setDeltaMovement(this.getDeltaMovement().add(scaled.x * cos - scaled.z * sin, scaled.y, scaled.z * cos + scaled.x * sin));
    }

    @Override
    public void setSprinting(boolean sprinting) {
        super.setSprinting(sprinting);
        AttributeInstance speedAttribute = this.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speedAttribute != null) {
            speedAttribute.removeModifier(SPRINTING_MODIFIER_ID);
            if (sprinting) {
                speedAttribute.addTransientModifier(new AttributeModifier(SPRINTING_MODIFIER_ID, 0.3,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }
    }

    public void stopFallFlying() {
        this.setSharedFlag(7, false);
    }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != this.level()) {
            return false;
        }
        Vec3 from = new Vec3(this.getX(), this.getEyeY(), this.getZ());
        Vec3 to = new Vec3(other.getX(), other.getEyeY(), other.getZ());
        if (to.distanceTo(from) > 128.0) {
            return false;
        }
        return this.level().clip(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, this)).getType() == net.minecraft.world.phys.HitResult.Type.MISS;
    }

    // ---- saving ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Attributes aren't saved here, unlike the game, which writes them too.
        tag.putFloat("Health", this.getHealth());
        tag.putInt("HurtTime", this.hurtTime);
        tag.putInt("DeathTime", this.deathTime);
        tag.putFloat("AbsorptionAmount", this.getAbsorptionAmount());
        if (!this.activeEffects.isEmpty()) {
            ListTag effects = new ListTag();
            for (MobEffectInstance effect : this.activeEffects.values()) {
                CompoundTag effectTag = new CompoundTag();
                // The effect is stored by its description id, which effectById matches on load.
                // The game saves the registry name instead.
                effectTag.putString("id", effect.getDescriptionId());
                effectTag.putInt("amplifier", effect.getAmplifier());
                effectTag.putInt("duration", effect.getDuration());
                effectTag.putBoolean("ambient", effect.isAmbient());
                effectTag.putBoolean("show_particles", effect.isVisible());
                effectTag.putBoolean("show_icon", effect.showIcon());
                effects.add(effectTag);
            }
            tag.put("active_effects", effects);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        this.setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        if (tag.contains("active_effects", Tag.TAG_LIST)) {
            ListTag effects = tag.getList("active_effects", Tag.TAG_COMPOUND);
            for (int i = 0; i < effects.size(); i++) {
                CompoundTag effectTag = effects.getCompound(i);
                Holder<MobEffect> effect = effectById(effectTag.getString("id"));
                if (effect != null) {
                    this.addEffect(new MobEffectInstance(effect, effectTag.getInt("duration"), effectTag.getInt("amplifier"),
                            effectTag.getBoolean("ambient"), effectTag.getBoolean("show_particles"), effectTag.getBoolean("show_icon")));
                }
            }
        }
        if (tag.contains("Health")) {
            this.setHealth(tag.getFloat("Health"));
        }
        this.hurtTime = tag.getInt("HurtTime");
        this.deathTime = tag.getInt("DeathTime");
    }

    @Nullable
    private static Holder<MobEffect> effectById(String descriptionId) {
        for (java.lang.reflect.Field field : MobEffects.class.getFields()) {
            try {
                Object value = field.get(null);
                if (value instanceof Holder<?> holder && holder.value() instanceof MobEffect effect
                        && effect.getDescriptionId().equals(descriptionId)) {
                    @SuppressWarnings("unchecked")
                    Holder<MobEffect> result = (Holder<MobEffect>) holder;
                    return result;
                }
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
