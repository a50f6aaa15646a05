// Stand-in for Forge's net.minecraftforge.fml.loading.FMLEnvironment.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The side of this process: a client with its integrated server. */
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
