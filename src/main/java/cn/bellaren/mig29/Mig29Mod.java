/*
 * Hooks the mod into a caller-supplied Forge loading context. integrate attaches the entity, item
 * and sound registers and a common-setup listener to the mod event bus, and registers the common
 * config spec. The listener then queues network registration.
 */
package cn.bellaren.mig29;

import cn.bellaren.mig29.config.Mig29Config;
import cn.bellaren.mig29.network.ModNetwork;
import cn.bellaren.mig29.registry.ModEntities;
import cn.bellaren.mig29.registry.ModItems;
import cn.bellaren.mig29.registry.ModSounds;

import net.minecraft.world.level.GameRules;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class Mig29Mod {
  public static final String MOD_ID = "deathwithwings";

  public static final String HOST_MOD_ID = "deathwithwings";

  /**
   * Registered when the class is initialized, under the MISC category, with false as its default.
   */
  public static final GameRules.Key<GameRules.BooleanValue> RULE_INFINITE_MISSILES =
      GameRules.register("infiniteMissiles", GameRules.Category.MISC,
          GameRules.BooleanValue.create(false));

  public static void integrate(FMLJavaModLoadingContext context) {
    IEventBus modBus = context.getModEventBus();
    ModEntities.REGISTER.register(modBus);
    ModItems.REGISTER.register(modBus);
    ModSounds.REGISTER.register(modBus);
    modBus.addListener(Mig29Mod::commonSetup);
    context.registerConfig(ModConfig.Type.COMMON, Mig29Config.SPEC);
  }

  private static void commonSetup(FMLCommonSetupEvent event) {
    // enqueueWork defers network registration so that it runs on the main thread after parallel
    // setup.
    event.enqueueWork(ModNetwork::register);
  }

  private Mig29Mod() {
  }
}
