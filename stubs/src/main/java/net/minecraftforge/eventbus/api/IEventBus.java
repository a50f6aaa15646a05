// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus.
package net.minecraftforge.eventbus.api;

import java.io.Serializable;
import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, any other object its instance ones. */
    void register(Object target);

    void unregister(Object target);

    /** The event type is read off the lambda or method reference (it is compiled serializable for that). */
    <T extends Event> void addListener(Listener<T> consumer);

    <T extends Event> void addListener(EventPriority priority, Listener<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType,
            Consumer<T> consumer);

    /** Runs the listeners of the event's class and superclasses by priority; true if it ends up cancelled. */
    boolean post(Event event);

    /** A listener lambda; serializable so that the bus can find its event type. */
    @FunctionalInterface
    interface Listener<T> extends Consumer<T>, Serializable {
    }
}
