package com.bellaren.deathwithwings.event;

import com.bellaren.deathwithwings.entity.InvaderEntity;

import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

// Deserters are invaders (and so Enemy mobs) fighting on the player's side: iron golems and other mobs that
// hunt Enemy mobs leave them alone. Only invaders still take a deserter as their target.
public final class DeserterTargetEvents {
	private DeserterTargetEvents() {
	}

	@SubscribeEvent
	public static void onChangeTarget(LivingChangeTargetEvent event) {
		if (event.getNewTarget() instanceof InvaderEntity target
				&& target.isDeserter()
				&& !(event.getEntity() instanceof InvaderEntity)) {
			event.setCanceled(true);
		}
	}
}
