/*
 * Declares the mod's entity types as deferred registry entries in the "deathwithwings" namespace.
 * Each entry's supplier builds its EntityType only when the deferred register fires. The supplier
 * pairs a constructor reference with a spawn category, a collision box, a tracking range and, for
 * most entries, an update rate. Several sizes come from constants on the entity classes, so those
 * boxes follow the entity code. Other code reaches a type through these RegistryObject fields,
 * which resolve only after registration has run.
 */
package com.bellaren.deathwithwings.entity;

import com.bellaren.deathwithwings.DeathWithWingsMod;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
	/**
	 * Every entry below is created under this namespace, and each builder's build() receives the
	 * matching DeathWithWingsMod.id location as a string.
	 */
	public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "deathwithwings");

	/**
	 * The vampire box is 2.45 wide by 1.09 tall. The drone-like entries use a 128-chunk tracking
	 * range and updateInterval(1), so clients get position sync every tick.
	 */
	public static final RegistryObject<EntityType<VampireDroneEntity>> VAMPIRE = ENTITY_TYPES.register("vampire",
			() -> EntityType.Builder.of(VampireDroneEntity::new, MobCategory.MISC).sized(2.45f, 1.09f).clientTrackingRange(128).updateInterval(1).build(DeathWithWingsMod.id("vampire").toString()));
	public static final RegistryObject<EntityType<FpvDroneEntity>> FPV = ENTITY_TYPES.register("fpv",
			() -> EntityType.Builder.of(FpvDroneEntity::new, MobCategory.MISC).sized(FpvDroneEntity.COLLISION_WIDTH, FpvDroneEntity.COLLISION_HEIGHT).eyeHeight(0.24f).clientTrackingRange(128).updateInterval(1).build(DeathWithWingsMod.id("fpv").toString()));
	public static final RegistryObject<EntityType<TolokaEntity>> TOLOKA = ENTITY_TYPES.register("toloka",
			() -> EntityType.Builder.of(TolokaEntity::new, MobCategory.MISC).sized(TolokaEntity.COLLISION_WIDTH, TolokaEntity.COLLISION_HEIGHT).eyeHeight(TolokaEntity.CAMERA_HEIGHT_FROM_BASE).clientTrackingRange(128).updateInterval(1).build(DeathWithWingsMod.id("toloka").toString()));
	/**
	 * This entry shares TOLOKA's box and eye-height constants, so among the settings shown it
	 * differs only by fireImmune, which stops fire and lava damage.
	 */
	public static final RegistryObject<EntityType<LavaTolokaEntity>> LAVA_TOLOKA = ENTITY_TYPES.register("lava_toloka",
			() -> EntityType.Builder.of(LavaTolokaEntity::new, MobCategory.MISC).sized(TolokaEntity.COLLISION_WIDTH, TolokaEntity.COLLISION_HEIGHT).eyeHeight(TolokaEntity.CAMERA_HEIGHT_FROM_BASE).fireImmune().clientTrackingRange(128).updateInterval(1).build(DeathWithWingsMod.id("lava_toloka").toString()));
	public static final RegistryObject<EntityType<DroneBombEntity>> DRONE_BOMB = ENTITY_TYPES.register("drone_bomb",
			() -> EntityType.Builder.of(DroneBombEntity::new, MobCategory.MISC).sized(DroneBombEntity.COLLISION_WIDTH, DroneBombEntity.COLLISION_HEIGHT).clientTrackingRange(64).updateInterval(1).build(DeathWithWingsMod.id("drone_bomb").toString()));
	public static final RegistryObject<EntityType<BellarenEntity>> BELLAREN = ENTITY_TYPES.register("bellaren",
			() -> EntityType.Builder.of(BellarenEntity::new, MobCategory.MISC).sized(0.5f, 0.5f).clientTrackingRange(64).updateInterval(1).build(DeathWithWingsMod.id("bellaren").toString()));
	/**
	 * The explicit type argument on of() fixes the builder's generic type to AkBulletEntity.
	 */
	public static final RegistryObject<EntityType<AkBulletEntity>> AK_BULLET = ENTITY_TYPES.register("ak_bullet",
			() -> EntityType.Builder.<AkBulletEntity>of(AkBulletEntity::new, MobCategory.MISC).sized(0.08f, 0.08f).clientTrackingRange(64).updateInterval(1).build(DeathWithWingsMod.id("ak_bullet").toString()));
	/**
	 * MONSTER places invaders under the hostile spawn category, and no updateInterval call leaves
	 * the builder default. The 1.74 eye height on a 1.99-tall box gives a player-like figure.
	 */
	public static final RegistryObject<EntityType<InvaderEntity>> INVADER = ENTITY_TYPES.register("invader",
			() -> EntityType.Builder.of(InvaderEntity::new, MobCategory.MONSTER).sized(0.6f, 1.99f).eyeHeight(1.74f).clientTrackingRange(8).build(DeathWithWingsMod.id("invader").toString()));
	/**
	 * This entry has the same body and eye height as INVADER, but CREATURE files it with passive
	 * mobs.
	 */
	public static final RegistryObject<EntityType<DeserterEntity>> DESERTER = ENTITY_TYPES.register("deserter",
			() -> EntityType.Builder.of(DeserterEntity::new, MobCategory.CREATURE).sized(0.6f, 1.99f).eyeHeight(1.74f).clientTrackingRange(8).build(DeathWithWingsMod.id("deserter").toString()));

	/**
	 * The class holds static constants only, and the private constructor blocks instantiation.
	 */
	private ModEntities() {
	}
}
