// Stand-in for Forge's net.minecraftforge.eventbus.EventBus (the IEventBus implementation).
package net.minecraftforge.eventbus;

import java.lang.invoke.SerializedLambda;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Listeners by event type; {@link #post} runs every listener whose type is the event's class or a superclass of
 * it, highest priority first (registration order within a priority), skipping cancelled events unless the
 * listener receives them.
 */
public class EventBus implements IEventBus {
    private final String name;
    private final List<Entry> listeners = new CopyOnWriteArrayList<>();
    private final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Map<Class<?>, List<Entry>> cache = new java.util.concurrent.ConcurrentHashMap<>();

    public EventBus(String name) {
        this.name = name;
    }

    private record Entry(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> handler,
            Object owner, long order) {
    }

    private long counter;

    private synchronized void add(Class<?> type, EventPriority priority, boolean receiveCanceled,
            Consumer<Event> handler, Object owner) {
        if (!Event.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Listener for " + type.getName() + ", which is not an Event, on " + name);
        }
        listeners.add(new Entry(type, priority, receiveCanceled, handler, owner, counter++));
        cache.clear();
    }

    @Override
    public synchronized void register(Object target) {
        if (!registered.add(target)) {
            return;
        }
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = statics ? null : c.getSuperclass()) {
            // Unlike Forge, which registers only public methods found through getMethods, this
            // stub scans each class's declared methods, including private ones, and makes them
            // accessible.
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers()) == statics) {
                    methods.add(m);
                }
            }
        }
        // Sorting by name makes one target's same-priority listeners run in alphabetical order of
        // their methods, whereas Forge takes them in reflection order, which Java leaves
        // unspecified.
        methods.sort(Comparator.comparing(Method::getName).thenComparing(Method::toString));
        boolean any = false;
        for (Method m : methods) {
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take exactly one Event");
            }
            m.setAccessible(true);
            SubscribeEvent annotation = m.getAnnotation(SubscribeEvent.class);
            Object receiver = statics ? null : target;
            add(m.getParameterTypes()[0], annotation.priority(), annotation.receiveCanceled(), event -> {
                try {
                    m.invoke(receiver, event);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException r) {
                        throw r;
                    }
                    if (e.getCause() instanceof Error err) {
                        throw err;
                    }
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }, target);
            any = true;
        }
        if (!any) {
            org.slf4j.LoggerFactory.getLogger(EventBus.class).warn("{} has no {} @SubscribeEvent methods, but register"
                    + " was called with it", type.getName(), statics ? "static" : "instance");
        }
    }

    @Override
    public synchronized void unregister(Object target) {
        registered.remove(target);
        listeners.removeIf(e -> e.owner() == target);
        cache.clear();
    }

    @Override
    public <T extends Event> void addListener(Listener<T> consumer) {
        addListener(EventPriority.NORMAL, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Listener<T> consumer) {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) eventTypeOf(consumer);
        addListener(priority, false, type, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType,
            Consumer<T> consumer) {
        add(eventType, priority, receiveCanceled, event -> consumer.accept((T) event), consumer);
    }

    /** The parameter type of the lambda's functional method, from its SerializedLambda form. */
    static Class<?> eventTypeOf(Object lambda) {
        // This stub reads the event type from the lambda's serialized form, so only serializable
        // lambdas work, while Forge resolves it from the lambda's generic type.
        try {
            Method writeReplace = lambda.getClass().getDeclaredMethod("writeReplace");
            writeReplace.setAccessible(true);
            SerializedLambda serialized = (SerializedLambda) writeReplace.invoke(lambda);
            String signature = serialized.getInstantiatedMethodType();
            String descriptor = signature.substring(signature.indexOf('(') + 1, signature.indexOf(')'));
            if (!descriptor.startsWith("L") || !descriptor.endsWith(";")) {
                throw new IllegalArgumentException("Cannot work out the event type of " + signature);
            }
            String className = descriptor.substring(1, descriptor.length() - 1).replace('/', '.');
            return Class.forName(className, false, lambda.getClass().getClassLoader());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("Cannot work out the event type of listener " + lambda
                    + "; pass the event class explicitly", e);
        }
    }

    private List<Entry> listenersFor(Class<?> eventClass) {
        return cache.computeIfAbsent(eventClass, c -> {
            List<Entry> matching = new ArrayList<>();
            for (Entry e : listeners) {
                if (e.type().isAssignableFrom(c)) {
                    matching.add(e);
                }
            }
            matching.sort(Comparator.comparing(Entry::priority).thenComparingLong(Entry::order));
            return matching;
        });
    }

    @Override
    public boolean post(Event event) {
        boolean cancelable = event.isCancelable();
        for (Entry e : listenersFor(event.getClass())) {
            if (cancelable && event.isCanceled() && !e.receiveCanceled()) {
                continue;
            }
            e.handler().accept(event);
        }
        return cancelable && event.isCanceled();
    }

    @Override
    public String toString() {
        return "EventBus[" + name + "]";
    }
}
