// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistry.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A plain map registry (a core Registry underneath) that the host reads. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private static final Map<ResourceLocation, ForgeRegistry<?>> BY_KEY = new LinkedHashMap<>();

    private final ResourceKey<Registry<V>> key;
    private final Registry<V> registry;
    @Nullable
    private final BiConsumer<ResourceLocation, V> onAdd;

    private ForgeRegistry(ResourceKey<Registry<V>> key, @Nullable BiConsumer<ResourceLocation, V> onAdd) {
        this.key = key;
        this.registry = new Registry<>(key);
        this.onAdd = onAdd;
    }

    /** The registry for the key, made on first use; onAdd (if given the first time) sees every entry added. */
    @SuppressWarnings("unchecked")
    public static synchronized <V> ForgeRegistry<V> forKey(ResourceKey<Registry<V>> key,
            @Nullable BiConsumer<ResourceLocation, V> onAdd) {
        // A later call for a key already made returns that registry and ignores its onAdd
        // argument.
        return (ForgeRegistry<V>) BY_KEY.computeIfAbsent(key.location(), k -> new ForgeRegistry<>(key, onAdd));
    }

    public static <V> ForgeRegistry<V> forKey(ResourceKey<Registry<V>> key) {
        return forKey(key, null);
    }

    /** Every registry made so far, in creation order. */
    public static synchronized Collection<ForgeRegistry<?>> all() {
        return new ArrayList<>(BY_KEY.values());
    }

    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    /**
     * Entries are accepted at any time, whereas Forge locks its registries outside the
     * registration phase.
     */
    public synchronized void register(ResourceLocation id, V value) {
        registry.register(id, value);
        if (onAdd != null) {
            onAdd.accept(id, value);
        }
    }

    @Override
    @Nullable
    public V getValue(ResourceLocation id) {
        return registry.get(id);
    }

    public Set<ResourceLocation> getKeys() {
        return registry.keySet();
    }

    public Collection<V> getValues() {
        Collection<V> values = new ArrayList<>();
        registry.forEach(values::add);
        return values;
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }

    @Override
    public String toString() {
        return "ForgeRegistry[" + key.location() + ", " + registry.size() + " entries]";
    }
}
