/*
 * Declares deferred entity types for the jet and the missile under one namespace. The types exist
 * only after REGISTER is attached to the mod event bus, and the RegistryObject fields resolve only
 * after that.
 */
package cn.bellaren.mig29.registry;

import cn.bellaren.mig29.entity.Mig29Entity;
import cn.bellaren.mig29.entity.MissileEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Entity type registry for the jet and its missile. */
public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> REGISTER =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "deathwithwings");

    public static final RegistryObject<EntityType<Mig29Entity>> MIG29 =
        REGISTER.register("mig29", () -> EntityType.Builder.<Mig29Entity>of(Mig29Entity::new, MobCategory.MISC)
            .sized(3.4F, 3.25F)
            .clientTrackingRange(160)
            .updateInterval(1)
            .build("deathwithwings:mig29"));

    public static final RegistryObject<EntityType<MissileEntity>> MISSILE =
        REGISTER.register("missile", () -> EntityType.Builder.<MissileEntity>of(MissileEntity::new, MobCategory.MISC)
            .sized(0.7F, 0.7F)
            .clientTrackingRange(192)
            .updateInterval(1)
            .build("deathwithwings:missile"));

    private ModEntities() {
    }
}
