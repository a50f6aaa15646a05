/*
 * Adds this mod's HUD overlays as GUI layers drawn above all others, and hides vanilla layers
 * while those overlays take over the screen. The register method has no @SubscribeEvent, so its
 * layers exist only if it is handed the registration event explicitly. The Pre-render handler runs
 * for every GUI layer on the client game bus and cancels only layers in the "minecraft" namespace.
 */
package com.bellaren.deathwithwings.client;

import cn.bellaren.mig29.client.FlightHud;
import cn.bellaren.mig29.client.FlightViewController;

import com.bellaren.deathwithwings.DeathWithWingsMod;
import com.bellaren.isometricatlas.client.MinimapHud;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "deathwithwings", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class ClientGuiLayers {
    /**
     * Only these vanilla layers are hidden while the remote helmet overlay is active; any layer
     * not listed, such as the hotbar or chat, still renders.
     */
    private static final Set<ResourceLocation> REMOTE_HELMET_REPLACED_LAYERS = Set.of(
            VanillaGuiLayers.CROSSHAIR,
            VanillaGuiLayers.EXPERIENCE_BAR,
            VanillaGuiLayers.PLAYER_HEALTH,
            VanillaGuiLayers.ARMOR_LEVEL,
            VanillaGuiLayers.FOOD_LEVEL,
            VanillaGuiLayers.VEHICLE_HEALTH,
            VanillaGuiLayers.AIR_LEVEL,
            VanillaGuiLayers.EXPERIENCE_LEVEL
    );

    private ClientGuiLayers() {
    }

    /**
     * Each call stacks its layer above those already added, so the remote helmet HUD, added last,
     * is drawn over the other five.
     */
    public static void register(RegisterGuiLayersEvent event) {
        event.registerAboveAll(DeathWithWingsMod.id("minimap_hud"), MinimapHud::render);
        event.registerAboveAll(DeathWithWingsMod.id("ak47_status_hud"), ClientAk47Controller::renderHud);
        event.registerAboveAll(DeathWithWingsMod.id("intercom_status_hud"), ClientIntercomController::renderHud);
        event.registerAboveAll(DeathWithWingsMod.id("drone_control_hud"), DroneHudOverlay::render);
        event.registerAboveAll(DeathWithWingsMod.id("mig29_flight_hud"), FlightHud::render);
        event.registerAboveAll(DeathWithWingsMod.id("remote_helmet_hud"), RemoteHelmetHudOverlay::render);
    }

    @SubscribeEvent
    public static void suppressReplacedVanillaLayers(RenderGuiLayerEvent.Pre event) {
        ResourceLocation layer = event.getName();
        // Non-vanilla layers, including the six registered above, are never cancelled, so the
        // mod's own HUDs keep drawing while vanilla ones are hidden.
        if (!"minecraft".equals(layer.getNamespace())) {
            return;
        }

        // Drone control or the flight view hides every vanilla layer, and this check runs before
        // the helmet list is consulted.
        if (ClientDroneController.isControlling() || FlightViewController.isActive()) {
            event.setCanceled(true);
            return;
        }

        // Hides a layer only when both hold: the helmet overlay is active and the layer is in the
        // replaced set.
        if (!RemoteHelmetHudOverlay.isActive() || !REMOTE_HELMET_REPLACED_LAYERS.contains(layer)) {
            return;
        }

        event.setCanceled(true);
    }
}
