// Stand-in for Forge's net.minecraftforge.network.PacketDistributor.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

/** Where a message goes: to the server, or to one player's client. */
public final class PacketDistributor<T> {
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(true);
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(false);

    private final boolean toServer;

    private PacketDistributor(boolean toServer) {
        this.toServer = toServer;
    }

    public PacketTarget noArg() {
        return new PacketTarget(toServer, null);
    }

    public PacketTarget with(T arg) {
        return new PacketTarget(toServer, arg instanceof ServerPlayer player ? player : null);
    }

    /** A resolved destination. */
    public record PacketTarget(boolean toServer, ServerPlayer player) {
    }
}
