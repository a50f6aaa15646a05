/*
 * Declares every item of the "deathwithwings" namespace in one DeferredRegister. Each item is
 * built by a supplier, so constructors run only during registry events, and each RegistryObject's
 * get() becomes usable only after that. The entries cover drones, a lava-resistant variant, plain
 * icon items, remote-control helmets for each vanilla armor material, bombs, bullets, a repair
 * kit, a spawn egg and the AK-47. Other classes reach items through these fields, for example
 * Ak47Item checks stacks against AK47 and counts BULLET.
 */
package com.bellaren.deathwithwings.item;

import com.bellaren.deathwithwings.entity.ModEntities;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    /**
     * The register is tied to the items registry under the mod's namespace; every field below is
     * an entry in it.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "deathwithwings");

    public static final RegistryObject<Item> VAMPIRE = ITEMS.register("vampire", () ->
            new VampireDroneItem(new Item.Properties().stacksTo(1)));
    public static final RegistryObject<Item> FPV = ITEMS.register("fpv", () ->
            new FpvDroneItem(new Item.Properties().stacksTo(1)));
    public static final RegistryObject<Item> TOLOKA = ITEMS.register("toloka", () ->
            new TolokaItem(new Item.Properties().stacksTo(1)));
    /**
     * Same item class as TOLOKA, but built with the extra true argument and immune to fire as a
     * dropped entity.
     */
    public static final RegistryObject<Item> LAVA_TOLOKA = ITEMS.register("lava_toloka", () ->
            new TolokaItem(new Item.Properties().stacksTo(1).fireResistant(), true));
    /**
     * Plain items with no behavior, grouped here as the icon entries.
     */
    public static final RegistryObject<Item> TAB_ICON = ITEMS.register("tab_icon", () ->
            new Item(new Item.Properties()));
    public static final RegistryObject<Item> FREEDOM_LEGION_ICON = ITEMS.register("freedom_legion_icon", () ->
            new Item(new Item.Properties()));
    public static final RegistryObject<Item> STILL_ALIVE_ICON = ITEMS.register("still_alive_icon", () ->
            new Item(new Item.Properties()));
    public static final RegistryObject<Item> SOLIDARITY_ICON = ITEMS.register("solidarity_icon", () ->
            new Item(new Item.Properties()));
    public static final RegistryObject<Item> REMOTE_CONTROL_VISOR = ITEMS.register("remote_control_visor", () ->
            new RemoteControlVisorItem(new Item.Properties()));
    /**
     * Helmet durability is the helmet base of 11 times the multiplier, so 5 gives 55. The leather
     * helmet also gets a default dyed-color component with the color hidden from its tooltip.
     */
    public static final RegistryObject<Item> LEATHER_REMOTE_CONTROL_HELMET = ITEMS.register("leather_remote_control_helmet", () ->
            new IntegratedRemoteControlHelmetItem(
                    ArmorMaterials.LEATHER,
                    new Item.Properties()
                            .durability(ArmorItem.Type.HELMET.getDurability(5))
                            .component(DataComponents.DYED_COLOR, new DyedItemColor(0xFFA06540, false))
            ));
    /**
     * A multiplier of 15 gives 165 durability.
     */
    public static final RegistryObject<Item> CHAINMAIL_REMOTE_CONTROL_HELMET = ITEMS.register("chainmail_remote_control_helmet", () ->
            new IntegratedRemoteControlHelmetItem(
                    ArmorMaterials.CHAIN,
                    new Item.Properties().durability(ArmorItem.Type.HELMET.getDurability(15))
            ));
    public static final RegistryObject<Item> IRON_REMOTE_CONTROL_HELMET = ITEMS.register("iron_remote_control_helmet", () ->
            new IntegratedRemoteControlHelmetItem(
                    ArmorMaterials.IRON,
                    new Item.Properties().durability(ArmorItem.Type.HELMET.getDurability(15))
            ));
    /**
     * A multiplier of 7 gives 77 durability.
     */
    public static final RegistryObject<Item> GOLDEN_REMOTE_CONTROL_HELMET = ITEMS.register("golden_remote_control_helmet", () ->
            new IntegratedRemoteControlHelmetItem(
                    ArmorMaterials.GOLD,
                    new Item.Properties().durability(ArmorItem.Type.HELMET.getDurability(7))
            ));
    /**
     * A multiplier of 33 gives 363 durability.
     */
    public static final RegistryObject<Item> DIAMOND_REMOTE_CONTROL_HELMET = ITEMS.register("diamond_remote_control_helmet", () ->
            new IntegratedRemoteControlHelmetItem(
                    ArmorMaterials.DIAMOND,
                    new Item.Properties().durability(ArmorItem.Type.HELMET.getDurability(33))
            ));
    /**
     * A multiplier of 37 gives 407 durability, and the helmet is fire resistant like other
     * netherite gear.
     */
    public static final RegistryObject<Item> NETHERITE_REMOTE_CONTROL_HELMET = ITEMS.register("netherite_remote_control_helmet", () ->
            new IntegratedRemoteControlHelmetItem(
                    ArmorMaterials.NETHERITE,
                    new Item.Properties().durability(ArmorItem.Type.HELMET.getDurability(37)).fireResistant()
            ));
    /**
     * A multiplier of 25 gives 275 durability.
     */
    public static final RegistryObject<Item> TURTLE_REMOTE_CONTROL_HELMET = ITEMS.register("turtle_remote_control_helmet", () ->
            new IntegratedRemoteControlHelmetItem(
                    ArmorMaterials.TURTLE,
                    new Item.Properties().durability(ArmorItem.Type.HELMET.getDurability(25))
            ));
    public static final RegistryObject<Item> INTERCOM = ITEMS.register("intercom", () ->
            new IntercomItem(new Item.Properties().stacksTo(1)));
    public static final RegistryObject<Item> BOMB = ITEMS.register("bomb", () ->
            new BombItem(new Item.Properties().stacksTo(64)));
    /**
     * A stackable plain item with none of BombItem's behavior.
     */
    public static final RegistryObject<Item> BLANK_BOMB = ITEMS.register("blank_bomb", () ->
            new Item(new Item.Properties().stacksTo(64)));
    public static final RegistryObject<Item> BULLET = ITEMS.register("bullet", () ->
            new BulletItem(new Item.Properties().stacksTo(64)));
    /**
     * Holds one per slot and has 30 points of durability.
     */
    public static final RegistryObject<Item> DRONE_REPAIR_KIT = ITEMS.register("drone_repair_kit", () ->
            new Item(new Item.Properties().stacksTo(1).durability(30)));
    /**
     * Holds one per slot with 5 durability, epic rarity and attribute modifiers from BellarenItem.
     */
    public static final RegistryObject<Item> BELLAREN = ITEMS.register("bellaren", () ->
            new BellarenItem(new Item.Properties()
                    .stacksTo(1)
                    .durability(5)
                    .rarity(Rarity.EPIC)
                    .attributes(BellarenItem.createAttributes())));
    /**
     * The spawn egg takes the entity's registry object, so the entity type is resolved later, and
     * uses two egg colors.
     */
    public static final RegistryObject<Item> INVADER_SPAWN_EGG = ITEMS.register("invader_spawn_egg", () ->
            new ForgeSpawnEggItem(ModEntities.INVADER, 0x4B5320, 0x78845A, new Item.Properties()));
    /**
     * Durability equals MAX_AMMO, which is what lets Ak47Item store ammo as damage.
     */
    public static final RegistryObject<Item> AK47 = ITEMS.register("ak47", () ->
            new Ak47Item(new Item.Properties().stacksTo(1).durability(Ak47Item.MAX_AMMO)));

    /**
     * Holds only static registrations and is never instantiated.
     */
    private ModItems() {
    }
}
