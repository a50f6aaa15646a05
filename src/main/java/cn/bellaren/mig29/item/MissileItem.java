/*
 * Plain item whose only custom behaviour is to be drawn on the client through a
 * MissileItemRenderer.
 */
package cn.bellaren.mig29.item;

import cn.bellaren.mig29.client.MissileItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** MIG-29 missile ammunition; the plane loads it when right-clicked with it. */
public class MissileItem extends Item {
    public MissileItem(Properties properties) {
        super(properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Created on the first getCustomRenderer call and reused afterwards, so no renderer is
            // built unless the item is actually drawn.
            private MissileItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new MissileItemRenderer();
                }
                return renderer;
            }
        });
    }
}
