// Stand-in for Minecraft's net.minecraft.world.item.ItemStack.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * A count of one item together with its data components. A new stack starts with a copy of the item's
 * default components; {@link #set}/{@link #remove} change only this stack.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);

    @Nullable
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        this.components = this.item == null ? new HashMap<>() : new HashMap<>(this.item.defaultComponents());
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = new HashMap<>(components);
    }

    // ---- item and count ----

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, components);
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    /** A copy as another item: that item's defaults, with the components this stack changed from its own. */
    public ItemStack transmuteCopy(ItemLike newItem, int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(newItem, count);
        Map<DataComponentType<?>, Object> defaults = item.defaultComponents();
        defaults.keySet().stream().filter(type -> !components.containsKey(type)).forEach(copy.components::remove);
        components.forEach((type, value) -> {
            if (!value.equals(defaults.get(type))) {
                copy.components.put(type, value);
            }
        });
        return copy;
    }

    // ---- components ----

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    /** Sets (or with null removes) a component; returns the previous value. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        if (this == EMPTY) {
            return null;
        }
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    // ---- durability ----

    public boolean isDamageableItem() {
        return !isEmpty() && getOrDefault(DataComponents.MAX_DAMAGE, 0) > 0;
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getDamageValue() {
        return Math.max(0, getOrDefault(DataComponents.DAMAGE, 0));
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage())));
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    /**
     * Adds {@code amount} damage on the server side (nothing for a creative player); when the damage reaches the
     * maximum the stack loses one item and its damage starts again from zero.
     */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (!isDamageableItem() || amount <= 0 || entity.level().isClientSide()) {
            return;
        }
        if (entity instanceof Player player && player.getAbilities().instabuild) {
            return;
        }
        // Unlike the game, enchantments such as Unbreaking never lower the amount, and no break
        // event (sound, particles, statistic) fires when the stack loses an item.
        int damage = getDamageValue() + amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            set(DataComponents.DAMAGE, 0);
        } else {
            set(DataComponents.DAMAGE, damage);
        }
    }

    // ---- enchantments and names ----

    public ItemEnchantments getEnchantments() {
        return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    public Component getHoverName() {
        // Unlike the game, a custom name component is never consulted here, so the name always
        // comes from the item.
        return getItem().getName(this);
    }

    // ---- the item's behaviour, as the host calls it ----

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) {
        // The game also applies adventure-mode placement rules and awards the item-used statistic
        // around this call; this stub only hands the context to the item.
        return getItem().useOn(context);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) {
        getItem().releaseUsing(this, level, entity, timeLeft);
    }

    public void onUseTick(Level level, LivingEntity entity, int remainingUseDuration) {
        getItem().onUseTick(level, entity, this, remainingUseDuration);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        getItem().inventoryTick(this, level, entity, slot, selected);
    }

    public boolean hurtEnemy(LivingEntity target, Player attacker) {
        return getItem().hurtEnemy(this, target, attacker);
    }

    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) {
        return getItem().interactLivingEntity(this, player, target, hand);
    }

    // ---- NBT (the stack's id, count and the components that differ from the item's defaults) ----

    /** This stack as NBT; must not be empty. */
    public Tag save(HolderLookup.Provider registries) {
        return save(registries, new CompoundTag());
    }

    /** This stack written into {@code prefix} (a compound), which is returned. */
    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        CompoundTag tag = (CompoundTag) prefix;
        tag.putString("id", String.valueOf(Items.getKey(getItem())));
        tag.putInt("count", count);
        CompoundTag patch = new CompoundTag();
        Map<DataComponentType<?>, Object> defaults = item.defaultComponents();
        // Only the components in SAVED_COMPONENTS are written or read back, unlike the game, whose
        // codec saves every changed component, so others such as enchantments or a custom name do
        // not survive a save and parse here.
        for (DataComponentType<?> type : SAVED_COMPONENTS) {
            Object value = components.get(type);
            Object base = defaults.get(type);
            if (value == null && base != null) {
                patch.putBoolean("!" + type, true);
            } else if (value != null && !value.equals(base)) {
                putComponent(patch, type, value);
            }
        }
        if (!patch.isEmpty()) {
            tag.put("components", patch);
        }
        return tag;
    }

    /** The stack saved in {@code tag}, or {@link #EMPTY} when the tag is empty or names no known item. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.isEmpty() || !tag.contains("id")) {
            return EMPTY;
        }
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null || !Items.contains(id)) {
            return EMPTY;
        }
        ItemStack stack = new ItemStack(Items.byId(id), tag.contains("count") ? tag.getInt("count") : 1);
        CompoundTag patch = tag.getCompound("components");
        for (DataComponentType<?> type : SAVED_COMPONENTS) {
            if (patch.getBoolean("!" + type)) {
                stack.components.remove(type);
            } else if (patch.contains(type.toString())) {
                stack.components.put(type, readComponent(patch, type));
            }
        }
        return stack.isEmpty() ? EMPTY : stack;
    }

    private static final List<DataComponentType<?>> SAVED_COMPONENTS = List.of(DataComponents.CUSTOM_DATA,
            DataComponents.DAMAGE, DataComponents.MAX_DAMAGE, DataComponents.MAX_STACK_SIZE, DataComponents.RARITY,
            DataComponents.DYED_COLOR, DataComponents.POTION_CONTENTS);

    private static void putComponent(CompoundTag patch, DataComponentType<?> type, Object value) {
        String key = type.toString();
        if (value instanceof Integer number) {
            patch.putInt(key, number);
        } else if (value instanceof CustomData data) {
            patch.put(key, data.copyTag());
        } else if (value instanceof Rarity rarity) {
            // Rarity goes out under its upper-case constant name, where the game uses the
            // lower-case serialized name.
            patch.putString(key, rarity.name());
        } else if (value instanceof DyedItemColor color) {
            patch.putInt(key, color.rgb());
        } else if (value instanceof PotionContents contents) {
            // Only the potion's name is kept; the game also saves a custom colour and custom
            // effects.
            patch.putString(key, contents.potion().map(potion -> potion.value().name()).orElse(""));
        }
    }

    private static Object readComponent(CompoundTag patch, DataComponentType<?> type) {
        String key = type.toString();
        if (type == DataComponents.CUSTOM_DATA) {
            return CustomData.of(patch.getCompound(key));
        } else if (type == DataComponents.RARITY) {
            return Rarity.valueOf(patch.getString(key));
        } else if (type == DataComponents.DYED_COLOR) {
            // The tooltip flag is not saved and always reads back as true, whereas the game keeps
            // it.
            return new DyedItemColor(patch.getInt(key), true);
        } else if (type == DataComponents.POTION_CONTENTS) {
            String name = patch.getString(key);
            return name.isEmpty() ? PotionContents.EMPTY : new PotionContents(Holder.direct(new Potion(name)));
        }
        return patch.getInt(key);
    }

    // ---- comparison ----

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return a.getItem() == b.getItem() && a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem() + (components.containsKey(DataComponents.CUSTOM_DATA)
                ? " " + components.get(DataComponents.CUSTOM_DATA) : "");
    }
}
