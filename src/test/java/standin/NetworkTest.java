package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;
import org.junit.jupiter.api.Test;

class NetworkTest {
    record Ping(int id, long money, String text) {
        static void encode(Ping p, FriendlyByteBuf buf) {
            buf.writeInt(p.id);
            buf.writeVarLong(p.money);
            buf.writeUtf(p.text);
        }

        static Ping decode(FriendlyByteBuf buf) {
            return new Ping(buf.readInt(), buf.readVarLong(), buf.readUtf());
        }
    }

    @Test
    void serverboundMessageIsDecodedAndHandledOnTheServersNextRun() {
        List<Ping> received = new ArrayList<>();
        SimpleChannel channel = ChannelBuilder.named("test:net").networkProtocolVersion(1).simpleChannel();
        channel.messageBuilder(Ping.class).direction(PacketFlow.SERVERBOUND)
                .encoder(Ping::encode).decoder(Ping::decode)
                .consumerMainThread((p, ctx) -> {
                    assertTrue(ctx.isServerSide());
                    received.add(p);
                })
                .add();
        channel.build();

        Ping ping = new Ping(7, 5_000_000_000L, "żółw");
        channel.send(ping, PacketDistributor.SERVER.noArg());
        SimpleChannel.runPending(false);
        assertEquals(List.of(), received);
        SimpleChannel.runPending(true);
        assertEquals(List.of(ping), received);
        assertEquals(1, channel.sentCount());

        assertThrows(IllegalStateException.class, () -> channel.send(ping, PacketDistributor.PLAYER.noArg()));
    }
}
