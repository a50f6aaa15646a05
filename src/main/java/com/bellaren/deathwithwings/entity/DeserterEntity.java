/*
 * A mob built on InvaderEntity that keeps a player-style hunger model (food, saturation,
 * exhaustion) and a combat rank earned through kills, all held in synced entity data so clients
 * see the same values. On the server, aiStep heals it from food every tick and reapplies rank
 * effects every 100 ticks. Player interaction routes to the intercom, armor handoff and return, or
 * feeding. Every value is saved to NBT and restored on load. The setters clamp their inputs, and
 * saturation is kept no higher than the food level.
 */
package com.bellaren.deathwithwings.entity;

import com.bellaren.deathwithwings.item.IntercomItem;
import com.bellaren.deathwithwings.item.ModItems;
import com.bellaren.deathwithwings.sound.ModSounds;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public final class DeserterEntity extends InvaderEntity {
  private static final int MAX_FOOD_LEVEL = 20;
  private static final int KILLS_PER_LEVEL = 10;
  private static final int MAX_COMBAT_LEVEL = 3;
  private static final int EFFECT_REFRESH_TICKS = 100;
  /**
   * Any drop chance above 1 makes the death-drop roll always succeed, so armor handed over by a
   * player is never lost when this mob dies.
   */
  private static final float GUARANTEED_ARMOR_DROP_CHANCE = 2.0F;
  private static final List<EquipmentSlot> ARMOR_SLOTS = List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET);

  private static final EntityDataAccessor<Integer> FOOD_LEVEL = SynchedEntityData.defineId(DeserterEntity.class, EntityDataSerializers.INT);
  private static final EntityDataAccessor<Float> SATURATION_LEVEL = SynchedEntityData.defineId(DeserterEntity.class, EntityDataSerializers.FLOAT);
  private static final EntityDataAccessor<Float> EXHAUSTION_LEVEL = SynchedEntityData.defineId(DeserterEntity.class, EntityDataSerializers.FLOAT);
  private static final EntityDataAccessor<Integer> COMBAT_LEVEL = SynchedEntityData.defineId(DeserterEntity.class, EntityDataSerializers.INT);
  private static final EntityDataAccessor<Integer> LEVEL_KILLS = SynchedEntityData.defineId(DeserterEntity.class, EntityDataSerializers.INT);

  /**
   * Counts ticks toward the next food heal. It is server-only state, not synced, but it is saved
   * to NBT.
   */
  private int foodTickTimer;

  public DeserterEntity(EntityType<? extends DeserterEntity> type, Level level) {
    super(type, level);
  }

  @Override
  public boolean isDeserter() {
    return true;
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder builder) {
    super.defineSynchedData(builder);
    // Starts fully fed (20) with 5 saturation; readAdditionalSaveData uses the same defaults when
    // these keys are missing.
    builder.define(FOOD_LEVEL, MAX_FOOD_LEVEL);
    builder.define(SATURATION_LEVEL, 5.0F);
    builder.define(EXHAUSTION_LEVEL, 0.0F);
    builder.define(COMBAT_LEVEL, 0);
    builder.define(LEVEL_KILLS, 0);
  }

  @Override
  public void aiStep() {
    super.aiStep();
    // Hunger and rank effects run only on the server; clients receive the results through the
    // synced data.
    if (!this.level().isClientSide) {
      tickFoodHealing();
      // Runs every 100 ticks, while each effect lasts 140, so the 40-tick overlap keeps effects
      // active continuously.
      if (this.tickCount % EFFECT_REFRESH_TICKS == 0) {
        applyCombatLevelEffects();
      }
    }
  }

  @Override
  public InteractionResult mobInteract(Player player, InteractionHand hand) {
    ItemStack stack = player.getItemInHand(hand);
    if (stack.is(ModItems.INTERCOM.get())) {
      return IntercomItem.interactWithDeserter(stack, player, this);
    }
    if (stack.getItem() instanceof ArmorItem armorItem) {
      EquipmentSlot slot = armorItem.getEquipmentSlot();
      if (isSupportedArmorSlot(slot)) {
        if (!this.level().isClientSide) {
          equipPlayerArmor(player, stack, slot);
        }
        // sidedSuccess reports success on the client so the arm swings, and consumes the
        // interaction on the server.
        return InteractionResult.sidedSuccess(this.level().isClientSide);
      }
    }
    if (stack.isEmpty() && hasEquippedArmor()) {
      if (!this.level().isClientSide) {
        returnArmorToPlayer(player);
      }
      return InteractionResult.sidedSuccess(this.level().isClientSide);
    }
    FoodProperties food = stack.get(DataComponents.FOOD);
    if (food != null) {
      // A full mob still claims the interaction so the food isn't used for anything else, but
      // nothing is eaten or removed.
      if (getFoodLevel() >= MAX_FOOD_LEVEL) {
        return InteractionResult.sidedSuccess(this.level().isClientSide);
      }
      if (!this.level().isClientSide) {
        eat(food);
        if (!player.getAbilities().instabuild) {
          stack.shrink(1);
        }
      }
      return InteractionResult.sidedSuccess(this.level().isClientSide);
    }
    return super.mobInteract(player, hand);
  }

  private void equipPlayerArmor(Player player, ItemStack heldStack, EquipmentSlot slot) {
    // A one-item copy is taken before the held stack shrinks, so the worn item is independent of
    // the player's stack.
    ItemStack replacement = heldStack.copyWithCount(1);
    // The old piece is copied before setItemSlot overwrites it. It goes to the player's inventory,
    // or is dropped at the player if the inventory is full.
    ItemStack previous = this.getItemBySlot(slot).copy();
    this.setItemSlot(slot, replacement);
    this.setDropChance(slot, GUARANTEED_ARMOR_DROP_CHANCE);
    if (!player.getAbilities().instabuild) {
      heldStack.shrink(1);
    }
    if (!previous.isEmpty() && !player.getInventory().add(previous)) {
      player.drop(previous, false);
    }
  }

  private boolean hasEquippedArmor() {
    for (EquipmentSlot slot : ARMOR_SLOTS) {
      if (!this.getItemBySlot(slot).isEmpty()) {
        return true;
      }
    }
    return false;
  }

  private void returnArmorToPlayer(Player player) {
    for (EquipmentSlot slot : ARMOR_SLOTS) {
      ItemStack equipped = this.getItemBySlot(slot);
      if (equipped.isEmpty()) {
        continue;
      }
      ItemStack returned = equipped.copy();
      this.setItemSlot(slot, ItemStack.EMPTY);
      if (!player.getInventory().add(returned)) {
        player.drop(returned, false);
      }
    }
  }

  /**
   * Matches the four slots in ARMOR_SLOTS. Armor for any other slot fails here and falls through
   * to the later checks in mobInteract.
   */
  private static boolean isSupportedArmorSlot(EquipmentSlot slot) {
    return slot == EquipmentSlot.HEAD
      || slot == EquipmentSlot.CHEST
      || slot == EquipmentSlot.LEGS
      || slot == EquipmentSlot.FEET;
  }

  protected void hurtArmor(DamageSource source, float amount) {
    // Spreads armor damage over all four worn armor slots.
    this.doHurtEquipment(source, amount, EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD);
  }

  protected void hurtHelmet(DamageSource source, float amount) {
    this.doHurtEquipment(source, amount, EquipmentSlot.HEAD);
  }

  @Override
  public void readAdditionalSaveData(CompoundTag tag) {
    super.readAdditionalSaveData(tag);
    // Food must be restored before saturation, because setSaturationLevel clamps to the current
    // food level. Missing keys for the other values read as 0.
    setFoodLevel(tag.contains("FoodLevel") ? tag.getInt("FoodLevel") : MAX_FOOD_LEVEL);
    setSaturationLevel(tag.contains("SaturationLevel") ? tag.getFloat("SaturationLevel") : 5.0F);
    setExhaustionLevel(tag.getFloat("ExhaustionLevel"));
    setCombatLevel(tag.getInt("CombatLevel"));
    setLevelKills(tag.getInt("LevelKills"));
    this.foodTickTimer = tag.getInt("FoodTickTimer");
    // Makes sure any armor worn after loading carries the guaranteed drop chance.
    refreshArmorDropChances();
    // Restores rank effects immediately instead of waiting up to 100 ticks for the next refresh.
    applyCombatLevelEffects();
  }

  @Override
  public void addAdditionalSaveData(CompoundTag tag) {
    super.addAdditionalSaveData(tag);
    tag.putInt("FoodLevel", getFoodLevel());
    tag.putFloat("SaturationLevel", getSaturationLevel());
    tag.putFloat("ExhaustionLevel", getExhaustionLevel());
    tag.putInt("CombatLevel", getCombatLevel());
    tag.putInt("LevelKills", getLevelKills());
    tag.putInt("FoodTickTimer", this.foodTickTimer);
  }

  private void refreshArmorDropChances() {
    for (EquipmentSlot slot : ARMOR_SLOTS) {
      if (!this.getItemBySlot(slot).isEmpty()) {
        this.setDropChance(slot, GUARANTEED_ARMOR_DROP_CHANCE);
      }
    }
  }

  public int getCombatLevel() {
    return this.entityData.get(COMBAT_LEVEL);
  }

  public float getAkDamageMultiplier() {
    // Ranks 0 to 3 map to 1.0, 1.25, 1.5 and 2.0. Any other value falls to 1.0.
    return switch (getCombatLevel()) {
      case 1 -> 1.25F;
      case 2 -> 1.5F;
      case 3 -> 2.0F;
      default -> 1.0F;
    };
  }

  public void recordHostileKill(Entity killed) {
    // Kills are ignored on the client, at maximum rank, and for targets countsForRank rejects.
    if (this.level().isClientSide || getCombatLevel() >= MAX_COMBAT_LEVEL || !countsForRank(killed)) {
      return;
    }
    int kills = getLevelKills() + 1;
    // For example, with 9 stored kills, one more kill makes 10, which raises rank 0 to 1 and
    // leaves 0 kills. The loop also handles a counter worth several ranks.
    while (kills >= KILLS_PER_LEVEL && getCombatLevel() < MAX_COMBAT_LEVEL) {
      kills -= KILLS_PER_LEVEL;
      setCombatLevel(getCombatLevel() + 1);
      applyCombatLevelEffects();
      playPromotionSound();
    }
    // At maximum rank the counter is reset to 0, since further kills no longer count.
    setLevelKills(getCombatLevel() >= MAX_COMBAT_LEVEL ? 0 : kills);
  }

  private void eat(FoodProperties food) {
    // Food is capped at 20 and set first, so the saturation cap below uses the new value. For
    // example, food 10 plus nutrition 6 gives 16; saturation 5 plus 6 × 0.6 × 2 gives 12.2, which
    // stays under the cap of 16.
    setFoodLevel(Math.min(food.nutrition() + getFoodLevel(), MAX_FOOD_LEVEL));
    setSaturationLevel(Math.min(getSaturationLevel() + food.nutrition() * food.saturation() * 2.0F, getFoodLevel()));
  }

  private void tickFoodHealing() {
    // Healing stops, and the timer resets, when natural regeneration is off or health is already
    // full.
    if (!this.level().getGameRules().getBoolean(GameRules.RULE_NATURAL_REGENERATION) || this.getHealth() >= this.getMaxHealth()) {
      this.foodTickTimer = 0;
      return;
    }
    // When fully fed with saturation left, the mob heals 1 point every 10 ticks.
    if (getFoodLevel() >= MAX_FOOD_LEVEL && getSaturationLevel() > 0.0F) {
      this.foodTickTimer++;
      if (this.foodTickTimer >= 10) {
        this.heal(1.0F);
        addExhaustion(6.0F);
        this.foodTickTimer = 0;
      }
      return;
    }
    // With food at 18 or 19, or at 20 with no saturation, it heals 1 point every 80 ticks. Below
    // 18 it does not heal.
    if (getFoodLevel() >= 18) {
      this.foodTickTimer++;
      if (this.foodTickTimer >= 80) {
        this.heal(1.0F);
        addExhaustion(6.0F);
        this.foodTickTimer = 0;
      }
      return;
    }
    this.foodTickTimer = 0;
  }

  private void addExhaustion(float amount) {
    setExhaustionLevel(getExhaustionLevel() + amount);
    // Each whole 4 points of exhaustion costs 1 saturation, or 1 food once saturation is empty.
    // For example, a heal adds 6 exhaustion: 4 is spent, leaving 2, and saturation drops by 1.
    while (getExhaustionLevel() > 4.0F) {
      setExhaustionLevel(getExhaustionLevel() - 4.0F);
      if (getSaturationLevel() > 0.0F) {
        setSaturationLevel(Math.max(getSaturationLevel() - 1.0F, 0.0F));
      } else if (getFoodLevel() > 0) {
        setFoodLevel(getFoodLevel() - 1);
      }
    }
  }

  private void applyCombatLevelEffects() {
    int level = getCombatLevel();
    // Rank 0 adds nothing, so any existing effects simply run out.
    if (level <= 0) {
      return;
    }
    addPermanentEffect(MobEffects.MOVEMENT_SPEED, level == MAX_COMBAT_LEVEL ? 1 : 0);
    addPermanentEffect(MobEffects.HEALTH_BOOST, level - 1);
    addPermanentEffect(MobEffects.DAMAGE_RESISTANCE, level - 1);
    if (level >= 2) {
      // Regeneration starts at rank 2 (level I) and rises to level II at rank 3.
      addPermanentEffect(MobEffects.REGENERATION, level == MAX_COMBAT_LEVEL ? 1 : 0);
    }
    if (level >= MAX_COMBAT_LEVEL) {
      addPermanentEffect(MobEffects.FIRE_RESISTANCE, 0);
      addPermanentEffect(MobEffects.WATER_BREATHING, 0);
      addPermanentEffect(MobEffects.SLOW_FALLING, 0);
    }
  }

  // Duration outlasts the refresh interval so the effect never lapses between refreshes.
  private void addPermanentEffect(Holder<MobEffect> effect, int amplifier) {
    // The flags make the effect ambient, hide its particles and hide its icon.
    this.addEffect(new MobEffectInstance(effect, EFFECT_REFRESH_TICKS + 40, amplifier, true, false, false));
  }

  private void playPromotionSound() {
    // Pitch rises with rank: 1.04, 1.08 and 1.12. The null player means every nearby player hears
    // the sound.
    float levelPitch = 1.0F + getCombatLevel() * 0.04F;
    this.level().playSound(null, this.getX(), this.getY(), this.getZ(), ModSounds.DESERTER_PROMOTE.get(), SoundSource.NEUTRAL, 1.0F, levelPitch);
  }

  private boolean countsForRank(Entity killed) {
    // Only living targets count. Other invaders count unless they are deserters, and any other
    // target counts only if it implements Enemy.
    if (!(killed instanceof LivingEntity)) {
      return false;
    }
    if (killed instanceof InvaderEntity invader) {
      return !invader.isDeserter();
    }
    return killed instanceof Enemy;
  }

  private int getFoodLevel() {
    return this.entityData.get(FOOD_LEVEL);
  }

  private void setFoodLevel(int foodLevel) {
    this.entityData.set(FOOD_LEVEL, Mth.clamp(foodLevel, 0, MAX_FOOD_LEVEL));
    // Lowering food pulls saturation down with it, so saturation never exceeds food.
    if (getSaturationLevel() > foodLevel) {
      setSaturationLevel(foodLevel);
    }
  }

  private float getSaturationLevel() {
    return this.entityData.get(SATURATION_LEVEL);
  }

  private void setSaturationLevel(float saturationLevel) {
    // Saturation is kept between 0 and the current food level.
    this.entityData.set(SATURATION_LEVEL, Mth.clamp(saturationLevel, 0.0F, getFoodLevel()));
  }

  private float getExhaustionLevel() {
    return this.entityData.get(EXHAUSTION_LEVEL);
  }

  private void setExhaustionLevel(float exhaustionLevel) {
    this.entityData.set(EXHAUSTION_LEVEL, Math.max(0.0F, exhaustionLevel));
  }

  private void setCombatLevel(int combatLevel) {
    // Rank is kept within 0 to 3.
    this.entityData.set(COMBAT_LEVEL, Mth.clamp(combatLevel, 0, MAX_COMBAT_LEVEL));
  }

  private int getLevelKills() {
    return this.entityData.get(LEVEL_KILLS);
  }

  private void setLevelKills(int levelKills) {
    this.entityData.set(LEVEL_KILLS, Math.max(0, levelKills));
  }
}
