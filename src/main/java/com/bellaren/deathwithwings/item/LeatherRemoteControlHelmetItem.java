/*
 * Defines a dyeable leather helmet that inherits the integrated remote-control helmet behaviour
 * and fixes its armor material to leather.
 */
package com.bellaren.deathwithwings.item;

import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;

/**
 * Skórzany, barwiony hełm ze zintegrowanym sterowaniem zdalnym.
 */
public final class LeatherRemoteControlHelmetItem extends IntegratedRemoteControlHelmetItem
    implements DyeableLeatherItem {

  public LeatherRemoteControlHelmetItem(Item.Properties properties) {
    // The material is fixed here, so callers pass only item properties.
    super(ArmorMaterials.LEATHER, properties);
  }
}
