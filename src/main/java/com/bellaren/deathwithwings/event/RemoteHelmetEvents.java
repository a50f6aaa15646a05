package com.bellaren.deathwithwings.event;

import com.bellaren.deathwithwings.entity.FpvDroneEntity;
import com.bellaren.deathwithwings.entity.TolokaEntity;
import com.bellaren.deathwithwings.entity.VampireDroneEntity;
import com.bellaren.deathwithwings.item.RemoteControlHeadgear;
import com.bellaren.deathwithwings.network.ModNetworking;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

// Drones are flown through the remote-control headgear: taking it off ends the control of every drone the
// player is flying. (Launching and pairing already ask for the headgear in the drones and the FPV item.)
public final class RemoteHelmetEvents {
	private static final double CONTROL_SEARCH_RANGE = 1024.0D;

	private RemoteHelmetEvents() {
	}

	@SubscribeEvent
	public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
		if (event.getSlot() != EquipmentSlot.HEAD
				|| !(event.getEntity() instanceof ServerPlayer player)
				|| isHeadgear(event.getTo())) {
			return;
		}

		for (Entity entity : player.level().getEntitiesOfClass(Entity.class,
				player.getBoundingBox().inflate(CONTROL_SEARCH_RANGE), RemoteHelmetEvents::isDrone)) {
			if (entity instanceof VampireDroneEntity vampire && vampire.isControlledBy(player)) {
				ModNetworking.sendStopControl(player, vampire.getId());
				vampire.stopControl();
			} else if (entity instanceof TolokaEntity toloka) {
				toloka.requestStopControl(player);
			} else if (entity instanceof FpvDroneEntity fpv && fpv.getControllerForRewards() == player) {
				// An FPV cannot land: losing its link ends the flight as the empty battery does
				ModNetworking.sendTargetMarker(player, fpv.getId(), "");
				ModNetworking.sendStopControl(player, fpv.getId(), true);
				fpv.discard();
			}
		}
	}

	private static boolean isHeadgear(ItemStack stack) {
		return !stack.isEmpty() && stack.getItem() instanceof RemoteControlHeadgear;
	}

	private static boolean isDrone(Entity entity) {
		return entity instanceof VampireDroneEntity
				|| entity instanceof TolokaEntity
				|| entity instanceof FpvDroneEntity;
	}
}
