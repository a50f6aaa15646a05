// Stand-in for Minecraft's net.minecraft.world.entity.EntityType.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Panda;
import net.minecraft.world.entity.animal.Turtle;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Builds a fixed table of entity types, each with a factory, a mob category, a size and a
 * fire-immunity flag, through Builder. Every hostile constant shares the plain Monster class,
 * unlike the game, where each has its own class.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM = vanilla("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F, 0.2125F);
    public static final EntityType<PrimedTnt> TNT = vanilla("tnt", PrimedTnt::new, MobCategory.MISC, 0.98F, 0.98F, 0.15F);
    public static final EntityType<ArmorStand> ARMOR_STAND = vanilla("armor_stand", ArmorStand::new, MobCategory.MISC, 0.5F, 1.975F, 1.7775F);
    public static final EntityType<Player> PLAYER = vanilla("player", null, MobCategory.MISC, 0.6F, 1.8F, 1.62F);
    public static final EntityType<IronGolem> IRON_GOLEM = vanilla("iron_golem", IronGolem::new, MobCategory.MISC, 1.4F, 2.7F, 2.295F);
    public static final EntityType<Villager> VILLAGER = vanilla("villager", Villager::new, MobCategory.MISC, 0.6F, 1.95F, 1.62F);
    public static final EntityType<WanderingTrader> WANDERING_TRADER = vanilla("wandering_trader", WanderingTrader::new, MobCategory.CREATURE, 0.6F, 1.95F, 1.62F);
    public static final EntityType<Turtle> TURTLE = vanilla("turtle", Turtle::new, MobCategory.CREATURE, 1.2F, 0.4F, 0.34F);
    public static final EntityType<Panda> PANDA = vanilla("panda", Panda::new, MobCategory.CREATURE, 1.3F, 1.25F, 1.0625F);
    public static final EntityType<Fox> FOX = vanilla("fox", Fox::new, MobCategory.CREATURE, 0.6F, 0.7F, 0.4F);
    public static final EntityType<Monster> ZOMBIE = hostile("zombie", 0.6F, 1.95F);
    public static final EntityType<Monster> HUSK = hostile("husk", 0.6F, 1.95F);
    public static final EntityType<Monster> DROWNED = hostile("drowned", 0.6F, 1.95F);
    public static final EntityType<Monster> SKELETON = hostile("skeleton", 0.6F, 1.99F);
    public static final EntityType<Monster> STRAY = hostile("stray", 0.6F, 1.99F);
    public static final EntityType<Monster> WITHER_SKELETON = hostile("wither_skeleton", 0.7F, 2.4F);
    public static final EntityType<Monster> BOGGED = hostile("bogged", 0.6F, 1.99F);
    public static final EntityType<Monster> CREEPER = hostile("creeper", 0.6F, 1.7F);
    public static final EntityType<Monster> BREEZE = hostile("breeze", 0.6F, 1.77F);
    public static final EntityType<Monster> BLAZE = hostile("blaze", 0.6F, 1.8F);
    public static final EntityType<Monster> GHAST = hostile("ghast", 4.0F, 4.0F);
    public static final EntityType<Monster> MAGMA_CUBE = hostile("magma_cube", 0.52F, 0.52F);
    public static final EntityType<Monster> HOGLIN = hostile("hoglin", 1.3965F, 1.4F);
    public static final EntityType<Monster> PIGLIN = hostile("piglin", 0.6F, 1.95F);
    public static final EntityType<Monster> PIGLIN_BRUTE = hostile("piglin_brute", 0.6F, 1.95F);
    public static final EntityType<Monster> ZOMBIFIED_PIGLIN = hostile("zombified_piglin", 0.6F, 1.95F);
    public static final EntityType<Monster> GUARDIAN = hostile("guardian", 0.85F, 0.85F);
    public static final EntityType<Monster> ELDER_GUARDIAN = hostile("elder_guardian", 1.9975F, 1.9975F);
    public static final EntityType<Monster> SHULKER = hostile("shulker", 1.0F, 1.0F);
    public static final EntityType<Monster> SILVERFISH = hostile("silverfish", 0.4F, 0.3F);
    public static final EntityType<Monster> ENDERMITE = hostile("endermite", 0.4F, 0.3F);
    public static final EntityType<Monster> PHANTOM = hostile("phantom", 0.9F, 0.5F);
    public static final EntityType<Monster> PILLAGER = hostile("pillager", 0.6F, 1.95F);
    public static final EntityType<Monster> VINDICATOR = hostile("vindicator", 0.6F, 1.95F);
    public static final EntityType<Monster> EVOKER = hostile("evoker", 0.6F, 1.95F);
    public static final EntityType<Monster> VEX = hostile("vex", 0.4F, 0.8F);
    public static final EntityType<Monster> RAVAGER = hostile("ravager", 1.95F, 2.2F);
    public static final EntityType<Monster> WITCH = hostile("witch", 0.6F, 1.95F);
    public static final EntityType<Monster> SLIME = hostile("slime", 0.52F, 0.52F);
    public static final EntityType<Monster> SPIDER = hostile("spider", 1.4F, 0.9F);
    public static final EntityType<Monster> CAVE_SPIDER = hostile("cave_spider", 0.7F, 0.5F);
    public static final EntityType<Monster> ENDERMAN = hostile("enderman", 0.6F, 2.9F);
    public static final EntityType<Monster> WARDEN = hostile("warden", 0.9F, 2.9F);
    public static final EntityType<Monster> WITHER = hostile("wither", 0.9F, 3.5F);
    public static final EntityType<Monster> ENDER_DRAGON = hostile("ender_dragon", 16.0F, 8.0F);

    private final Holder.Reference<EntityType<?>> builtInRegistryHolder;
    @Nullable
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final String name;
    private final String descriptionId;

    public EntityType(@Nullable EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune,
            String name) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.name = name.contains(":") ? name : "minecraft:" + name;
        ResourceLocation key = ResourceLocation.parse(this.name);
        this.descriptionId = "entity." + key.getNamespace() + "." + key.getPath().replace('/', '.');
        this.builtInRegistryHolder = new Holder.Reference<>(ResourceKey.create(Registries.ENTITY_TYPE, key), this);
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, @Nullable EntityFactory<T> factory, MobCategory category,
            float width, float height, float eyeHeight) {
        return Builder.of(factory, category).sized(width, height).eyeHeight(eyeHeight).build(name);
    }

    /**
     * None of these types is marked fire immune, so fireImmune() is false for blazes, ghasts,
     * magma cubes, wither skeletons, zombified piglins, the wither and the ender dragon, which are
     * fire immune in the game.
     */
    private static EntityType<Monster> hostile(String name, float width, float height) {
        return Builder.<Monster>of(Monster::new, MobCategory.MONSTER).sized(width, height).build(name);
    }

    /** The type's name as built ("namespace:path"). */
    public static ResourceLocation getKey(EntityType<?> type) {
        // The key comes from parsing the stored name, not from a registry lookup as in the game,
        // so it exists even for a type that no registry holds.
        return ResourceLocation.parse(type.name);
    }

    public Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        return this.builtInRegistryHolder;
    }

    @Nullable
    public T create(Level level) {
        return this.factory == null ? null : this.factory.create(this, level);
    }

    public MobCategory getCategory() {
        return this.category;
    }

    public EntityDimensions getDimensions() {
        return this.dimensions;
    }

    public float getWidth() {
        return this.dimensions.width();
    }

    public float getHeight() {
        return this.dimensions.height();
    }

    public boolean fireImmune() {
        return this.fireImmune;
    }

    public Component getDescription() {
        return Component.translatable(this.descriptionId);
    }

    public AABB getSpawnAABB(double x, double y, double z) {
        float half = this.getWidth() / 2.0F;
        return new AABB(x - half, y, z - half, x + half, y + this.getHeight(), z + half);
    }

    @Override
    public String toString() {
        return this.name;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.dimensions = this.dimensions.withEyeHeight(eyeHeight);
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        /**
         * Both this method and updateInterval drop their argument and change nothing, unlike the
         * game, where the builder stores the tracking range and update interval for the built type
         * to report.
         */
        public Builder<T> clientTrackingRange(int range) {
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            return this;
        }

        public EntityType<T> build(String name) {
            return new EntityType<>(this.factory, this.category, this.dimensions, this.fireImmune, name);
        }
    }
}
