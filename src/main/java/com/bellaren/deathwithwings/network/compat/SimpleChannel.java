/*
 * Carries many message classes over a single NeoForge custom payload type. Each message class is
 * registered through MessageBuilder and gets the next index in registration order. send finds the
 * spec by the message's exact runtime class, encodes the message to bytes and wraps them in an
 * Envelope tagged with that index. On receipt, work is queued on the context. The index then picks
 * the spec, the flow is checked, and the decoder and handler run. Both sides must register the
 * same classes in the same order, because an id is only a position in the messages list.
 */
package com.bellaren.deathwithwings.network.compat;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class SimpleChannel {
    private final int protocolVersion;
    private final CustomPacketPayload.Type<Envelope> payloadType;
    private final StreamCodec<RegistryFriendlyByteBuf, Envelope> payloadCodec;
    private final List<MessageSpec<?>> messages = new ArrayList<>();
    private final Map<Class<?>, MessageSpec<?>> messagesByClass = new HashMap<>();

    /**
     * The codec writes the id as a varint followed by the length-prefixed byte array. Decoding
     * rebuilds the Envelope with this channel's own payloadType, so any payload read here reports
     * this channel's type.
     */
    SimpleChannel(ResourceLocation name, int protocolVersion) {
        this.protocolVersion = protocolVersion;
        this.payloadType = new CustomPacketPayload.Type<>(name);
        this.payloadCodec = StreamCodec.of(
                (buffer, payload) -> {
                    buffer.writeVarInt(payload.messageId());
                    buffer.writeByteArray(payload.data());
                },
                buffer -> new Envelope(payloadType, buffer.readVarInt(), buffer.readByteArray())
        );
    }

    public <T> MessageBuilder<T> messageBuilder(Class<T> messageType) {
        return new MessageBuilder<>(this, messageType);
    }

    public void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The registrar version is the decimal protocol number, for example 3 becomes "3". The
        // payload is registered for both flows, so per-message direction is enforced later in
        // receive.
        event.registrar(Integer.toString(protocolVersion))
                .playBidirectional(payloadType, payloadCodec, this::receive);
    }

    public void send(Object message, PacketDistributor.Target target) {
        // The lookup uses the exact class, so an instance of an unregistered subclass of a
        // registered type still throws.
        MessageSpec<Object> spec = findMessage(message);
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        try {
            spec.encoder.accept(message, buffer);
            // Only the readable bytes from the reader index are copied, not the whole backing
            // array, whose capacity can exceed what the encoder wrote.
            byte[] data = new byte[buffer.readableBytes()];
            buffer.getBytes(buffer.readerIndex(), data);
            Envelope payload = new Envelope(payloadType, spec.id, data);
            // Only ToServer and ToPlayer targets are handled; any other target throws after
            // encoding.
            if (target instanceof PacketDistributor.ToServer) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(payload);
            } else if (target instanceof PacketDistributor.ToPlayer playerTarget) {
                net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(playerTarget.player(), payload);
            } else {
                throw new IllegalArgumentException("Unsupported packet target " + target);
            }
        } finally {
            // The release sits in finally so the buffer is freed even when the encoder, sending,
            // or the target check throws.
            buffer.release();
        }
    }

    /**
     * Registration already takes effect in each MessageBuilder.add, so this method has nothing
     * left to do.
     */
    public void build() {
    }

    @SuppressWarnings("unchecked")
    private MessageSpec<Object> findMessage(Object message) {
        MessageSpec<?> spec = messagesByClass.get(message.getClass());
        if (spec == null) {
            throw new IllegalArgumentException("Unregistered packet type " + message.getClass().getName());
        }
        return (MessageSpec<Object>) spec;
    }

    private void receive(Envelope envelope, IPayloadContext context) {
        context.enqueueWork(() -> {
            // With four messages registered, ids 0 to 3 are valid and 4 or -1 is rejected. The
            // check runs inside the queued work, so the exception is raised there.
            if (envelope.messageId < 0 || envelope.messageId >= messages.size()) {
                throw new IllegalArgumentException("Unknown packet id " + envelope.messageId + " on " + payloadType.id());
            }
            MessageSpec<?> spec = messages.get(envelope.messageId);
            // A null direction accepts the message in either flow.
            if (spec.direction != null && spec.direction != context.flow()) {
                throw new IllegalArgumentException("Packet id " + envelope.messageId + " received in unexpected direction "
                        + context.flow() + " on " + payloadType.id());
            }
            dispatch(spec, envelope.data, context);
        });
    }

    private <T> void dispatch(MessageSpec<T> spec, byte[] data, IPayloadContext context) {
        // The buffer wraps the received array rather than copying it.
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.wrappedBuffer(data));
        try {
            T message = spec.decoder.apply(buffer);
            spec.handler.accept(message, new LegacyPacketContext(context));
        } finally {
            buffer.release();
        }
    }

    private <T> void add(MessageSpec<T> spec) {
        // A duplicate class throws before anything is appended, so the map and the list stay in
        // step and ids stay consecutive.
        if (messagesByClass.putIfAbsent(spec.messageType, spec) != null) {
            throw new IllegalStateException("Packet type already registered: " + spec.messageType.getName());
        }
        messages.add(spec);
    }

    // Single payload type carrying any registered message, tagged by its registration index.
    private record Envelope(CustomPacketPayload.Type<Envelope> payloadType, int messageId, byte[] data)
            implements CustomPacketPayload {
        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return payloadType;
        }
    }

    /**
     * One registered message. Its id equals its index in the messages list, which receive relies
     * on.
     */
    private static final class MessageSpec<T> {
        private final int id;
        private final Class<T> messageType;
        private final PacketFlow direction;
        private final BiConsumer<T, FriendlyByteBuf> encoder;
        private final Function<FriendlyByteBuf, T> decoder;
        private final BiConsumer<T, LegacyPacketContext> handler;

        private MessageSpec(
                int id,
                Class<T> messageType,
                PacketFlow direction,
                BiConsumer<T, FriendlyByteBuf> encoder,
                Function<FriendlyByteBuf, T> decoder,
                BiConsumer<T, LegacyPacketContext> handler
        ) {
            this.id = id;
            this.messageType = messageType;
            this.direction = direction;
            this.encoder = encoder;
            this.decoder = decoder;
            this.handler = handler;
        }
    }

    public static final class MessageBuilder<T> {
        private final SimpleChannel channel;
        private final Class<T> messageType;
        /**
         * Optional; if it is left null, receive skips the flow check for this message.
         */
        private PacketFlow direction;
        private BiConsumer<T, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, T> decoder;
        private BiConsumer<T, LegacyPacketContext> handler;

        private MessageBuilder(SimpleChannel channel, Class<T> messageType) {
            this.channel = channel;
            this.messageType = messageType;
        }

        public MessageBuilder<T> direction(PacketFlow direction) {
            this.direction = direction;
            return this;
        }

        public MessageBuilder<T> encoder(BiConsumer<T, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<T> decoder(Function<FriendlyByteBuf, T> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<T> consumerMainThread(BiConsumer<T, LegacyPacketContext> handler) {
            this.handler = handler;
            return this;
        }

        public void add() {
            // Direction is deliberately not required here; the encoder, decoder and handler are.
            if (encoder == null || decoder == null || handler == null) {
                throw new IllegalStateException("Incomplete packet registration for " + messageType.getName());
            }
            // The id is the current list size, so the first message gets 0 and the next gets 1,
            // which matches the index where channel.add appends it.
            channel.add(new MessageSpec<>(channel.messages.size(), messageType, direction, encoder, decoder, handler));
        }
    }
}
