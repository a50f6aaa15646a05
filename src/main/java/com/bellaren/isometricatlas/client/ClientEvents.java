/*
 * Client-only event wiring. The mod bus registers two key mappings. On the Forge bus, each client
 * tick installs the minimap HUD layer, advances the map manager and drains queued key presses. The
 * handlers also add two cycle buttons to the video settings screen, reset client state on logout,
 * and pass chunk load and unload events for the current level to the map manager. Most map work
 * requires LiveImageSettings.accessEnabled, so it stops while the mode is OFF or reconnaissance is
 * locked.
 */
package com.bellaren.isometricatlas.client;

import com.bellaren.deathwithwings.client.ArtilleryClientState;
import com.bellaren.deathwithwings.client.EconomyClientState;
import com.bellaren.deathwithwings.client.MissileClientState;
import com.bellaren.deathwithwings.client.RocketClientState;
import com.bellaren.deathwithwings.client.StrikeDropSettings;
import com.bellaren.isometricatlas.IsometricAtlas;
import com.bellaren.isometricatlas.client.render.WorldSceneRenderer;
import com.bellaren.isometricatlas.client.screen.AtlasScreen;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.screens.options.VideoSettingsScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class ClientEvents {
    private ClientEvents() {
    }

    /**
     * Registered only on the client dist, so none of these handlers run on a dedicated server.
     */
    @Mod.EventBusSubscriber(modid = IsometricAtlas.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModBus {
        private ModBus() {
        }

        @SubscribeEvent
        public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
            event.register(ClientKeyMappings.OPEN_MAP);
            event.register(ClientKeyMappings.CYCLE_MINIMAP_ZOOM);
        }
    }

    @Mod.EventBusSubscriber(modid = IsometricAtlas.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class ForgeBus {
        private ForgeBus() {
        }

        @SubscribeEvent
        public static void clientTick(TickEvent.ClientTickEvent.Post event) {
            Minecraft minecraft = Minecraft.getInstance();
            // This runs every tick, whatever the live-image mode is.
            MinimapHud.installHudLayer(minecraft);
            if (LiveImageSettings.accessEnabled()) {
                // The map advances only while both the mode and the reconnaissance unlock allow
                // it.
                MapManager.INSTANCE.tick(minecraft);
            }
            // Every queued click is consumed, and a click that fails the checks is dropped, not
            // deferred. Once the atlas opens, minecraft.screen is no longer null, so any later
            // clicks in the same tick cannot open a second atlas.
            while (ClientKeyMappings.OPEN_MAP.consumeClick()) {
                if (LiveImageSettings.accessEnabled()
                        && minecraft.level != null
                        && minecraft.screen == null
                        && !MapAccessGuard.isBlocked(minecraft)
                        && MapManager.INSTANCE.isRenderReady()) {
                    minecraft.setScreen(new AtlasScreen(MapManager.INSTANCE));
                }
            }
            while (ClientKeyMappings.CYCLE_MINIMAP_ZOOM.consumeClick()) {
                // Zoom cycling needs a player and no open screen. Unlike opening the atlas, it
                // does not wait for the render to be ready or check the access guard.
                if (LiveImageSettings.accessEnabled() && minecraft.player != null && minecraft.screen == null) {
                    MapManager.INSTANCE.cycleMinimapZoom();
                }
            }
        }

        @SubscribeEvent
        public static void addVideoSetting(ScreenEvent.Init.Post event) {
            if (!(event.getScreen() instanceof VideoSettingsScreen)) {
                return;
            }
            // The buttons go into the first OptionsList child. A screen without one is left
            // unchanged.
            OptionsList optionsList = event.getScreen().children().stream()
                    .filter(OptionsList.class::isInstance)
                    .map(OptionsList.class::cast)
                    .findFirst()
                    .orElse(null);
            if (optionsList == null) {
                return;
            }
            // The button is built at position 0,0 with size 150x20, and the options list sets its
            // position in the row.
            CycleButton<LiveImageSettings.Mode> button = CycleButton
                    .<LiveImageSettings.Mode>builder(mode -> Component.translatable(mode.translationKey()))
                    .withValues(List.of(LiveImageSettings.Mode.values()))
                    .withInitialValue(LiveImageSettings.mode())
                    .create(
                            0,
                            0,
                            150,
                            20,
                            Component.translatable("options.isometricatlas.live_feed"),
                            (cycleButton, mode) -> LiveImageSettings.setMode(mode)
                    );
            optionsList.addSmall(List.of(button));

            // This starts from the current drop setting and writes the new value on every toggle.
            CycleButton<Boolean> strikeDrops = CycleButton.onOffBuilder(StrikeDropSettings.dropDestroyedBlocks())
                    .create(
                            0,
                            0,
                            150,
                            20,
                            Component.translatable("options.deathwithwings.strike_block_drops"),
                            (cycleButton, value) -> StrikeDropSettings.setDropDestroyedBlocks(value)
                    );
            optionsList.addSmall(List.of(strikeDrops));
        }

        @SubscribeEvent
        public static void loggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
            // Clears the renderer, map and strike, economy and reconnaissance state, so the next
            // connection does not see values from the last server.
            WorldSceneRenderer.INSTANCE.close();
            MapManager.INSTANCE.disconnect();
            // Artillery, missile and rocket states are set back to zero values.
            ArtilleryClientState.update(0, 0);
            MissileClientState.update(0);
            RocketClientState.update(0, 0);
            EconomyClientState.reset();
        }

        @SubscribeEvent
        public static void chunkUnload(ChunkEvent.Unload event) {
            // A chunk loaded while access is off is never sent to the map manager, even if access
            // is turned on later.
            if (!LiveImageSettings.accessEnabled()) {
                return;
            }
            Minecraft minecraft = Minecraft.getInstance();
            // Events from any level other than the client's current one are ignored.
            if (event.getLevel() instanceof ClientLevel level && event.getChunk() instanceof LevelChunk chunk && minecraft.level == level) {
                MapManager.INSTANCE.chunkUnloaded(level, chunk);
            }
        }

        @SubscribeEvent
        public static void chunkLoad(ChunkEvent.Load event) {
            if (!LiveImageSettings.accessEnabled()) {
                return;
            }
            Minecraft minecraft = Minecraft.getInstance();
            if (event.getLevel() instanceof ClientLevel level && event.getChunk() instanceof LevelChunk chunk && minecraft.level == level) {
                MapManager.INSTANCE.chunkLoaded(level, chunk);
            }
        }
    }
}
