// Stand-in for Forge's net.minecraftforge.network.ChannelBuilder.
package net.minecraftforge.network;

import net.minecraft.resources.ResourceLocation;

/**
 * Keeps only the name and protocol version, while Forge's builder also takes accepted-version
 * tests.
 */
public final class ChannelBuilder {
    private final ResourceLocation name;
    private int protocolVersion;

    private ChannelBuilder(ResourceLocation name) {
        this.name = name;
    }

    public static ChannelBuilder named(ResourceLocation name) {
        return new ChannelBuilder(name);
    }

    public static ChannelBuilder named(String name) {
        return new ChannelBuilder(ResourceLocation.parse(name));
    }

    public ChannelBuilder networkProtocolVersion(int version) {
        this.protocolVersion = version;
        return this;
    }

    public SimpleChannel simpleChannel() {
        return new SimpleChannel(name, protocolVersion);
    }
}
