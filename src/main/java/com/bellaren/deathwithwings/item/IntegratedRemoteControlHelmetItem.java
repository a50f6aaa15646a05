/*
 * Defines a helmet-slot armor item that also counts as remote-control headgear, with a client
 * renderer taken from the visor item.
 */
package com.bellaren.deathwithwings.item;

import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class IntegratedRemoteControlHelmetItem extends ArmorItem implements RemoteControlHeadgear {
    public IntegratedRemoteControlHelmetItem(Holder<ArmorMaterial> material, Item.Properties properties) {
        super(material, ArmorItem.Type.HELMET, properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Both items use the same renderer extension from the visor.
        consumer.accept(RemoteControlVisorItem.rendererExtension());
    }
}
