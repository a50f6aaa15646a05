/*
 * Implements an AK-47 whose magazine is stored as item damage and whose fire mode is a boolean in
 * the stack's custom data. Ammo is full when damage is zero; getAmmo and setAmmo convert between
 * the two, and every other method goes through them. Using the item only starts a long hold with
 * no animation. Shots come from shootFromPlayer, which checks ammo and cooldown, spends one round,
 * sets the cooldown and calls fire. fire plays the sound on the given level and, on the server
 * only, spawns the bullet and smoke. Reloading is server-side and takes bullet items from the main
 * inventory unless the player is in creative mode.
 */
package com.bellaren.deathwithwings.item;

import com.bellaren.deathwithwings.entity.AkBulletEntity;
import com.bellaren.deathwithwings.network.ModNetworking;
import com.bellaren.deathwithwings.sound.ModSounds;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Ak47Item extends Item {
    /**
     * The AK47 registration also uses this as the item's durability, so one point of damage equals
     * one missing round.
     */
    public static final int MAX_AMMO = 30;
    public static final float DAMAGE = 5.0F;
    public static final float BULLET_SPEED = 10.0F;
    /**
     * Cooldown in ticks after a semi-automatic shot; automatic fire uses the shorter
     * AUTO_COOLDOWN_TICKS.
     */
    private static final int COOLDOWN_TICKS = 20;
    private static final int AUTO_COOLDOWN_TICKS = 10;
    /**
     * Key in the stack's custom data tag that holds the fire mode.
     */
    private static final String AUTOMATIC_TAG = "Automatic";

    public Ak47Item(Properties properties) {
        super(properties);
    }

    public static ItemStack createLoaded() {
        return createLoaded(false);
    }

    /**
     * Returns a new stack with a full magazine in the requested fire mode.
     */
    public static ItemStack createLoaded(boolean automatic) {
        ItemStack stack = new ItemStack(ModItems.AK47.get());
        setAmmo(stack, MAX_AMMO);
        setAutomatic(stack, automatic);
        return stack;
    }

    public static boolean isAutomatic(ItemStack stack) {
        if (!stack.is(ModItems.AK47.get())) {
            return false;
        }

        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // A missing key reads as false, so stacks without the tag are semi-automatic.
        return data.copyTag().getBoolean(AUTOMATIC_TAG);
    }

    public static void setAutomatic(ItemStack stack, boolean automatic) {
        if (!stack.is(ModItems.AK47.get())) {
            return;
        }

        // Edits a copy of the existing tag and stores it as a new component, so other keys in the
        // tag are kept.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putBoolean(AUTOMATIC_TAG, automatic);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Returns the new mode. On a stack that is not an AK-47 it returns true and leaves the stack
     * unchanged.
     */
    public static boolean toggleAutomatic(ItemStack stack) {
        boolean automatic = !isAutomatic(stack);
        setAutomatic(stack, automatic);
        return automatic;
    }

    public static int getAmmo(ItemStack stack) {
        if (!stack.is(ModItems.AK47.get())) {
            return 0;
        }

        // With max damage 30 and damage 12, ammo is 18. The clamp keeps the result within 0..30.
        return Mth.clamp(stack.getMaxDamage() - stack.getDamageValue(), 0, MAX_AMMO);
    }

    public static void setAmmo(ItemStack stack, int ammo) {
        if (!stack.is(ModItems.AK47.get())) {
            return;
        }

        // Inverse of getAmmo. Ammo 18 gives damage 12, ammo 35 clamps to damage 0, and ammo -3
        // clamps to damage 30.
        stack.setDamageValue(Mth.clamp(MAX_AMMO - ammo, 0, MAX_AMMO));
    }

    /**
     * Returns false and changes nothing when the magazine is empty.
     */
    public static boolean consumeAmmo(ItemStack stack) {
        int ammo = getAmmo(stack);
        if (ammo <= 0) {
            return false;
        }

        setAmmo(stack, ammo - 1);
        return true;
    }

    public static void reloadFromInventory(Player player, ItemStack stack) {
        if (player.level().isClientSide || !stack.is(ModItems.AK47.get())) {
            return;
        }

        int missing = MAX_AMMO - getAmmo(stack);
        if (missing <= 0) {
            player.displayClientMessage(Component.translatable("message.deathwithwings.ak47_magazine_full"), true);
            return;
        }

        // In creative mode the missing rounds are loaded without needing bullets and none are
        // removed. Otherwise loading is capped by the bullets carried. For example, 12 rounds with
        // 7 bullets carried gives toLoad 7 and a new total of 19.
        int available = player.getAbilities().instabuild ? missing : countInventoryBullets(player);
        int toLoad = Math.min(missing, available);
        if (toLoad <= 0) {
            player.displayClientMessage(Component.translatable("message.deathwithwings.ak47_no_bullets"), true);
            return;
        }

        if (!player.getAbilities().instabuild) {
            removeInventoryBullets(player, toLoad);
        }

        setAmmo(stack, getAmmo(stack) + toLoad);
        player.displayClientMessage(Component.translatable("message.deathwithwings.ak47_reloaded", toLoad), true);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Fails on an empty magazine. Otherwise the item is only held; no shot happens here.
        if (getAmmo(stack) <= 0) {
            return InteractionResultHolder.fail(stack);
        }

        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // A very long use duration keeps the hold from ending on its own.
        return 72000;
    }

    public static boolean shootFromPlayer(Player player, ItemStack stack) {
        return shootFromPlayer(player, stack, false);
    }

    public static boolean shootFromPlayer(Player player, ItemStack stack, boolean automatic) {
        if (player.level().isClientSide || getAmmo(stack) <= 0) {
            return false;
        }

        // The cooldown is keyed on the item, not the stack, so it covers every AK-47 the player
        // holds.
        if (player.getCooldowns().isOnCooldown(stack.getItem())) {
            return false;
        }

        consumeAmmo(stack);
        player.getCooldowns().addCooldown(stack.getItem(), automatic ? AUTO_COOLDOWN_TICKS : COOLDOWN_TICKS);
        player.awardStat(Stats.ITEM_USED.get(stack.getItem()));
        // The muzzle point is 0.45 blocks ahead of the eye along the look direction.
        Vec3 muzzle = player.getEyePosition().add(player.getLookAngle().scale(0.45D));
        fire(player.level(), player, muzzle, player.getLookAngle());
        return true;
    }

    public static void fire(Level level, LivingEntity shooter, Vec3 muzzle, Vec3 direction) {
        // A near-zero direction cannot be normalized, so the shooter's look angle is used instead.
        Vec3 normalized = direction.lengthSqr() < 0.00001D ? shooter.getLookAngle() : direction.normalize();
        // The pitch is randomized within 1.55 to 1.73.
        float pitch = 1.55F + shooter.getRandom().nextFloat() * 0.18F;
        level.playSound(null, muzzle.x, muzzle.y, muzzle.z, ModSounds.AK47_SHOOT.get(), SoundSource.PLAYERS, 1.08F, pitch);
        if (level instanceof ServerLevel serverLevel) {
            AkBulletEntity bullet = new AkBulletEntity(level, shooter, muzzle.x, muzzle.y, muzzle.z);
            // The bullet flies at BULLET_SPEED with an inaccuracy of 0.7.
            bullet.shoot(normalized.x, normalized.y, normalized.z, BULLET_SPEED, 0.7F);
            level.addFreshEntity(bullet);
            serverLevel.sendParticles(ParticleTypes.SMOKE, muzzle.x, muzzle.y, muzzle.z, 5, 0.035D, 0.035D, 0.035D, 0.018D);
            // Only non-player shooters trigger the networked muzzle effect.
            if (!(shooter instanceof Player)) {
                ModNetworking.sendAk47MuzzleEffect(shooter, muzzle, normalized, pitch);
            }
        }
    }

    private static int countInventoryBullets(Player player) {
        int total = 0;
        // Counts bullets only in the main inventory list, not in the offhand or armor slots.
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(ModItems.BULLET.get())) {
                total += stack.getCount();
            }
        }
        return total;
    }

    /**
     * Takes bullets from the earliest matching slots first and stops once the amount is met.
     * Callers pass no more than countInventoryBullets found.
     */
    private static void removeInventoryBullets(Player player, int amount) {
        int remaining = amount;
        for (ItemStack stack : player.getInventory().items) {
            if (!stack.is(ModItems.BULLET.get())) {
                continue;
            }

            int removed = Math.min(remaining, stack.getCount());
            stack.shrink(removed);
            remaining -= removed;
            if (remaining <= 0) {
                return;
            }
        }
    }
}
