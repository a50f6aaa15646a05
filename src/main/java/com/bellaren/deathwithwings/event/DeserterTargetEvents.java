package com.bellaren.deathwithwings.event;

import com.bellaren.deathwithwings.entity.InvaderEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

// Deserters are invaders (and so Enemy mobs) fighting on the player's side: iron golems and other mobs that
// hunt Enemy mobs leave them alone. Only invaders still take a deserter as their target, and a deserter never
// takes its owner or another deserter, whoever hit it.
public final class DeserterTargetEvents {
	private DeserterTargetEvents() {
	}

	@SubscribeEvent
	public static void onChangeTarget(LivingChangeTargetEvent event) {
		LivingEntity newTarget = event.getNewTarget();
		boolean deserterTarget = newTarget instanceof InvaderEntity target && target.isDeserter();
		if (event.getEntity() instanceof InvaderEntity invader
				? invader.isDeserter() && (deserterTarget || newTarget != null && invader.isOwnedBy(newTarget.getUUID()))
				: deserterTarget) {
			event.setCanceled(true);
		}
	}
}
