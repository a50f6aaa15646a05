package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import org.junit.jupiter.api.Test;

class EventBusTest {
    static final List<String> CALLS = new ArrayList<>();

    static class Base extends Event {
    }

    @Cancelable
    static class Sub extends Base {
    }

    static class Subscriber {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void low(Base event) {
            CALLS.add("low");
        }

        @SubscribeEvent(priority = EventPriority.HIGH)
        public static void high(Sub event) {
            CALLS.add("high");
            event.setCanceled(true);
        }

        @SubscribeEvent(priority = EventPriority.LOW, receiveCanceled = true)
        public static void seesCanceled(Sub event) {
            CALLS.add("seesCanceled");
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void first(Base event) {
            CALLS.add("first");
        }
    }

    @Test
    void priorityCancelSuperclassAndRegisterOnce() {
        CALLS.clear();
        EventBus bus = new EventBus("test");
        bus.register(Subscriber.class);
        bus.register(Subscriber.class);

        assertFalse(bus.post(new Base()));
        assertEquals(List.of("first", "low"), CALLS);

        CALLS.clear();
        assertTrue(bus.post(new Sub()));
        assertEquals(List.of("first", "high", "seesCanceled"), CALLS);

        assertThrows(UnsupportedOperationException.class, () -> new Base().setCanceled(true));
    }

    private final List<Event> seen = new ArrayList<>();

    private void onSetup(FMLCommonSetupEvent event) {
        seen.add(event);
    }

    @Test
    void addListenerTakesTheEventTypeFromTheMethodReference() {
        EventBus bus = new EventBus("test");
        bus.addListener(this::onSetup);
        bus.post(new FMLClientSetupEvent());
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        bus.post(setup);
        assertEquals(List.of(setup), seen);
    }
}
