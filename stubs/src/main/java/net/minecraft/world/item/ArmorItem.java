// Stand-in for Minecraft's net.minecraft.world.item.ArmorItem.
package net.minecraft.world.item;

import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A piece of armour: worn in its type's slot; right-click puts it on. */
public class ArmorItem extends Item implements Equipable {
    private final Type type;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Item.Properties properties) {
        super(withArmorModifiers(properties, material, type));
        this.type = type;
    }

    /** Worn armour adds its material's armour, toughness and knockback resistance (unless set otherwise). */
    private static Item.Properties withArmorModifiers(Item.Properties properties, Holder<ArmorMaterial> material,
            Type type) {
        if (properties.components.containsKey(DataComponents.ATTRIBUTE_MODIFIERS)) {
            return properties;
        }
        ArmorMaterial armor = material.value();
        ResourceLocation id = ResourceLocation.withDefaultNamespace("armor." + type.name().toLowerCase(Locale.ROOT));
        EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(type.getSlot());
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder()
                .add(Attributes.ARMOR, new AttributeModifier(id, armor.getDefense(type),
                        AttributeModifier.Operation.ADD_VALUE), group)
                .add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(id, armor.toughness(),
                        AttributeModifier.Operation.ADD_VALUE), group);
        if (armor.knockbackResistance() > 0.0F) {
            builder.add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(id, armor.knockbackResistance(),
                    AttributeModifier.Operation.ADD_VALUE), group);
        }
        return properties.attributes(builder.build());
    }

    @Override
    public EquipmentSlot getEquipmentSlot() {
        return type.getSlot();
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return swapWithEquipmentSlot(this, level, player, hand);
    }

    /** The four armour pieces; durability is the material's multiplier times the piece's base. */
    public enum Type {
        /**
         * Only the four worn pieces exist here. Minecraft's enum also has BODY, for horse and wolf
         * armour.
         */
        HELMET(EquipmentSlot.HEAD, 11),
        CHESTPLATE(EquipmentSlot.CHEST, 16),
        LEGGINGS(EquipmentSlot.LEGS, 15),
        BOOTS(EquipmentSlot.FEET, 13);

        private final EquipmentSlot slot;
        private final int baseDurability;

        Type(EquipmentSlot slot, int baseDurability) {
            this.slot = slot;
            this.baseDurability = baseDurability;
        }

        public EquipmentSlot getSlot() {
            return slot;
        }

        public int getDurability(int multiplier) {
            return baseDurability * multiplier;
        }
    }
}
