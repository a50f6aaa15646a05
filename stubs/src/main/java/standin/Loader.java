// Stand-in host support: the mod loader (FML's part) — finds, constructs and sets up the mod.
package standin;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.registries.Registries;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Loads the one mod on the classpath, once per JVM (the mod keeps its registrations in static fields):
 * reads its id from META-INF/mods.toml (else takes the first @Mod class), constructs the @Mod class with an
 * FMLJavaModLoadingContext, registers the @Mod.EventBusSubscriber classes of its packages on their bus (those
 * for this process's side, CLIENT), then posts the registry filling and setup events in order.
 * The client calls {@link #postEntityRendererEvents} once its model set and render dispatcher exist.
 */
public final class Loader {
    /** Where the mod's classes live. */
    public static final List<String> MOD_PACKAGES = List.of("com.bellaren", "cn.bellaren");
    /** The order registries are filled in; any other registry follows. */
    private static final List<String> REGISTRY_ORDER = List.of(
            Registries.SOUND_EVENT.location().toString(),
            Registries.PARTICLE_TYPE.location().toString(),
            Registries.ENTITY_TYPE.location().toString(),
            Registries.ITEM.location().toString(),
            Registries.RECIPE_SERIALIZER.location().toString(),
            Registries.CREATIVE_MODE_TAB.location().toString());

    private static Loaded loaded;

    private Loader() {
    }

    /** What loading produced. */
    public record Loaded(String modId, Object mod, FMLJavaModLoadingContext context, List<Class<?>> subscribers,
            List<ModConfig> configs, List<KeyMapping> keyMappings) {
        public IEventBus modBus() {
            return context.getModEventBus();
        }
    }

    @Nullable
    public static synchronized Loaded loaded() {
        return loaded;
    }

    /** Loads the mod (first call only); configs go to gameDir/config. Later calls return the same result. */
    public static synchronized Loaded load(Path gameDir) {
        if (loaded != null) {
            return loaded;
        }
        String modId = modIdFromModsToml();
        List<String> classNames = new ArrayList<>();
        for (String pkg : MOD_PACKAGES) {
            classNames.addAll(ClassPath.classNames(pkg));
        }
        ClassLoader cl = Loader.class.getClassLoader();
        Class<?> modClass = null;
        List<Class<?>> subscriberClasses = new ArrayList<>();
        for (String name : classNames) {
            Class<?> c;
            try {
                c = Class.forName(name, false, cl);
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && (modId == null || modId.equals(mod.value())) && modClass == null) {
                modClass = c;
                modId = mod.value();
            }
            if (c.isAnnotationPresent(Mod.EventBusSubscriber.class)) {
                subscriberClasses.add(c);
            }
        }
        if (modClass == null) {
            throw new IllegalStateException("No @Mod class" + (modId == null ? "" : " for " + modId) + " in " + MOD_PACKAGES);
        }

        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modId);
        Object mod = construct(modClass, context);
        IEventBus modBus = context.getModEventBus();

        List<Class<?>> registered = new ArrayList<>();
        for (Class<?> c : subscriberClasses) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (!sub.modid().isEmpty() && !sub.modid().equals(modId)) {
                continue;
            }
            if (!Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) {
                continue;
            }
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
            registered.add(c);
        }

        // Registry filling, one RegisterEvent per registry.
        List<ForgeRegistry<?>> registries = new ArrayList<>(ForgeRegistry.all());
        registries.sort((a, b) -> Integer.compare(orderOf(a), orderOf(b)));
        for (ForgeRegistry<?> registry : registries) {
            modBus.post(new RegisterEvent(registry));
        }

        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new SpawnPlacementRegisterEvent());
        postAndRunWork(modBus, new FMLCommonSetupEvent());

        for (ModConfig config : context.getConfigs()) {
            config.load(gameDir.resolve("config"));
        }

        postAndRunWork(modBus, new FMLClientSetupEvent());
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        modBus.post(keys);
        // EntityRenderersEvent.RegisterLayerDefinitions / RegisterRenderers / AddLayers need the client's model
        // set and render dispatcher: the client posts them through postEntityRendererEvents(...).

        loaded = new Loaded(modId, mod, context, List.copyOf(registered), context.getConfigs(),
                keys.getRegistered());
        return loaded;
    }

    /**
     * Posts the entity renderer events on the mod bus: layer definitions into the model set, renderer providers,
     * then (after bakeRenderers has built the renderers from the providers) the layers added to them.
     */
    public static void postEntityRendererEvents(EntityModelSet models, Runnable bakeRenderers,
            EntityRenderDispatcher dispatcher) {
        Loaded l = loaded;
        if (l == null) {
            throw new IllegalStateException("The mod is not loaded");
        }
        l.modBus().post(new EntityRenderersEvent.RegisterLayerDefinitions(models));
        l.modBus().post(new EntityRenderersEvent.RegisterRenderers());
        bakeRenderers.run();
        l.modBus().post(new EntityRenderersEvent.AddLayers(dispatcher));
    }

    private static int orderOf(ForgeRegistry<?> registry) {
        int i = REGISTRY_ORDER.indexOf(registry.getRegistryKey().location().toString());
        return i < 0 ? REGISTRY_ORDER.size() : i;
    }

    private static void postAndRunWork(IEventBus bus, ParallelDispatchEvent event) {
        bus.post(event);
        event.runEnqueuedWork();
    }

    private static Object construct(Class<?> modClass, FMLJavaModLoadingContext context) {
        try {
            try {
                Constructor<?> ctor = modClass.getDeclaredConstructor(FMLJavaModLoadingContext.class);
                ctor.setAccessible(true);
                return ctor.newInstance(context);
            } catch (NoSuchMethodException e) {
                Constructor<?> ctor = modClass.getDeclaredConstructor();
                ctor.setAccessible(true);
                return ctor.newInstance();
            }
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) {
                throw r;
            }
            if (e.getCause() instanceof Error err) {
                throw err;
            }
            throw new RuntimeException("Mod construction failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
    }

    @Nullable
    private static String modIdFromModsToml() {
        try (InputStream in = Loader.class.getClassLoader().getResourceAsStream("META-INF/mods.toml")) {
            if (in == null) {
                return null;
            }
            CommentedConfig toml = new TomlParser().parse(in);
            List<Config> mods = toml.get("mods");
            if (mods == null || mods.isEmpty()) {
                return null;
            }
            return mods.get(0).get("modId");
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
