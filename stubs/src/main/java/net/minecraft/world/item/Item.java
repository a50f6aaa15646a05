// Stand-in for Minecraft's net.minecraft.world.item.Item.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * An item kind. Its default components (stack size, durability, rarity, ...) come from its {@link Properties};
 * every {@link ItemStack} of it starts with a copy of them. Subclasses override the behaviour hooks.
 */
public class Item implements ItemLike {
    public static final ResourceLocation BASE_ATTACK_DAMAGE_ID =
            ResourceLocation.withDefaultNamespace("base_attack_damage");
    public static final ResourceLocation BASE_ATTACK_SPEED_ID =
            ResourceLocation.withDefaultNamespace("base_attack_speed");

    private final Map<DataComponentType<?>, Object> components;
    private IClientItemExtensions clientExtensions;
    private boolean clientExtensionsRead;

    public Item(Properties properties) {
        this.components = Map.copyOf(properties.components);
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** The components every new stack of this item starts with. */
    public Map<DataComponentType<?>, Object> defaultComponents() {
        return components;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    /** The id this item is registered under, or null while it is not registered. */
    @Nullable
    public ResourceLocation getRegistryName() {
        return Items.getKey(this);
    }

    public String getDescriptionId() {
        ResourceLocation id = getRegistryName();
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public String getDescriptionId(ItemStack stack) {
        return getDescriptionId();
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId(stack));
    }

    // ---- behaviour hooks (defaults as the host's plain item) ----

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // This always passes here. Minecraft's item starts eating when the stack has a food
        // component, and its getUseDuration, getUseAnimation and finishUsingItem handle food too,
        // where these defaults return 0, NONE and the unchanged stack.
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        return stack;
    }

    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
    }

    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 0;
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
    }

    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return false;
    }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target,
            InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** Forge's hook: the item hands its client extensions (custom renderer ...) to the consumer. */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
    }

    /**
     * The host's reading of {@link #initializeClient}: called once per item, keeps what it handed in
     * ({@link IClientItemExtensions#DEFAULT} when nothing).
     */
    public final IClientItemExtensions clientExtensions() {
        if (!clientExtensionsRead) {
            clientExtensionsRead = true;
            initializeClient(extensions -> clientExtensions = extensions);
        }
        return clientExtensions != null ? clientExtensions : IClientItemExtensions.DEFAULT;
    }

    /** The block the player looks at within reach (the fluid mode decides whether fluids stop the ray). */
    protected static BlockHitResult getPlayerPOVHitResult(Level level, Player player, ClipContext.Fluid fluidMode) {
        Vec3 eye = player.getEyePosition();
        // Reach is fixed here. Minecraft uses the player's block interaction range attribute, so
        // modifiers to that attribute change how far the ray goes there.
        double reach = player.getAbilities().instabuild ? 5.0D : 4.5D;
        Vec3 end = eye.add(player.getLookAngle().scale(reach));
        return level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, fluidMode, player));
    }

    @Override
    public String toString() {
        ResourceLocation id = getRegistryName();
        return id == null ? super.toString() : id.toString();
    }

    /** What an item is built from. */
    public static class Properties {
        final Map<DataComponentType<?>, Object> components = new HashMap<>();
        boolean fireResistant;

        public Properties() {
            // Only stack size and rarity are preset here. Minecraft's defaults also hold empty
            // lore, enchantments and attribute modifiers and a repair cost of 0, so there
            // ArmorItem's containsKey check on ATTRIBUTE_MODIFIERS would always find one.
            components.put(DataComponents.MAX_STACK_SIZE, 64);
            components.put(DataComponents.RARITY, Rarity.COMMON);
        }

        public Properties stacksTo(int size) {
            components.put(DataComponents.MAX_STACK_SIZE, size);
            return this;
        }

        public Properties durability(int maxDamage) {
            components.put(DataComponents.MAX_DAMAGE, maxDamage);
            components.put(DataComponents.MAX_STACK_SIZE, 1);
            components.put(DataComponents.DAMAGE, 0);
            return this;
        }

        public Properties rarity(Rarity rarity) {
            components.put(DataComponents.RARITY, rarity);
            return this;
        }

        public Properties fireResistant() {
            // This is kept as a flag outside the components, which the Item constructor never
            // reads. Minecraft adds the fire_resistant component instead, so its stacks survive
            // fire and lava.
            fireResistant = true;
            return this;
        }

        public Properties attributes(ItemAttributeModifiers modifiers) {
            components.put(DataComponents.ATTRIBUTE_MODIFIERS, modifiers);
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }
    }
}
