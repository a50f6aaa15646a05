package com.bellaren.isometricatlas.client;

import cn.bellaren.mig29.entity.Mig29Entity;

import com.bellaren.deathwithwings.client.ClientDroneController;

import net.minecraft.client.Minecraft;

/**
 * Zbiorczy punkt decyzji: czy mapa jest zablokowana, bo gracz steruje dronem lub siedzi w MiG-29.
 */
public final class MapAccessGuard {

  private MapAccessGuard() {}

  public static boolean isBlocked(Minecraft minecraft) {
    return ClientDroneController.isControlling()
        || minecraft.player != null && minecraft.player.getVehicle() instanceof Mig29Entity;
  }
}
