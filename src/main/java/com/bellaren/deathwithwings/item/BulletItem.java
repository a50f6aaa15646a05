/*
 * Plain item whose only custom behaviour is to be drawn on the client by
 * ConfigurableItemModelRenderer in its BULLET style.
 */
package com.bellaren.deathwithwings.item;

import com.bellaren.deathwithwings.client.ConfigurableItemModelRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class BulletItem extends Item {
    public BulletItem(Properties properties) {
        super(properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Built lazily on first request and then reused. IntercomItem uses the same renderer
            // class with a different style.
            private ConfigurableItemModelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new ConfigurableItemModelRenderer(ConfigurableItemModelRenderer.Style.BULLET);
                }
                return renderer;
            }
        });
    }
}
