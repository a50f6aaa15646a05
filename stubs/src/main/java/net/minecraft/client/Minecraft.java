// Stand-in for Minecraft's net.minecraft.client.Minecraft.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.SimpleChannel;

/**
 * The client: one per JVM, next to the integrated server. It holds the client level and the local player (the twin
 * of the logged-in server player), options and key mappings, the screen, HUD, sounds, particles and resources. The
 * host drives it: {@link #joinWorld}, {@link #tick()} once per game tick after the server's tick, {@link #renderFrame}
 * to draw a frame (no GPU: into the GuiGraphics image), {@link #leaveWorld}. Input comes through standin.Input.
 */
public class Minecraft {
    private static final int DEFAULT_WIDTH = 854;
    private static final int DEFAULT_HEIGHT = 480;
    private static final int DEFAULT_GUI_SCALE = 2;

    @Nullable
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options;
    public final Font font;
    public final Gui gui;
    public final GameRenderer gameRenderer;
    public final ParticleEngine particleEngine;
    public final MouseHandler mouseHandler;
    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public Screen screen;

    private final Window window;
    private final SoundManager soundManager;
    private final ResourceManager resourceManager;
    private final EntityModelSet entityModels;
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    private final ItemRenderer itemRenderer;
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final RenderBuffers renderBuffers;
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    @Nullable
    private Entity cameraEntity;
    @Nullable
    private MinecraftServer singleplayerServer;
    @Nullable
    private ServerPlayer serverPlayer;
    private boolean renderersBuilt;

    /** Host: makes the client (the one instance {@link #getInstance()} returns) with its game folder. */
    public Minecraft(File gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.options = new Options();
        this.font = new Font();
        this.window = new Window(DEFAULT_WIDTH, DEFAULT_HEIGHT, DEFAULT_GUI_SCALE);
        this.mouseHandler = new MouseHandler();
        this.soundManager = new SoundManager();
        this.resourceManager = new ResourceManager(Minecraft.class.getClassLoader());
        this.particleEngine = new ParticleEngine();
        this.entityModels = new EntityModelSet();
        this.blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
        this.itemRenderer = new ItemRenderer(new BlockEntityWithoutLevelRenderer(blockEntityRenderDispatcher, entityModels));
        this.entityRenderDispatcher = new EntityRenderDispatcher(itemRenderer, entityModels);
        this.renderBuffers = new RenderBuffers();
        this.gameRenderer = new GameRenderer(this);
        this.gui = new Gui(this);
    }

    /** The client; null before the host made it. */
    public static Minecraft getInstance() {
        return instance;
    }

    // ---- host: start, world, tick, frame ----

    /** Host: after the mod is loaded, posts the entity renderer events and builds the renderers. */
    public void buildRenderers() {
        if (renderersBuilt) {
            return;
        }
        standin.Loader.postEntityRendererEvents(entityModels, entityRenderDispatcher::createRenderers,
                entityRenderDispatcher);
        renderersBuilt = true;
    }

    /** Host: the client joins the integrated server as the given (already logged-in) server player. */
    public void joinWorld(MinecraftServer server, ServerPlayer serverPlayer) {
        this.singleplayerServer = server;
        this.serverPlayer = serverPlayer;
        SimpleChannel.localServerPlayer = () -> this.serverPlayer;
        openLevelFor(serverPlayer);
    }

    private void openLevelFor(ServerPlayer serverPlayer) {
        ClientLevel newLevel = new ClientLevel(this, serverPlayer.level());
        if (player == null) {
            player = new LocalPlayer(this, newLevel, serverPlayer.getUUID(), serverPlayer.getScoreboardName());
        } else if (level != null) {
            level.close(player);
        }
        level = newLevel;
        particleEngine.setLevel(newLevel);
        newLevel.addLocalPlayer(player, serverPlayer);
        cameraEntity = player;
        newLevel.syncWithServer(player, serverPlayer);
    }

