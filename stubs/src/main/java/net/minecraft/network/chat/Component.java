// Stand-in for Minecraft's net.minecraft.network.chat.Component.
package net.minecraft.network.chat;

/** Chat text: literal or translated (through the en_us language table). */
public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    String getContentsString();

    @Override
    default String getString() {
        return getContentsString();
    }
}
