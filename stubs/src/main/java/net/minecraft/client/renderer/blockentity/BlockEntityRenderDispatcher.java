// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher.
package net.minecraft.client.renderer.blockentity;

/** Block entity rendering; the mod only passes it on to BlockEntityWithoutLevelRenderer. */
public class BlockEntityRenderDispatcher {
    public BlockEntityRenderDispatcher() {
    }
}
