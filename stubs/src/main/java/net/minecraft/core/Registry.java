// Stand-in for Minecraft's net.minecraft.core.Registry.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A plain id -> value map with holders, in registration order. */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * This registry never freezes, so entries can be added at any time, unlike the game's
     * registries, which refuse new ids once frozen.
     */
    public synchronized Holder.Reference<T> register(ResourceLocation id, T value) {
        Holder.Reference<T> existing = byId.get(id);
        if (existing != null) {
            if (existing.isBound() && existing.value() != value) {
                throw new IllegalStateException("Duplicate id " + id + " in " + key.location());
            }
            existing.bindValue(value);
            return existing;
        }
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, holder);
        return holder;
    }

    @Nullable
    public T get(@Nullable ResourceLocation id) {
        Holder.Reference<T> h = id == null ? null : byId.get(id);
        return h == null ? null : h.value();
    }

    @Nullable
    public T get(@Nullable ResourceKey<T> id) {
        return id == null ? null : get(id.location());
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> id) {
        return Optional.ofNullable(byId.get(id.location()));
    }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> id) {
        return getHolder(id).orElseThrow(() -> new IllegalStateException("Missing key in " + key.location() + ": " + id));
    }

    public Set<ResourceLocation> keySet() {
        return java.util.Collections.unmodifiableSet(byId.keySet());
    }

    public int size() {
        return byId.size();
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().stream().map(Holder.Reference::value).iterator();
    }
}
