/*
 * Links invader kills and online players to the economy and advancement code through Forge event
 * hooks. On login, and once every 20 server ticks for every online player, the root advancement is
 * awarded and EconomyService.processAndSync runs; the periodic pass also checks inventories. When
 * an invader that is not a deserter dies, the kill goes to a player who caused it directly or who
 * controls the FPV drone involved. Kills made by artillery bombs still earn the invader point but
 * skip the kill advancements.
 */
package com.bellaren.deathwithwings.event;

import com.bellaren.deathwithwings.advancement.ModAdvancements;
import com.bellaren.deathwithwings.economy.EconomyService;
import com.bellaren.deathwithwings.entity.DroneBombEntity;
import com.bellaren.deathwithwings.entity.FpvDroneEntity;
import com.bellaren.deathwithwings.entity.InvaderEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class EconomyEvents {
	private EconomyEvents() {
	}

	@SubscribeEvent
	public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			ModAdvancements.awardRoot(player);
			EconomyService.processAndSync(player);
		}
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent.Post event) {
		// Tick counts 20, 40 and 60 pass and 21 returns, so the loop runs once a second at the
		// normal 20 ticks per second.
		if (event.getServer().getTickCount() % 20 != 0) {
			return;
		}
		for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
			ModAdvancements.awardRoot(player);
			ModAdvancements.checkInventory(player);
			EconomyService.processAndSync(player);
		}
	}

	@SubscribeEvent
	public static void onLivingDeath(LivingDeathEvent event) {
		// Deserter invaders give no reward or advancement to anyone.
		if (event.getEntity() instanceof InvaderEntity invader && !invader.isDeserter()) {
			ServerPlayer creditedPlayer = null;
			// getEntity is the responsible party, such as the player who fired a shot or the drone
			// itself.
			Entity responsible = event.getSource().getEntity();
			if (responsible instanceof ServerPlayer player) {
				creditedPlayer = player;
			} else if (responsible instanceof FpvDroneEntity fpv) {
				creditedPlayer = fpv.getControllerForRewards();
			}
			// Fallback for when the responsible entity yielded no player; if the drone's
			// getControllerForRewards also returns null, nobody is credited.
			if (creditedPlayer == null && event.getSource().getDirectEntity() instanceof FpvDroneEntity fpv) {
				creditedPlayer = fpv.getControllerForRewards();
			}
			if (creditedPlayer != null) {
				Entity direct = event.getSource().getDirectEntity();
				// Only a DroneBombEntity flagged as artillery counts as a strike kill; it skips
				// the kill advancement and death record but still earns the point below.
				boolean strikeKill = direct instanceof DroneBombEntity bomb && bomb.isArtillery();
				if (!strikeKill) {
					ModAdvancements.awardInvaderKill(creditedPlayer);
					ModAdvancements.recordInvaderDeath(creditedPlayer, direct, responsible);
				}
				EconomyService.addInvaderPoint(creditedPlayer);
			}
		}
	}
}
