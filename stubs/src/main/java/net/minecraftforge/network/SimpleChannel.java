// Stand-in for Forge's net.minecraftforge.network.SimpleChannel.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

/**
 * A message channel looped back inside the JVM. send encodes the message (its index as a VarInt, then the
 * registered encoder) into a FriendlyByteBuf, decodes it for the other side and queues the handler there; each
 * side runs its queue from its tick loop: {@link #runPending(boolean)}.
 */
public class SimpleChannel {
    private static final List<SimpleChannel> CHANNELS = new CopyOnWriteArrayList<>();
    private static final ConcurrentLinkedQueue<Runnable> TO_SERVER = new ConcurrentLinkedQueue<>();
    private static final ConcurrentLinkedQueue<Runnable> TO_CLIENT = new ConcurrentLinkedQueue<>();

    /** The server player whose client is this process's client (the sender of serverbound messages). */
    public static volatile Supplier<ServerPlayer> localServerPlayer = () -> null;

    private final ResourceLocation name;
    private final int protocolVersion;
    private final List<Message<?>> messages = new ArrayList<>();
    private final Map<Class<?>, Message<?>> byClass = new LinkedHashMap<>();
    private boolean built;

    SimpleChannel(ResourceLocation name, int protocolVersion) {
        this.name = name;
        this.protocolVersion = protocolVersion;
        CHANNELS.add(this);
    }

    private record Message<M>(int index, Class<M> type, @Nullable PacketFlow direction,
            BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, CustomPayloadEvent.Context> handler) {
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type) {
        return new MessageBuilder<>(this, type);
    }

    /** Ends registration. */
    public SimpleChannel build() {
        built = true;
        return this;
    }

    public ResourceLocation getName() {
        return name;
    }

    /** How many message kinds are registered. */
    public int messageTypeCount() {
        return messages.size();
    }

    public static List<SimpleChannel> channels() {
        return Collections.unmodifiableList(CHANNELS);
    }

    @SuppressWarnings("unchecked")
    public <M> void send(M message, PacketDistributor.PacketTarget target) {
        Message<M> kind = (Message<M>) byClass.get(message.getClass());
        if (kind == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        }
        PacketFlow flow = target.toServer() ? PacketFlow.SERVERBOUND : PacketFlow.CLIENTBOUND;
        if (kind.direction() != null && kind.direction() != flow) {
            throw new IllegalStateException("Message " + kind.type().getSimpleName() + " is " + kind.direction()
                    + " but was sent " + flow + " on " + name);
        }
        ServerPlayer sender = null;
        if (target.toServer()) {
            // The sender is whatever localServerPlayer supplies, null by default, rather than the
            // player of the connection the message came in on as in Forge.
            sender = localServerPlayer.get();
        } else {
            ServerPlayer local = localServerPlayer.get();
            // A clientbound message with no player is dropped without error. So is one for any
            // player other than the local one, once a local player is known. Forge instead sends
            // it to that player's own connection.
            if (target.player() == null || local != null && !local.getUUID().equals(target.player().getUUID())) {
                return; // no connected client for that player
            }
        }
        // Unlike Forge, which writes the bytes to a network connection and decodes them on the
        // receiving side, this stub encodes and decodes inside send on the caller's thread, so
        // encoder or decoder errors reach the caller. The handler runs only when that side calls
        // runPending.
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        try {
            buffer.writeVarInt(kind.index());
            kind.encoder().accept(message, buffer);
            Message<?> received = messages.get(buffer.readVarInt());
            Object decoded = received.decoder().apply(buffer);
            if (buffer.readableBytes() > 0) {
                throw new IllegalStateException("Message " + kind.type().getSimpleName() + " left "
                        + buffer.readableBytes() + " bytes unread on " + name);
            }
            boolean toServer = target.toServer();
            ServerPlayer from = sender;
            (toServer ? TO_SERVER : TO_CLIENT).add(() -> deliver(received, decoded, from, toServer));
        } finally {
            buffer.release();
        }
    }

    @SuppressWarnings("unchecked")
    private static <M> void deliver(Message<M> kind, Object message, ServerPlayer sender, boolean serverSide) {
        CustomPayloadEvent.Context context = new CustomPayloadEvent.Context(serverSide ? sender : null);
        kind.handler().accept((M) message, context);
    }

    /** Runs the handlers queued for the server (true) or the client (false) side, in send order. */
    public static void runPending(boolean toServer) {
        ConcurrentLinkedQueue<Runnable> queue = toServer ? TO_SERVER : TO_CLIENT;
        int n = queue.size();
        for (int i = 0; i < n; i++) {
            Runnable r = queue.poll();
            if (r == null) {
                break;
            }
            r.run();
        }
    }

    public static final class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        @Nullable
        private PacketFlow direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, CustomPayloadEvent.Context> handler;

        private MessageBuilder(SimpleChannel channel, Class<M> type) {
            this.channel = channel;
            this.type = type;
        }

        public MessageBuilder<M> direction(PacketFlow direction) {
            this.direction = direction;
            return this;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler, run on the receiving side's main thread. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, CustomPayloadEvent.Context> handler) {
            this.handler = handler;
            return this;
        }

        public SimpleChannel add() {
            if (channel.built) {
                throw new IllegalStateException("Channel " + channel.name + " is already built");
            }
            if (encoder == null || decoder == null || handler == null) {
                throw new IllegalStateException("Message " + type.getName() + " needs an encoder, decoder and consumer");
            }
            if (channel.byClass.containsKey(type)) {
                throw new IllegalStateException("Message " + type.getName() + " registered twice on " + channel.name);
            }
            Message<M> message = new Message<>(channel.messages.size(), type, direction, encoder, decoder, handler);
            channel.messages.add(message);
            channel.byClass.put(type, message);
            return channel;
        }
    }
}
