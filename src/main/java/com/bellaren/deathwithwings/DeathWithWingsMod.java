/*
 * Sets up the mod at load time and wires it into Forge's two event buses. The constructor first
 * folds in the MIG-29 module and game rules, then attaches mod-bus listeners and deferred
 * registers, and registers this instance and several event classes on the game bus. Game-bus
 * handlers add invader entries to monster spawn lists in certain biomes, let invader spawners skip
 * placement and position checks, advance the strike services each level tick, and reset strike
 * state when the server stops. The nested client class registers an item property, entity
 * renderers, the goggles layer and key bindings.
 */
package com.bellaren.deathwithwings;

import cn.bellaren.mig29.Mig29Mod;

import com.mojang.logging.LogUtils;
import com.bellaren.deathwithwings.artillery.ArtilleryStrikeService;
import com.bellaren.deathwithwings.client.ClientAk47Controller;
import com.bellaren.deathwithwings.client.ClientDroneController;
import com.bellaren.deathwithwings.client.ClientIntercomController;
import com.bellaren.deathwithwings.client.DroneBombRenderer;
import com.bellaren.deathwithwings.client.EconomyClientController;
import com.bellaren.deathwithwings.client.FpvDroneRenderer;
import com.bellaren.deathwithwings.client.InvaderRenderer;
import com.bellaren.deathwithwings.client.InvisibleEntityRenderer;
import com.bellaren.deathwithwings.client.RemoteControlGogglesLayer;
import com.bellaren.deathwithwings.client.RemoteControlGogglesModel;
import com.bellaren.deathwithwings.client.TolokaRenderer;
import com.bellaren.deathwithwings.client.BellarenRenderer;
import com.bellaren.deathwithwings.client.VampireDroneRenderer;
import com.bellaren.deathwithwings.config.HeldItemModelConfig;
import com.bellaren.deathwithwings.entity.InvaderEntity;
import com.bellaren.deathwithwings.entity.ModEntities;
import com.bellaren.deathwithwings.event.DeserterTargetEvents;
import com.bellaren.deathwithwings.event.EconomyCommands;
import com.bellaren.deathwithwings.event.EconomyEvents;
import com.bellaren.deathwithwings.event.InvaderDaySpawner;
import com.bellaren.deathwithwings.event.RemoteHelmetEvents;
import com.bellaren.deathwithwings.event.BellarenEvents;
import com.bellaren.deathwithwings.item.Ak47Item;
import com.bellaren.deathwithwings.item.ModItems;
import com.bellaren.deathwithwings.missile.MissileStrikeService;
import com.bellaren.deathwithwings.network.ModNetworking;
import com.bellaren.deathwithwings.recipe.ModRecipeSerializers;
import com.bellaren.deathwithwings.rocket.RocketStrikeService;
import com.bellaren.deathwithwings.sound.ModSounds;
import com.bellaren.deathwithwings.strike.StrikeChunkTickets;
import com.bellaren.deathwithwings.strike.StrikeCoordinator;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

// The value here should match an entry in the META-INF/mods.toml file
@Mod(DeathWithWingsMod.MODID)
public class DeathWithWingsMod {
    public static final String MODID = "deathwithwings";
    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Spawn entries are cached per mod instance and built lazily inside addInvaderSpawns, because
     * the invader type comes from a registry object that is only filled after registration, not
     * when this object is constructed.
     */
    private MobSpawnSettings.SpawnerData commonInvaderSpawns;
    private MobSpawnSettings.SpawnerData sunflowerInvaderSpawns;

    /**
     * Holds the mod's creative tabs until the constructor attaches it to the mod event bus.
     */
    private static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(
        Registries.CREATIVE_MODE_TAB,
        MODID
    );

