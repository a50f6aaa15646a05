// Stand-in for Forge's net.minecraftforge.client.event.RegisterKeyMappingsEvent.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus at client start so mods add their key mappings to the options. */
public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> registered = new ArrayList<>();

    /**
     * Stored only; Forge appends to options.
     */
    public void register(KeyMapping key) {
        registered.add(key);
    }

    /** Host: what the mods registered. */
    public List<KeyMapping> getRegistered() {
        return List.copyOf(registered);
    }
}
