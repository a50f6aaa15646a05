/*
 * Holds the latest economy values from the server's sync packet in static fields. update
 * overwrites every field and records the local receipt time, and reset zeroes them all. The two
 * countdown getters estimate the current value by subtracting the ticks elapsed since that
 * receipt.
 */
package com.bellaren.deathwithwings.client;

import com.bellaren.deathwithwings.network.EconomySyncPacket;

public final class EconomyClientState {
	private static int pointTenths;
	private static long money;
	private static long fundraiserAmount;
	private static long fundraiserRemainingTicks;
	private static long fundraiserTotalTicks;
	private static long fundraiserCooldownTicks;
	private static boolean reconnaissanceUnlocked;
	/**
	 * Local System.nanoTime at the last update, the base for both countdown estimates; zero after
	 * reset.
	 */
	private static long receivedAtNanos;

	private EconomyClientState() {
	}

	public static void update(EconomySyncPacket packet) {
		pointTenths = packet.pointTenths();
		money = packet.money();
		fundraiserAmount = packet.fundraiserAmount();
		fundraiserRemainingTicks = packet.fundraiserRemainingTicks();
		fundraiserTotalTicks = packet.fundraiserTotalTicks();
		fundraiserCooldownTicks = packet.fundraiserCooldownTicks();
		reconnaissanceUnlocked = packet.reconnaissanceUnlocked();
		receivedAtNanos = System.nanoTime();
	}

	public static int pointTenths() {
		return pointTenths;
	}

	public static long money() {
		return money;
	}

	public static long fundraiserAmount() {
		return fundraiserAmount;
	}

	public static long fundraiserRemainingTicks() {
		// A non-positive amount means no fundraiser is running, so 0 is returned whatever stale
		// tick count remains.
		if (fundraiserAmount <= 0L) {
			return 0L;
		}
		// 50 ms per game tick, counted since the last sync
		long elapsedTicks = Math.max(0L, (System.nanoTime() - receivedAtNanos) / 50_000_000L);
		// Example: synced with 200 ticks left, 3.2 s later elapsed is 64 ticks and 136 is
		// returned; once elapsed passes the synced value the result stays at 0.
		return Math.max(0L, fundraiserRemainingTicks - elapsedTicks);
	}

	public static long fundraiserTotalTicks() {
		return fundraiserTotalTicks;
	}

	public static long fundraiserCooldownTicks() {
		// The cooldown counts down on its own, independent of fundraiserAmount, using the same
		// receipt time.
		if (fundraiserCooldownTicks <= 0L) {
			return 0L;
		}
		long elapsedTicks = Math.max(0L, (System.nanoTime() - receivedAtNanos) / 50_000_000L);
		return Math.max(0L, fundraiserCooldownTicks - elapsedTicks);
	}

	public static boolean reconnaissanceUnlocked() {
		return reconnaissanceUnlocked;
	}

	/**
	 * After reset both countdowns return 0 because their synced values are zero.
	 */
	public static void reset() {
		pointTenths = 0;
		money = 0L;
		fundraiserAmount = 0L;
		fundraiserRemainingTicks = 0L;
		fundraiserTotalTicks = 0L;
		fundraiserCooldownTicks = 0L;
		reconnaissanceUnlocked = false;
		receivedAtNanos = 0L;
	}
}
