package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.bellaren.deathwithwings.item.Ak47Item;
import com.bellaren.deathwithwings.item.ModItems;
import com.bellaren.deathwithwings.network.ModNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.PacketDistributor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.SimpleChannel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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

    @Test
    void modMessageReachesItsHandlerWithTheSendingPlayer(@TempDir Path dir) {
        Loader.load(dir);
        MinecraftServer server = new MinecraftServer(dir.resolve("world"));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), UUID.randomUUID(), "Dev");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.AK47.get()));
        boolean automatic = Ak47Item.isAutomatic(player.getMainHandItem());
        SimpleChannel.localServerPlayer = () -> player;
        try {
            ModNetworking.toggleAk47FireMode();
            assertEquals(automatic, Ak47Item.isAutomatic(player.getMainHandItem()));
            SimpleChannel.runPending(true);
            assertEquals(!automatic, Ak47Item.isAutomatic(player.getMainHandItem()));
        } finally {
            SimpleChannel.localServerPlayer = () -> null;
        }
    }
}
