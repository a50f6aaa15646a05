// Stand-in for Minecraft's net.minecraft.client.multiplayer.ServerData.
package net.minecraft.client.multiplayer;

/** A multiplayer server entry (its address); this host only plays singleplayer, so there is none. */
public class ServerData {
    public String ip;
}
