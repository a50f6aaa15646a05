// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeMap.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;

/** One entity's attribute instances, made on demand from its type's supplier. */
public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return this.instances.computeIfAbsent(attribute, this.supplier::createInstance);
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = this.instances.get(attribute);
        return instance != null ? instance.getValue() : this.supplier.getValue(attribute);
    }

    public void assignAllValues(AttributeMap other) {
        // Throws NullPointerException when this map's supplier lacks an attribute held by the
        // other map; Minecraft skips that attribute.
        other.instances.forEach((attribute, instance) -> this.getInstance(attribute).replaceFrom(instance));
    }
}
