// Stand-in for Forge's net.minecraftforge.fml.LogicalSide.
package net.minecraftforge.fml;

/** Which logical side code runs on: the client, or the (integrated) server. */
public enum LogicalSide {
    CLIENT,
    SERVER;
}
