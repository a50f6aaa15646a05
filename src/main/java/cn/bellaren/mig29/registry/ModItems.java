/*
 * Declares deferred items for placing a jet and for missiles, in the same namespace as the entity
 * register. The items exist only after REGISTER is attached to the mod event bus.
 */
package cn.bellaren.mig29.registry;

import cn.bellaren.mig29.item.Mig29DeployerItem;
import cn.bellaren.mig29.item.MissileItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Item registry for the deployable MIG-29 and its missile. */
public final class ModItems {
    public static final DeferredRegister<Item> REGISTER =
        DeferredRegister.create(ForgeRegistries.ITEMS, "deathwithwings");

    public static final RegistryObject<Item> MIG29_DEPLOYER =
        REGISTER.register("mig29_deployer", () -> new Mig29DeployerItem(new Item.Properties().stacksTo(1)));

    public static final RegistryObject<Item> MISSILE =
        REGISTER.register("missile", () -> new MissileItem(new Item.Properties().stacksTo(64)));

    private ModItems() {
    }
}
