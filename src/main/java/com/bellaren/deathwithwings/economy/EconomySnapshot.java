/*
 * Immutable record holding one snapshot of economy values: points in tenths, money, fundraiser
 * amount and tick counters, and a reconnaissance flag.
 */
package com.bellaren.deathwithwings.economy;

public record EconomySnapshot(int pointTenths,
                              long money,
                              long fundraiserAmount,
                              long fundraiserRemainingTicks,
                              long fundraiserTotalTicks,
                              long fundraiserCooldownTicks,
                              boolean reconnaissanceUnlocked) {
}