    /** Host: leaves the world (posts ClientPlayerNetworkEvent.LoggingOut, closes the screen, drops the level). */
    public void leaveWorld() {
        if (level == null) {
            return;
        }
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        setScreen(null);
        soundManager.stop();
        level.close(player);
        particleEngine.setLevel(null);
        level = null;
        player = null;
        cameraEntity = null;
        serverPlayer = null;
        singleplayerServer = null;
        SimpleChannel.localServerPlayer = () -> null;
    }

    /**
     * Host: one client tick (run after the server's tick): ClientTickEvent.Pre, the messages that arrived for the
     * client, the screen's tick, key mappings (perspective, hotbar, attack/use through standin.Input),
     * the level's entities, the exchange with the server, particles, sounds, then ClientTickEvent.Post.
     */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent.Pre());
        SimpleChannel.runPending(false);
        if (screen != null) {
            screen.tick();
        }
        boolean paused = isPaused();
        if (level != null && player != null && serverPlayer != null) {
            if (serverPlayer.level() != level.getServerLevel() && !serverPlayer.isRemoved()) {
                openLevelFor(serverPlayer);
            }
            if (!paused) {
                standin.Input.handleKeybinds(this);
                level.tick();
                level.syncWithServer(player, serverPlayer);
                particleEngine.tick();
            }
        }
        soundManager.tick(paused);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent.Post());
    }

    /**
     * Host: draws one frame: the world through the game renderer, then the HUD (when in a world) and the screen into
     * a fresh GuiGraphics of the gui-scaled window size, which is returned (its image and drawn strings).
     */
    public GuiGraphics renderFrame(float partialTick) {
        timer.set(partialTick);
        gameRenderer.renderLevel(timer);
        GuiGraphics graphics = new GuiGraphics(window.getGuiScaledWidth(), window.getGuiScaledHeight(),
                renderBuffers.bufferSource());
        if (level != null && player != null) {
            gui.render(graphics, timer);
        }
        if (screen != null) {
            int mouseX = (int) (mouseHandler.xpos() * window.getGuiScaledWidth() / window.getScreenWidth());
            int mouseY = (int) (mouseHandler.ypos() * window.getGuiScaledHeight() / window.getScreenHeight());
            screen.render(graphics, mouseX, mouseY, partialTick);
        }
        graphics.flush();
        return graphics;
    }

    /** Host: the server player this client plays as (null when not in a world). */
    @Nullable
    public ServerPlayer getServerPlayer() {
        return serverPlayer;
    }

    // ---- what the mod calls ----

    /**
     * Opens a screen (null closes it): posts ScreenEvent.Opening (a handler may cancel or swap it), calls removed()
     * on the old screen, lays the new one out with the gui-scaled size and posts ScreenEvent.Init.Post. Opening a
     * screen lets go of every key mapping.
     */
    public void setScreen(@Nullable Screen newScreen) {
        if (newScreen != null) {
            ScreenEvent.Opening opening = new ScreenEvent.Opening(screen, newScreen);
            if (MinecraftForge.EVENT_BUS.post(opening)) {
                return;
            }
            newScreen = opening.getNewScreen();
        }
        Screen old = screen;
        if (old != null && old != newScreen) {
            old.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            KeyMapping.releaseAll();
            mouseHandler.releaseMouse();
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(newScreen));
        } else {
            mouseHandler.grabMouse();
        }
    }

    /** Opens the game menu (what Escape does in a world). */
    public void pauseGame() {
        if (screen == null) {
            setScreen(new PauseScreen());
        }
    }

    /** Paused while a pause screen is open (singleplayer). */
    public boolean isPaused() {
        return screen != null && screen.isPauseScreen() && singleplayerServer != null;
    }

    @Nullable
    public Entity getCameraEntity() {
        return cameraEntity;
    }

    public void setCameraEntity(@Nullable Entity entity) {
        this.cameraEntity = entity;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public Window getWindow() {
        return window;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    @Nullable
    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** The multiplayer server entry: none, this client only plays singleplayer. */
    @Nullable
    public ServerData getCurrentServer() {
        return null;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }
}
