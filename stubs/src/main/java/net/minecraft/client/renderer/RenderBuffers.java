// Stand-in for Minecraft's net.minecraft.client.renderer.RenderBuffers.
package net.minecraft.client.renderer;

/** The client's shared buffer source. */
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.immediate();

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }
}
