/*
 * Applies two effects of the bellaren item through Forge event hooks. A hit that the player lands
 * with their own body while holding a bellaren in the main hand deals at least the item's scaled
 * attack damage. When a player would die holding a bellaren that still has a charge, in either
 * hand with the main hand checked first, the death is cancelled. One charge, tracked as item
 * damage, is then spent, and the player is healed, fed and buffed, with totem particles and sound.
 */
package com.bellaren.deathwithwings.event;

import com.bellaren.deathwithwings.advancement.ModAdvancements;
import com.bellaren.deathwithwings.item.ModItems;
import com.bellaren.deathwithwings.item.BellarenItem;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class BellarenEvents {
	private BellarenEvents() {
	}

	@SubscribeEvent
	public static void onLivingDamage(LivingDamageEvent event) {
		Entity directEntity = event.getSource().getDirectEntity();
		// Requiring the direct entity to be the player leaves out arrows and other thrown or fired
		// damage, so only direct melee hits are boosted.
		if (event.getSource().getEntity() instanceof Player player
				&& directEntity == player
				&& player.getMainHandItem().is(ModItems.BELLAREN.get())) {
			// Math.max only ever raises the hit: an incoming 12 against a scaled 8 stays 12, and
			// an incoming 5 becomes 8.
			event.setAmount(Math.max(event.getAmount(), BellarenItem.scaledAttackDamage(player)));
		}
	}

	// A held bellaren cancels the player's death and revives them, using up one charge
	@SubscribeEvent
	public static void onLivingDeath(LivingDeathEvent event) {
		if (!(event.getEntity() instanceof Player player)) {
			return;
		}
		// findBellaren returns ItemStack.EMPTY when neither hand holds a bellaren with a charge
		// left, so the death then proceeds normally.
		ItemStack bellaren = findBellaren(player);
		if (bellaren.isEmpty()) {
			return;
		}

		// Cancelling LivingDeathEvent keeps the player alive, and the steps below restore them
		// where they stand.
		event.setCanceled(true);
		consumeRevivalCharge(player, bellaren);
		if (player instanceof ServerPlayer serverPlayer) {
			ModAdvancements.awardBellarenRevival(serverPlayer);
		}
		// Effects are cleared first, so the buffs added below are the only ones active; durations
		// are in ticks (1200 is one minute) and amplifiers start at 0, so 2 means level III.
		player.removeAllEffects();
		player.setHealth(player.getMaxHealth());
		// 20 is a full hunger bar, and zero exhaustion delays the next hunger drain.
		player.getFoodData().setFoodLevel(20);
		player.getFoodData().setSaturation(20.0f);
		player.getFoodData().setExhaustion(0.0f);
		player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 1200, 0));
		player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 1200, 2));
		player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 1200, 4));
		player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 600, 4));
		player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600, 1));

		if (player.level() instanceof ServerLevel serverLevel) {
			// Particles are centred at mid-height of the player's bounding box; they are only sent
			// from the server level.
			serverLevel.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, player.getX(), player.getY() + player.getBbHeight() * 0.5, player.getZ(), 60, 0.45, 0.65, 0.45, 0.25);
			serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0f, 1.0f);
		}
	}

	/**
	 * The main hand wins when both hands qualify, so its stack is the one that loses a charge.
	 */
	private static ItemStack findBellaren(Player player) {
		ItemStack mainHand = player.getMainHandItem();
		if (isUsableBellaren(mainHand)) {
			return mainHand;
		}
		ItemStack offhand = player.getOffhandItem();
		if (isUsableBellaren(offhand)) {
			return offhand;
		}
		return ItemStack.EMPTY;
	}

	private static boolean isUsableBellaren(ItemStack stack) {
		// Damage counts used charges: with max damage 3, damage values 0, 1 and 2 are usable.
		return stack.is(ModItems.BELLAREN.get()) && stack.getDamageValue() < stack.getMaxDamage();
	}

	private static void consumeRevivalCharge(Player player, ItemStack bellaren) {
		// With max damage 3, damage 2 becomes 3, which reaches the limit, so the stack shrinks and
		// the item is used up; damage 1 just becomes 2.
		int nextDamage = bellaren.getDamageValue() + 1;
		if (nextDamage >= bellaren.getMaxDamage()) {
			bellaren.shrink(1);
		} else {
			bellaren.setDamageValue(nextDamage);
		}
		// Pushes the changed stack to the player's open menu right away.
		player.containerMenu.broadcastChanges();
	}
}
