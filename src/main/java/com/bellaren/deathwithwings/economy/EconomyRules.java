/*
 * Fixed economy numbers plus the rule mapping a fundraiser amount to its duration.
 */
package com.bellaren.deathwithwings.economy;

public final class EconomyRules {
	public static final long DAILY_INCOME = 10_000L;
	public static final long MIN_FUNDRAISER = 100_000L;
	public static final long MAX_FUNDRAISER = 1_000_000L;
	public static final long TICKS_PER_DAY = 24_000L;

	private EconomyRules() {
	}

	/**
	 * Clamps to 100k to 1M, then grows exponentially from 10 to 300 minutes at 20 ticks per
	 * second; 550k gives 10·√30 ≈ 54.77 minutes, or 65727 ticks.
	 */
	public static long fundraiserDurationTicks(long amount) {
		long bounded = Math.max(MIN_FUNDRAISER, Math.min(MAX_FUNDRAISER, amount));
		double progress = (bounded - MIN_FUNDRAISER) / (double) (MAX_FUNDRAISER - MIN_FUNDRAISER);
		double minutes = 10.0D * Math.pow(30.0D, progress);
		return Math.round(minutes * 60.0D * 20.0D);
	}
}
