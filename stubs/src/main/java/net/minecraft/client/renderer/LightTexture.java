// Stand-in for Minecraft's net.minecraft.client.renderer.LightTexture.
package net.minecraft.client.renderer;

/** Packs block and sky light into the int passed to vertices. */
public final class LightTexture {
    public static final int FULL_BRIGHT = pack(15, 15);

    private LightTexture() {
    }

    public static int pack(int blockLight, int skyLight) {
        return (blockLight << 4) | (skyLight << 20);
    }
}
