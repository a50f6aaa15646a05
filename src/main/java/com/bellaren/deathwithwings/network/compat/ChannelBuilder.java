/*
 * Fluent builder that holds a channel name and a protocol version, which defaults to 1, and turns
 * them into a SimpleChannel.
 */
package com.bellaren.deathwithwings.network.compat;

import net.minecraft.resources.ResourceLocation;

public final class ChannelBuilder {
    private final ResourceLocation name;
    private int protocolVersion = 1;

    private ChannelBuilder(ResourceLocation name) {
        this.name = name;
    }

    public static ChannelBuilder named(ResourceLocation name) {
        return new ChannelBuilder(name);
    }

    /**
     * ResourceLocation.parse throws if the text is not a valid namespaced id.
     */
    public static ChannelBuilder named(String name) {
        return named(ResourceLocation.parse(name));
    }

    public ChannelBuilder networkProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
        return this;
    }

    /**
     * Reads the fields when called, so set the version first; each call returns a new channel.
     */
    public SimpleChannel simpleChannel() {
        return new SimpleChannel(name, protocolVersion);
    }
}
