// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeSupplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;

/** Base values an entity type starts with; each entity gets its own instances made from them. */
public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> baseValues;

    AttributeSupplier(Map<Holder<Attribute>, Double> baseValues) {
        this.baseValues = Map.copyOf(baseValues);
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        Double value = this.baseValues.get(attribute);
        if (value == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
        }
        return value;
    }

    public double getValue(Holder<Attribute> attribute) {
        return this.getBaseValue(attribute);
    }

    @Nullable
    public AttributeInstance createInstance(Holder<Attribute> attribute) {
        Double value = this.baseValues.get(attribute);
        return value == null ? null : new AttributeInstance(attribute, value);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> values = new LinkedHashMap<>();

        public Builder add(Holder<Attribute> attribute) {
            this.values.put(attribute, attribute.value().getDefaultValue());
            return this;
        }

        public Builder add(Holder<Attribute> attribute, double value) {
            this.values.put(attribute, value);
            return this;
        }

        /**
         * The builder stays usable after build here; Minecraft's builder throws
         * UnsupportedOperationException on any later add.
         */
        public AttributeSupplier build() {
            return new AttributeSupplier(this.values);
        }
    }
}
