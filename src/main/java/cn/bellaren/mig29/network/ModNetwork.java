/*
 * Sets up one Forge channel that carries two client-to-server messages, flight input and a
 * plane-mount request. Call register once before using either send helper. The helpers address the
 * server, and the handlers named in register run on the server's main thread.
 */
package cn.bellaren.mig29.network;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

/** Network channel for MIG-29 input and mount actions. */
public final class ModNetwork {
    private static final SimpleChannel CHANNEL = ChannelBuilder
        .named("deathwithwings:mig29")
        .networkProtocolVersion(5)
        .simpleChannel();

    private ModNetwork() {
    }

    public static void register() {
        CHANNEL.messageBuilder(FlightInputPacket.class)
            .direction(PacketFlow.SERVERBOUND)
            .encoder(FlightInputPacket::encode)
            .decoder(FlightInputPacket::decode)
            .consumerMainThread(FlightInputPacket::handle)
            .add();
        CHANNEL.messageBuilder(MountPlanePacket.class)
            .direction(PacketFlow.SERVERBOUND)
            .encoder(MountPlanePacket::encode)
            .decoder(MountPlanePacket::decode)
            .consumerMainThread(MountPlanePacket::handle)
            .add();
        // Build runs last, after both message types have been added to the channel.
        CHANNEL.build();
    }

    public static void sendInput(FlightInputPacket packet) {
        CHANNEL.send(packet, PacketDistributor.SERVER.noArg());
    }

    /**
     * Only the entity id travels; the server looks up the plane and checks whether mounting is
     * allowed.
     */
    public static void requestMount(int planeId) {
        CHANNEL.send(new MountPlanePacket(planeId), PacketDistributor.SERVER.noArg());
    }
}
