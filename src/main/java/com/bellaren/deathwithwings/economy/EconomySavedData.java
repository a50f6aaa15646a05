/*
 * Keeps each player's points, money, fundraiser and reconnaissance unlock in one world saved-data
 * object, keyed by player UUID and stored as an NBT list. Every public operation first finds or
 * creates the player's account. It then settles it lazily: it credits daily income for each day
 * that has passed and pays out any fundraiser whose end tick has been reached. Only then does it
 * read or change balances. Changes call setDirty so the data storage writes them out. Points are
 * held in tenths.
 */
package com.bellaren.deathwithwings.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public final class EconomySavedData extends SavedData {
	private static final String DATA_NAME = "deathwithwings_economy";
	/**
	 * Added to the tick at which a fundraiser is cleared to set the next allowed start; 72,000
	 * ticks is one hour at the standard 20 ticks per second.
	 */
	private static final long FUNDRAISER_COOLDOWN_TICKS = 72_000L;
	/**
	 * A fresh instance comes from the constructor and a stored one from load; no data-fixer type
	 * is given.
	 */
	private static final SavedData.Factory<EconomySavedData> FACTORY =
			new SavedData.Factory<>(EconomySavedData::new, EconomySavedData::load, null);

	private final Map<UUID, Account> accounts = new HashMap<>();

	/**
	 * Always taken from the overworld's storage, so every dimension shares one instance, created
	 * on first request.
	 */
	public static EconomySavedData get(MinecraftServer server) {
		return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
	}

	/**
	 * Entries without a Player UUID are skipped and negative amounts are clamped to zero. When
	 * PointTenths is absent, the whole-point Points field is scaled, so Points 7 becomes 70
	 * tenths. A missing LastIncomeDay reads as 0, not the -1 default.
	 */
	public static EconomySavedData load(CompoundTag tag, HolderLookup.Provider lookup) {
		EconomySavedData data = new EconomySavedData();
		ListTag list = tag.getList("Accounts", Tag.TAG_COMPOUND);
		for (int index = 0; index < list.size(); index++) {
			CompoundTag accountTag = list.getCompound(index);
			if (!accountTag.hasUUID("Player")) continue;
			Account account = new Account();
			account.pointTenths = Math.max(0, accountTag.contains("PointTenths")
					? accountTag.getInt("PointTenths")
					: accountTag.getInt("Points") * 10);
			account.money = Math.max(0L, accountTag.getLong("Money"));
			account.lastIncomeDay = accountTag.getLong("LastIncomeDay");
			account.fundraiserAmount = Math.max(0L, accountTag.getLong("FundraiserAmount"));
			account.fundraiserStartTick = Math.max(0L, accountTag.getLong("FundraiserStart"));
			account.fundraiserEndTick = Math.max(0L, accountTag.getLong("FundraiserEnd"));
			account.fundraiserCooldownUntilTick = Math.max(0L,
					accountTag.getLong("FundraiserCooldownUntil"));
			account.reconnaissanceUnlocked = accountTag.getBoolean("ReconnaissanceUnlocked");
			data.accounts.put(accountTag.getUUID("Player"), account);
		}
		return data;
	}

	/**
	 * Points is written as the truncated whole value beside PointTenths, so 75 tenths also saves
	 * Points 7; load prefers PointTenths.
	 */
	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
		ListTag list = new ListTag();
		for (Map.Entry<UUID, Account> entry : accounts.entrySet()) {
			Account account = entry.getValue();
			CompoundTag accountTag = new CompoundTag();
			accountTag.putUUID("Player", entry.getKey());
			accountTag.putInt("PointTenths", account.pointTenths);
			accountTag.putInt("Points", account.pointTenths / 10);
			accountTag.putLong("Money", account.money);
			accountTag.putLong("LastIncomeDay", account.lastIncomeDay);
			accountTag.putLong("FundraiserAmount", account.fundraiserAmount);
			accountTag.putLong("FundraiserStart", account.fundraiserStartTick);
			accountTag.putLong("FundraiserEnd", account.fundraiserEndTick);
			accountTag.putLong("FundraiserCooldownUntil", account.fundraiserCooldownUntilTick);
			accountTag.putBoolean("ReconnaissanceUnlocked", account.reconnaissanceUnlocked);
			list.add(accountTag);
		}
		tag.put("Accounts", list);
		return tag;
	}

	/**
	 * Settling first means the view already includes pending income and any fundraiser that just
	 * finished.
	 */
	public EconomySnapshot snapshot(ServerPlayer player) {
		MinecraftServer server = player.getServer();
		Account account = getOrCreate(player.getUUID(), server);
		process(account, server);
		return snapshot(account, server);
	}

	/**
	 * Callers pass whole points, which are scaled to tenths; zero or negative amounts change
	 * nothing.
	 */
	public void addPoints(ServerPlayer player, int points) {
		if (points <= 0) return;
		Account account = getOrCreate(player.getUUID(), player.getServer());
		process(account, player.getServer());
		account.pointTenths = Math.min(Integer.MAX_VALUE, account.pointTenths + points * 10);
		setDirty();
	}

	public void addMoney(ServerPlayer player, long amount) {
		if (amount <= 0L) return;
		Account account = getOrCreate(player.getUUID(), player.getServer());
		process(account, player.getServer());
		account.money = saturatingAdd(account.money, amount);
		setDirty();
	}

	/**
	 * Only one currency is charged, chosen by usePoints, and the other cost argument is ignored.
	 * On a shortfall it returns false and takes nothing.
	 */
	public boolean spend(ServerPlayer player, int pointTenthsCost, long moneyCost, boolean usePoints) {
		Account account = getOrCreate(player.getUUID(), player.getServer());
		process(account, player.getServer());
		if (usePoints) {
			if (account.pointTenths < pointTenthsCost) return false;
			account.pointTenths -= pointTenthsCost;
		} else if (account.money < moneyCost) {
			return false;
		} else {
			account.money -= moneyCost;
		}
		setDirty();
		return true;
	}

	/**
	 * A one-time unlock: it fails if already unlocked or if the points are short, and then charges
	 * nothing.
	 */
	public boolean unlockReconnaissance(ServerPlayer player, int pointTenthsCost) {
		Account account = getOrCreate(player.getUUID(), player.getServer());
		process(account, player.getServer());
		if (account.reconnaissanceUnlocked || account.pointTenths < pointTenthsCost)
			return false;
		account.pointTenths -= pointTenthsCost;
		account.reconnaissanceUnlocked = true;
		setDirty();
		return true;
	}

	public boolean isReconnaissanceUnlocked(ServerPlayer player) {
		Account account = getOrCreate(player.getUUID(), player.getServer());
		process(account, player.getServer());
		return account.reconnaissanceUnlocked;
	}

	/**
	 * Settling first pays out and clears a fundraiser that has already ended, so the active check
	 * below sees it as gone. The cooldown is set by that clear.
	 */
	public boolean startFundraiser(ServerPlayer player, long amount) {
		if (amount < EconomyRules.MIN_FUNDRAISER || amount > EconomyRules.MAX_FUNDRAISER)
			return false;
		MinecraftServer server = player.getServer();
		Account account = getOrCreate(player.getUUID(), server);
		process(account, server);
		if (account.fundraiserAmount > 0L) return false;
		long now = currentGameTick(server);
		if (now < account.fundraiserCooldownUntilTick) return false;
		account.fundraiserAmount = amount;
		account.fundraiserStartTick = now;
		account.fundraiserEndTick = now + EconomyRules.fundraiserDurationTicks(amount);
		setDirty();
		return true;
	}

	/**
	 * Only income is settled here, so a fundraiser past its end is handled below. Elapsed is
	 * clamped to the duration, which pays the full amount in that case. Otherwise payout is pro
	 * rata: amount 1000, duration 2000, elapsed 500 gives 250. The cooldown starts now.
	 */
	public boolean cancelFundraiser(ServerPlayer player) {
		MinecraftServer server = player.getServer();
		Account account = getOrCreate(player.getUUID(), server);
		processIncome(account, server);
		if (account.fundraiserAmount <= 0L) return false;

		long now = currentGameTick(server);
		// The floor of 1 prevents division by zero when start and end are equal.
		long duration = Math.max(1L, account.fundraiserEndTick - account.fundraiserStartTick);
		long elapsed = Math.max(0L, Math.min(duration, now - account.fundraiserStartTick));
		long earned = Math.max(0L, Math.min(account.fundraiserAmount,
				Math.floorDiv(account.fundraiserAmount * elapsed, duration)));
		account.money = saturatingAdd(account.money, earned);
		clearFundraiser(account, now);
		setDirty();
		return true;
	}

	/**
	 * True only when this call completed a fundraiser.
	 */
	public boolean process(ServerPlayer player) {
		Account account = getOrCreate(player.getUUID(), player.getServer());
		return process(account, player.getServer()) >= 0L;
	}

	/**
	 * Returns the paid amount of a fundraiser completed on this call, or -1 if none completed.
	 */
	public long processAndGetCompletedFundraiser(ServerPlayer player) {
		Account account = getOrCreate(player.getUUID(), player.getServer());
		return process(account, player.getServer());
	}

	/**
	 * A new account starts its income clock at the current day, so it gets no back pay for earlier
	 * days.
	 */
	private Account getOrCreate(UUID uuid, MinecraftServer server) {
		Account account = accounts.get(uuid);
		if (account != null) return account;
		account = new Account();
		account.lastIncomeDay = currentDay(server);
		accounts.put(uuid, account);
		setDirty();
		return account;
	}

	/**
	 * A finished fundraiser pays its full amount. Its cooldown counts from the end tick, not now,
	 * so an account settled late may already be partly or fully out of cooldown.
	 */
	private long process(Account account, MinecraftServer server) {
		boolean changed = processIncome(account, server);
		long completed = -1L;
		long now = currentGameTick(server);
		if (account.fundraiserAmount > 0L && now >= account.fundraiserEndTick) {
			completed = account.fundraiserAmount;
			account.money = saturatingAdd(account.money, account.fundraiserAmount);
			clearFundraiser(account, account.fundraiserEndTick);
			changed = true;
		}
		if (changed) setDirty();
		return completed;
	}

	/**
	 * A lastIncomeDay of -1 means not yet set, and only records today. Otherwise each whole day
	 * passed earns DAILY_INCOME: last day 3 and current day 5 pays 2 × DAILY_INCOME. If the day
	 * moves backwards, nothing is paid and the stored day stays put.
	 */
	private boolean processIncome(Account account, MinecraftServer server) {
		boolean changed = false;
		long day = currentDay(server);
		if (account.lastIncomeDay < 0L) {
			account.lastIncomeDay = day;
			changed = true;
		} else if (day > account.lastIncomeDay) {
			long days = day - account.lastIncomeDay;
			account.money = saturatingAdd(account.money,
					saturatingMultiply(days, EconomyRules.DAILY_INCOME));
			account.lastIncomeDay = day;
			changed = true;
		}
		return changed;
	}

	private void clearFundraiser(Account account, long now) {
		account.fundraiserAmount = 0L;
		account.fundraiserStartTick = 0L;
		account.fundraiserEndTick = 0L;
		account.fundraiserCooldownUntilTick = now + FUNDRAISER_COOLDOWN_TICKS;
	}

	/**
	 * Remaining time and duration are reported only while a fundraiser is active; cooldown is
	 * reported only while none is.
	 */
	private EconomySnapshot snapshot(Account account, MinecraftServer server) {
		long now = currentGameTick(server);
		long remaining = account.fundraiserAmount > 0L
				? Math.max(0L, account.fundraiserEndTick - now)
				: 0L;
		long duration = account.fundraiserAmount > 0L
				? Math.max(0L, account.fundraiserEndTick - account.fundraiserStartTick)
				: 0L;
		long cooldown = account.fundraiserAmount <= 0L
				? Math.max(0L, account.fundraiserCooldownUntilTick - now)
				: 0L;
		return new EconomySnapshot(account.pointTenths, account.money,
				account.fundraiserAmount, remaining, duration, cooldown,
				account.reconnaissanceUnlocked);
	}

	/**
	 * Income days come from the overworld day time, while fundraiser timing uses game time.
	 */
	private static long currentDay(MinecraftServer server) {
		ServerLevel overworld = server.overworld();
		return Math.max(0L, Math.floorDiv(overworld.getDayTime(), EconomyRules.TICKS_PER_DAY));
	}

	private static long currentGameTick(MinecraftServer server) {
		return Math.max(0L, server.overworld().getGameTime());
	}

	/**
	 * Clamps only upward overflow; a non-positive right operand is added as is.
	 */
	private static long saturatingAdd(long left, long right) {
		if (right > 0L && left > Long.MAX_VALUE - right) return Long.MAX_VALUE;
		return left + right;
	}

	/**
	 * Gives 0 when either operand is zero or negative, so a non-positive day count or income adds
	 * nothing.
	 */
	private static long saturatingMultiply(long left, long right) {
		if (left <= 0L || right <= 0L) return 0L;
		if (left > Long.MAX_VALUE / right) return Long.MAX_VALUE;
		return left * right;
	}

	/**
	 * Mutable per-player record; lastIncomeDay starts at -1 to mark the income day as unset.
	 */
	private static final class Account {
		private int pointTenths;
		private long money;
		private long lastIncomeDay = -1L;
		private long fundraiserAmount;
		private long fundraiserStartTick;
		private long fundraiserEndTick;
		private long fundraiserCooldownUntilTick;
		private boolean reconnaissanceUnlocked;
	}
}
