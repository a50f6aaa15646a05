// Stand-in for Minecraft's net.minecraft.world.entity.player.Player.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A player with no game mode or network: creative and spectator come from the abilities and a
 * fixed false, messages are kept in a list, and attacks, poses and saves are simpler than
 * Minecraft's.
 */
public abstract class Player extends LivingEntity {
    private static final EntityDimensions STANDING_DIMENSIONS = EntityDimensions.scalable(0.6F, 1.8F).withEyeHeight(1.62F);
    private static final EntityDimensions CROUCHING_DIMENSIONS = EntityDimensions.scalable(0.6F, 1.5F).withEyeHeight(1.27F);
    private static final EntityDimensions SWIMMING_DIMENSIONS = EntityDimensions.scalable(0.6F, 0.6F).withEyeHeight(0.4F);

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private final String name;
    private final List<ReceivedMessage> receivedMessages = new ArrayList<>();
    public int experienceLevel;
    public float experienceProgress;
    public int totalExperience;

    protected Player(Level level, BlockPos pos, float yRot, UUID uuid, String name) {
        super(EntityType.PLAYER, level);
        this.setUUID(uuid);
        this.name = name;
        this.inventoryMenu = new InventoryMenu();
        this.containerMenu = this.inventoryMenu;
        this.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1F)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.ATTACK_KNOCKBACK);
    }

    // ---- identity ----

    @Override
    public Component getName() {
        return Component.literal(this.name);
    }

    public String getScoreboardName() {
        return this.name;
    }

    public boolean isLocalPlayer() {
        return false;
    }

    /** Only the client's own player moves itself; the server takes its position from that client. */
    @Override
    public boolean isEffectiveAi() {
        return this.isLocalPlayer();
    }

    public boolean isCreative() {
        // Read from the instabuild ability here; in Minecraft each player subclass answers from
        // its game mode.
        return this.abilities.instabuild;
    }

    @Override
    public boolean isSpectator() {
        // Always false here, so the spectator paths, such as noPhysics in tick, never run;
        // Minecraft's subclasses use the game mode.
        return false;
    }

    // ---- inventory ----

    public Inventory getInventory() {
        return this.inventory;
    }

    public Abilities getAbilities() {
        return this.abilities;
    }

    public FoodData getFoodData() {
        return this.foodData;
    }

    public ItemCooldowns getCooldowns() {
        return this.cooldowns;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> this.inventory.getSelected();
            case OFFHAND -> this.inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> this.inventory.armor.get(slot.getIndex());
            default -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> this.inventory.items.set(this.inventory.selected, stack);
            case OFFHAND -> this.inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> this.inventory.armor.set(slot.getIndex(), stack);
            default -> {
            }
        }
    }

    @Override
    public HumanoidArm getMainArm() {
        // Always RIGHT here; Minecraft reads the main hand from the player's synched options.
        return HumanoidArm.RIGHT;
    }

    public boolean addItem(ItemStack stack) {
        return this.inventory.add(stack);
    }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        return this.drop(stack, false, includeThrowerName);
    }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        if (stack.isEmpty()) {
            return null;
        }
        if (this.level().isClientSide) {
            this.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        }
        ItemEntity item = new ItemEntity(this.level(), this.getX(), this.getEyeY() - 0.3, this.getZ(), stack);
        item.setPickUpDelay(40);
        if (retainOwnership) {
            item.setThrower(this);
        }
        if (throwRandomly) {
            float power = this.random.nextFloat() * 0.5F;
            float angle = this.random.nextFloat() * (float) (Math.PI * 2);
            item.setDeltaMovement(-Mth.sin(angle) * power, 0.2, Mth.cos(angle) * power);
        } else {
            float pitchSin = Mth.sin(this.getXRot() * (float) (Math.PI / 180.0));
            float pitchCos = Mth.cos(this.getXRot() * (float) (Math.PI / 180.0));
            float yawSin = Mth.sin(this.getYRot() * (float) (Math.PI / 180.0));
            float yawCos = Mth.cos(this.getYRot() * (float) (Math.PI / 180.0));
            // Aimed throws get no random spread here, unlike Minecraft's, so one look direction
            // always gives the same motion.
            item.setDeltaMovement(-yawSin * pitchCos * 0.3, -pitchSin * 0.3 + 0.1, yawCos * pitchCos * 0.3);
        }
        if (!this.level().isClientSide) {
            this.level().addFreshEntity(item);
        }
        return item;
    }

    // ---- using entities ----

    /** Left-click on an entity: a melee hit with the player's attack damage, then the held item's after-hit. */
    public void attack(Entity target) {
        if (!target.isAttackable() || target.skipAttackInteraction(this)) {
            return;
        }
        // Damage is the flat attribute value, with none of Minecraft's attack-cooldown scaling,
        // critical hits, sweeping or enchantment bonuses.
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
        Vec3 before = target.getDeltaMovement();
        if (target.hurt(this.damageSources().playerAttack(this), damage)) {
            float knockback = (float) this.getAttributeValue(Attributes.ATTACK_KNOCKBACK) + (this.isSprinting() ? 1.0F : 0.0F);
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                living.knockback(knockback * 0.5F, Mth.sin(this.getYRot() * (float) (Math.PI / 180.0)),
                        -Mth.cos(this.getYRot() * (float) (Math.PI / 180.0)));
            } else if (!(target instanceof LivingEntity)) {
                target.setDeltaMovement(before);
            }
            this.setLastHurtMob(target);
            ItemStack held = this.getMainHandItem();
            if (target instanceof LivingEntity living && !held.isEmpty()) {
                held.hurtEnemy(living, this);
            }
            this.foodData.addExhaustion(0.1F);
        }
        this.swing(InteractionHand.MAIN_HAND);
    }

    // ---- messages and stats ----

    /** A message shown to this player: on the action bar ({@code overlay}) or in chat. */
    public record ReceivedMessage(Component message, boolean overlay) {
    }

    public void displayClientMessage(Component message, boolean overlay) {
        // Kept in a list here, where Minecraft's base player does nothing and the server player
        // sends it to the client.
        this.receivedMessages.add(new ReceivedMessage(message, overlay));
    }

    public void sendSystemMessage(Component message) {
        this.displayClientMessage(message, false);
    }

    /** Every message this player was shown, oldest first (the host's record for a run to read). */
    public List<ReceivedMessage> getReceivedMessages() {
        return List.copyOf(this.receivedMessages);
    }

    public void awardStat(Stat<?> stat) {
        this.awardStat(stat, 1);
    }

    public void awardStat(Stat<?> stat, int amount) {
    }

    // ---- state ----

    public boolean isSecondaryUseActive() {
        return this.isShiftKeyDown();
    }

    public boolean isHurt() {
        return this.getHealth() > 0.0F && this.getHealth() < this.getMaxHealth();
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return switch (pose) {
            case CROUCHING -> CROUCHING_DIMENSIONS;
            // Sleeping, dying and spin-attack poses fall to standing size here; Minecraft shrinks
            // them.
            case SWIMMING, FALL_FLYING -> SWIMMING_DIMENSIONS;
            default -> STANDING_DIMENSIONS;
        };
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // The fall, drowning, fire and freeze damage game rules are not checked here as in
        // Minecraft.
        return super.isInvulnerableTo(source) || this.abilities.invulnerable && !source.bypassesInvulnerability();
    }

    @Override
    public boolean canBeSeenAsEnemy() {
        return !this.isCreative() && !this.isSpectator() && super.canBeSeenAsEnemy();
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }

    @Override
    public void tick() {
        this.noPhysics = this.isSpectator();
        super.tick();
        if (!this.level().isClientSide) {
            this.foodData.tick(this);
            if (this.containerMenu != this.inventoryMenu) {
                this.containerMenu.broadcastChanges();
            }
        }
        this.cooldowns.tick();
        this.inventory.tick();
    }

    /** A rider who sneaks gets off (decided on the server; the client follows its riding state). */
    @Override
    public void rideTick() {
        if (!this.level().isClientSide && this.isShiftKeyDown() && this.isPassenger()) {
            this.stopRiding();
            this.setShiftKeyDown(false);
            return;
        }
        super.rideTick();
    }

    @Override
    protected void tickDeath() {
        this.deathTime++;
    }

    @Override
    protected void dropEquipment() {
        if (!this.level().getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_KEEPINVENTORY)) {
            // Items with the curse of vanishing are not destroyed first as in Minecraft; they drop
            // like the rest.
            this.inventory.dropAll();
        }
    }

    @Override
    protected boolean isImmobile() {
        // Sleeping does not make the player immobile here, unlike Minecraft.
        return super.isImmobile();
    }

    /** Players walk from the input the client sets (xxa/zza), with the abilities' walking speed. */
    @Override
    public float getSpeed() {
        return (float) this.getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    // ---- saving ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Inventory", this.inventory.save(new ListTag()));
        tag.putInt("SelectedItemSlot", this.inventory.selected);
        tag.putInt("XpLevel", this.experienceLevel);
        // experienceProgress is not saved (Minecraft writes it as XpP), so progress within a level
        // is lost on reload.
        tag.putInt("XpTotal", this.totalExperience);
        this.foodData.addAdditionalSaveData(tag);
        CompoundTag abilitiesTag = new CompoundTag();
        abilitiesTag.putBoolean("invulnerable", this.abilities.invulnerable);
        abilitiesTag.putBoolean("flying", this.abilities.flying);
        abilitiesTag.putBoolean("mayfly", this.abilities.mayfly);
        abilitiesTag.putBoolean("instabuild", this.abilities.instabuild);
        abilitiesTag.putBoolean("mayBuild", this.abilities.mayBuild);
        tag.put("abilities", abilitiesTag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND));
        this.inventory.selected = tag.getInt("SelectedItemSlot");
        this.experienceLevel = tag.getInt("XpLevel");
        this.totalExperience = tag.getInt("XpTotal");
        this.foodData.readAdditionalSaveData(tag);
        if (tag.contains("abilities", Tag.TAG_COMPOUND)) {
            CompoundTag abilitiesTag = tag.getCompound("abilities");
            this.abilities.invulnerable = abilitiesTag.getBoolean("invulnerable");
            this.abilities.flying = abilitiesTag.getBoolean("flying");
            this.abilities.mayfly = abilitiesTag.getBoolean("mayfly");
            this.abilities.instabuild = abilitiesTag.getBoolean("instabuild");
            this.abilities.mayBuild = abilitiesTag.getBoolean("mayBuild");
        }
    }
}