    /**
     * The tab is placed after the vanilla combat tab, and items appear in the order they are
     * passed to output; the icon is a supplier, so the tab-icon item is only resolved when the tab
     * is drawn.
     */
    public static final RegistryObject<CreativeModeTab> MAIN_TAB = CREATIVE_TABS.register("main", () -> CreativeModeTab.builder()
        .withTabsBefore(CreativeModeTabs.COMBAT)
        .title(Component.translatable("itemGroup.deathwithwings"))
        .icon(() -> ModItems.TAB_ICON.get().getDefaultInstance())
        .displayItems((parameters, output) -> {
            output.accept(ModItems.VAMPIRE.get());
            output.accept(ModItems.FPV.get());
            output.accept(ModItems.TOLOKA.get());
            output.accept(ModItems.LAVA_TOLOKA.get());
            output.accept(ModItems.REMOTE_CONTROL_VISOR.get());
            output.accept(ModItems.LEATHER_REMOTE_CONTROL_HELMET.get());
            output.accept(ModItems.CHAINMAIL_REMOTE_CONTROL_HELMET.get());
            output.accept(ModItems.IRON_REMOTE_CONTROL_HELMET.get());
            output.accept(ModItems.GOLDEN_REMOTE_CONTROL_HELMET.get());
            output.accept(ModItems.DIAMOND_REMOTE_CONTROL_HELMET.get());
            output.accept(ModItems.NETHERITE_REMOTE_CONTROL_HELMET.get());
            output.accept(ModItems.TURTLE_REMOTE_CONTROL_HELMET.get());
            output.accept(ModItems.INTERCOM.get());
            output.accept(ModItems.BOMB.get());
            output.accept(ModItems.BLANK_BOMB.get());
            output.accept(ModItems.BULLET.get());
            output.accept(ModItems.DRONE_REPAIR_KIT.get());
            output.accept(ModItems.BELLAREN.get());
            // Fully loaded rifle in the creative tab.
            output.accept(Ak47Item.createLoaded());
            output.accept(ModItems.INVADER_SPAWN_EGG.get());
            // MIG-29 deployer and missile.
            output.accept(cn.bellaren.mig29.registry.ModItems.MIG29_DEPLOYER.get());
            output.accept(cn.bellaren.mig29.registry.ModItems.MISSILE.get());
        })
        .build());

    public DeathWithWingsMod(FMLJavaModLoadingContext context) {
        // Fold the MIG-29 module into this mod before anything else.
        Mig29Mod.integrate(context);
        ModGameRules.bootstrap();
        IEventBus modEventBus = context.getModEventBus();
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::registerAttributes);
        modEventBus.addListener(this::registerSpawnPlacements);

