/*
 * Plain item whose only custom behaviour is to be drawn on the client through a BombItemRenderer.
 */
package com.bellaren.deathwithwings.item;

import com.bellaren.deathwithwings.client.BombItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class BombItem extends Item {
    public BombItem(Properties properties) {
        super(properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Created on the first getCustomRenderer call and reused afterwards, so no renderer is
            // built unless the item is drawn.
            private BombItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new BombItemRenderer();
                }
                return renderer;
            }
        });
    }
}
