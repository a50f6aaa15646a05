// Stand-in for Forge's net.minecraftforge.api.distmarker.Dist.
package net.minecraftforge.api.distmarker;

/** Which side a process is; the stand-in process is always CLIENT (singleplayer with its integrated server). */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
