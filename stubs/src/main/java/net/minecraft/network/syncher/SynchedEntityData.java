// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final SyncedDataHolder entity;
    private final DataItem<?>[] items;

    SynchedEntityData(SyncedDataHolder entity, DataItem<?>[] items) {
        this.entity = entity;
        this.items = items;
    }

    /** Ids are numbered per class, continuing after those its superclasses defined. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (ID_COUNTS.containsKey(clazz)) {
            id = ID_COUNTS.get(clazz);
        } else {
            id = 0;
            for (Class<?> parent = clazz.getSuperclass(); parent != null; parent = parent.getSuperclass()) {
                if (ID_COUNTS.containsKey(parent)) {
                    id = ID_COUNTS.get(parent);
                    break;
                }
            }
        }
        if (id > 254) {
            throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        }
        ID_COUNTS.put(clazz, id + 1);
        return serializer.createAccessor(id);
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> getItem(EntityDataAccessor<T> accessor) {
        DataItem<?> item = accessor.id() < this.items.length ? this.items[accessor.id()] : null;
        if (item == null) {
            throw new IllegalArgumentException("Data value id " + accessor.id() + " was not defined for " + this.entity.getClass().getName());
        }
        return (DataItem<T>) item;
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        return this.getItem(accessor).value;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        this.set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = this.getItem(accessor);
        if (force || !Objects.equals(value, item.value)) {
            item.value = value;
            item.dirty = true;
            this.entity.onSyncedDataUpdated(accessor);
        }
    }

    /**
     * Host: copies every value that differs from {@code source} (the twin of the same entity on the other side),
     * telling this entity about each change as a received update would.
     */
    public void assignValues(SynchedEntityData source) {
        // Minecraft's version takes packed values, throws on a serializer mismatch and notifies
        // the entity of every value and then of the whole list; this one copies from the twin,
        // skips mismatches and notifies only changed values.
        int count = Math.min(this.items.length, source.items.length);
        for (int i = 0; i < count; i++) {
            copyItem(this.items[i], source.items[i]);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void copyItem(DataItem<T> target, DataItem<?> source) {
        if (target == null || source == null || target.accessor.serializer() != source.accessor.serializer()) {
            return;
        }
        source.dirty = false;
        T value = (T) source.value;
        if (!Objects.equals(target.value, value)) {
            target.value = target.accessor.serializer().copy(value);
            this.entity.onSyncedDataUpdated(target.accessor);
        }
    }

    static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private DataItem<?>[] items = new DataItem<?>[8];

        public Builder(SyncedDataHolder entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            int id = accessor.id();
            if (id >= this.items.length) {
                // Grows the array to fit, whereas Minecraft throws on an id too big for the class.
                DataItem<?>[] grown = new DataItem<?>[Math.max(id + 1, this.items.length * 2)];
                System.arraycopy(this.items, 0, grown, 0, this.items.length);
                this.items = grown;
            }
            if (this.items[id] != null) {
                throw new IllegalArgumentException("Duplicate id value for " + id + "!");
            }
            this.items[id] = new DataItem<>(accessor, value);
            return this;
        }

        public SynchedEntityData build() {
            // Trims trailing empty slots and lets gaps through, which fail only when getItem meets
            // them; Minecraft's build throws on any undefined id.
            int size = 0;
            for (int i = 0; i < this.items.length; i++) {
                if (this.items[i] != null) {
                    size = i + 1;
                }
            }
            DataItem<?>[] result = new DataItem<?>[size];
            System.arraycopy(this.items, 0, result, 0, size);
            return new SynchedEntityData(this.entity, result);
        }
    }
}
