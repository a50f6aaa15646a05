// Stand-in for Minecraft's net.minecraft.client.OptionInstance.
package net.minecraft.client;

/** One game option's value. */
public final class OptionInstance<T> {
    private T value;

    public OptionInstance(T initialValue) {
        this.value = initialValue;
    }

    public T get() {
        return value;
    }
}
