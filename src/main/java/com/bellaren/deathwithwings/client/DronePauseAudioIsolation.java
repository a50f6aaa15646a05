/*
 * When a pause screen opens while the drone is being controlled, this stops every playing sound
 * and blocks new ones while that same screen stays open. It also reports that listener updates
 * should be suppressed. A per-tick check ends the isolation once control stops or the screen
 * changes.
 */
package com.bellaren.deathwithwings.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "deathwithwings", value = Dist.CLIENT)
public final class DronePauseAudioIsolation {
	private static boolean isolated;
	/**
	 * The pause screen instance that started isolation; sounds are blocked only while this exact
	 * instance is the current screen.
	 */
	private static Screen isolatedScreen;

	private DronePauseAudioIsolation() {
	}

	public static boolean shouldSuppressListenerUpdate() {
		return isolated && ClientDroneController.isControlling();
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onScreenOpening(ScreenEvent.Opening event) {
		Screen next = event.getNewScreen();
		if (!ClientDroneController.isControlling() || next == null || !next.isPauseScreen()) {
			return;
		}
		isolated = true;
		isolatedScreen = next;
		Minecraft.getInstance().getSoundManager().stop();
		// Runs after the global stop so strike audio tracking is cleared of sounds that stop()
		// just ended.
		StrikeAudioController.clearTrackingAfterGlobalSoundStop();
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onSoundPlay(PlaySoundEvent event) {
		if (!isolated || Minecraft.getInstance().screen != isolatedScreen) {
			return;
		}
		// A null sound cancels playback of this request.
		event.setSound(null);
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent.Post event) {
		if (!isolated) {
			return;
		}
		Screen current = Minecraft.getInstance().screen;
		// Losing control, closing the screen or opening a different one all end isolation, so a
		// later pause screen can start it again.
		if (!ClientDroneController.isControlling() || current == null || current != isolatedScreen) {
			isolated = false;
			isolatedScreen = null;
		}
	}
}