        ModEntities.ENTITY_TYPES.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);
        ModRecipeSerializers.RECIPE_SERIALIZERS.register(modEventBus);
        CREATIVE_TABS.register(modEventBus);
        // Registering this instance subscribes only its non-static @SubscribeEvent methods to the
        // game bus; registering a class literal subscribes that class's static handlers.
        MinecraftForge.EVENT_BUS.register(this);
        MinecraftForge.EVENT_BUS.register(BellarenEvents.class);
        MinecraftForge.EVENT_BUS.register(EconomyEvents.class);
        MinecraftForge.EVENT_BUS.register(EconomyCommands.class);
        MinecraftForge.EVENT_BUS.register(DeserterTargetEvents.class);
        MinecraftForge.EVENT_BUS.register(RemoteHelmetEvents.class);
        // The held-item model config is registered as client-side only, so it is never loaded for
        // a dedicated server.
        context.registerConfig(ModConfig.Type.CLIENT, HeldItemModelConfig.SPEC);
    }

    /**
     * Builds a location in this mod's namespace; for example id("main") gives deathwithwings:main.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers both steps to the main thread after the parallel setup phase, so they
        // run one after another instead of alongside other mods' setup.
        event.enqueueWork(() -> {
            ModNetworking.register();
            StrikeChunkTickets.registerCleanupCallback();
        });
    }

    /**
     * Invaders and deserters share one attribute set; each living entity type needs its attributes
     * supplied here before it can be spawned.
     */
    private void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.INVADER.get(), InvaderEntity.createAttributes().build());
        event.put(ModEntities.DESERTER.get(), InvaderEntity.createAttributes().build());
    }

    /**
     * Only the invader gets a placement rule; REPLACE discards any rule registered earlier for
     * that type, so natural spawns use checkInvaderSpawnRules on ground below the leaf-ignoring
     * heightmap.
     */
    private void registerSpawnPlacements(SpawnPlacementRegisterEvent event) {
        event.register(
            ModEntities.INVADER.get(),
            SpawnPlacementTypes.ON_GROUND,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            InvaderEntity::checkInvaderSpawnRules,
            SpawnPlacementRegisterEvent.Operation.REPLACE
        );
    }

    @SubscribeEvent
    public void addInvaderSpawns(LevelEvent.PotentialSpawns event) {
        // Invaders are added to the monster list only, so other categories such as creatures or
        // ambient are returned untouched.
        if (event.getMobCategory() != MobCategory.MONSTER) {
            return;
        }
        Holder<Biome> biome = event.getLevel().getBiome(event.getPos());
        // Skipping when an invader entry is already present stops the list from gaining a second
        // invader entry, which would double its share of the weighted pick.
        if (!isInvaderSpawnBiome(biome) || event.getSpawnerDataList().stream().anyMatch(data -> data.type == ModEntities.INVADER.get())) {
            return;
        }
        // Both entries use weight 95, but the group size differs: SpawnerData takes weight, then
        // minimum and maximum group size, so sunflower plains always spawn packs of exactly 4 and
        // every other eligible biome packs of exactly 2.
        if (biome.is(Biomes.SUNFLOWER_PLAINS)) {
            if (sunflowerInvaderSpawns == null) {
                sunflowerInvaderSpawns = new MobSpawnSettings.SpawnerData(ModEntities.INVADER.get(), 95, 4, 4);
            }
            event.addSpawnerData(sunflowerInvaderSpawns);
        } else {
            if (commonInvaderSpawns == null) {
                commonInvaderSpawns = new MobSpawnSettings.SpawnerData(ModEntities.INVADER.get(), 95, 2, 2);
            }
            event.addSpawnerData(commonInvaderSpawns);
        }
    }

    @SubscribeEvent
    public void tickInvaderDaySpawner(TickEvent.LevelTickEvent.Post event) {
        // Runs for every level, client or server, once per tick per dimension; the strike services
        // are advanced only for server levels.
        InvaderDaySpawner.tick(event);
        // Advance the artillery, missile and rocket strike services on server levels.
        if (event.level instanceof ServerLevel serverLevel) {
            ArtilleryStrikeService.tick(serverLevel);
            MissileStrikeService.tick(serverLevel);
            RocketStrikeService.tick(serverLevel);
        }
    }

    // Clear all strike state when the server stops.
    @SubscribeEvent
    public void serverStopped(ServerStoppedEvent event) {
        ArtilleryStrikeService.reset();
        MissileStrikeService.reset();
        RocketStrikeService.reset();
        StrikeCoordinator.reset();
    }

    /**
     * Forests and taigas match by biome tag, so any biome carrying those tags counts, while the
     * plains variants and meadow match by exact key; a birch forest qualifies through the forest
     * tag, a desert never does.
     */
    public static boolean isInvaderSpawnBiome(Holder<Biome> biome) {
        return biome.is(BiomeTags.IS_FOREST)
            || biome.is(BiomeTags.IS_TAIGA)
            || biome.is(Biomes.PLAINS)
            || biome.is(Biomes.SUNFLOWER_PLAINS)
            || biome.is(Biomes.SNOWY_PLAINS)
            || biome.is(Biomes.MEADOW);
    }

    @SubscribeEvent
    public void allowInvaderSpawnerPlacement(MobSpawnEvent.SpawnPlacementCheck event) {
        // ALLOW applies only to spawns from a mob spawner, so invaders from spawner blocks skip
        // the placement rule registered above; natural spawns and other entity types keep the
        // default result.
        if (event.getEntityType() == ModEntities.INVADER.get() && event.getSpawnType() == MobSpawnType.SPAWNER) {
            event.setResult(Event.Result.ALLOW);
        }
    }

    @SubscribeEvent
    public void allowInvaderSpawnerPosition(MobSpawnEvent.PositionCheck event) {
        // Same spawner-only override for the per-entity position check, so spawner invaders ignore
        // the usual spawn-rule and obstruction checks there.
        if (event.getEntity().getType() == ModEntities.INVADER.get() && event.getSpawnType() == MobSpawnType.SPAWNER) {
            event.setResult(Event.Result.ALLOW);
        }
    }

    /**
     * Subscribes on the mod bus and only on the physical client, so these renderer and key classes
     * are never loaded on a dedicated server.
     */
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {
        @SubscribeEvent
        public static void clientSetup(FMLClientSetupEvent event) {
            event.enqueueWork(() -> {
                // The throwing property reads 1.0 only while the holder is using this exact stack
                // instance, compared by reference, and 0.0 otherwise or when there is no holder,
                // letting the item model switch to a throwing pose.
                ItemProperties.register(
                    ModItems.BELLAREN.get(),
                    ResourceLocation.withDefaultNamespace("throwing"),
                    (stack, level, livingEntity, seed) -> livingEntity != null && livingEntity.isUsingItem() && livingEntity.getUseItem() == stack ? 1.0F : 0.0F
                );
            });
        }

        @SubscribeEvent
        public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
            // Lava toloka reuses the toloka renderer, invader and deserter share one renderer, and
            // the rifle bullet gets a renderer that draws nothing.
            event.registerEntityRenderer(ModEntities.VAMPIRE.get(), VampireDroneRenderer::new);
            event.registerEntityRenderer(ModEntities.FPV.get(), FpvDroneRenderer::new);
            event.registerEntityRenderer(ModEntities.TOLOKA.get(), TolokaRenderer::new);
            event.registerEntityRenderer(ModEntities.LAVA_TOLOKA.get(), TolokaRenderer::new);
            event.registerEntityRenderer(ModEntities.DRONE_BOMB.get(), DroneBombRenderer::new);
            event.registerEntityRenderer(ModEntities.BELLAREN.get(), BellarenRenderer::new);
            event.registerEntityRenderer(ModEntities.AK_BULLET.get(), InvisibleEntityRenderer::new);
            event.registerEntityRenderer(ModEntities.INVADER.get(), InvaderRenderer::new);
            event.registerEntityRenderer(ModEntities.DESERTER.get(), InvaderRenderer::new);
        }

        /// Registers the remote-control-goggles layer definition.
        @SubscribeEvent
        public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
            // This must be in place before AddLayers runs, because the goggles layer bakes its
            // model from event.getEntityModels(), which is built from these definitions.
            event.registerLayerDefinition(RemoteControlGogglesModel.LAYER,
                RemoteControlGogglesModel::createLayer);
        }

        /// Attaches RemoteControlGogglesLayer to the player renderer of every skin model.
        @SubscribeEvent
        public static void addPlayerLayers(EntityRenderersEvent.AddLayers event) {
            // Each player skin model has its own renderer, so the layer is added once per model; a
            // skin with no renderer is skipped.
            for (PlayerSkin.Model skin : event.getSkins()) {
                PlayerRenderer renderer = event.getPlayerSkin(skin);
                if (renderer != null) {
                    renderer.addLayer(new RemoteControlGogglesLayer(
                        renderer, event.getEntityModels()));
                }
            }
        }

        @SubscribeEvent
        public static void registerKeys(RegisterKeyMappingsEvent event) {
            // The drone and economy controllers add their mappings through the event, while the
            // rifle and intercom controllers are set up through their own no-argument register
            // calls.
            ClientDroneController.registerKeys(event);
            EconomyClientController.registerKeys(event);
            ClientAk47Controller.register();
            ClientIntercomController.register();
        }
    }
}
