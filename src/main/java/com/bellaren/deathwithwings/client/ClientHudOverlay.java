package com.bellaren.deathwithwings.client;

import cn.bellaren.mig29.client.FlightHud;
import cn.bellaren.mig29.client.FlightViewController;

import com.bellaren.isometricatlas.client.MinimapHud;

import java.util.Arrays;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "deathwithwings", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientHudOverlay {

    private static final Set<ResourceLocation> REMOTE_HELMET_REPLACED = Set.of(
            VanillaGuiOverlay.CROSSHAIR.id(),
            VanillaGuiOverlay.PLAYER_HEALTH.id(),
            VanillaGuiOverlay.ARMOR_LEVEL.id(),
            VanillaGuiOverlay.FOOD_LEVEL.id(),
            VanillaGuiOverlay.AIR_LEVEL.id(),
            VanillaGuiOverlay.MOUNT_HEALTH.id(),
            VanillaGuiOverlay.JUMP_BAR.id(),
            VanillaGuiOverlay.EXPERIENCE_BAR.id());

    private ClientHudOverlay() {
    }

    /**
     * Rejestruje wspólny overlay HUD (lot, dron, hełm, minimapa). Wywoływane na szynie MOD.
     */
    public static void register(RegisterGuiOverlaysEvent event) {
        event.registerAboveAll("combined_hud", (gui, graphics, partialTick, width, height) -> {
            if (FlightViewController.isActive()) {
                FlightHud.render(graphics, partialTick);
            } else if (ClientDroneController.isControlling()) {
                DroneHudOverlay.render(graphics, partialTick);
            } else {
                // Poza lotem i sterowaniem dronem: HUD hełmu, AK-47 i interkomu.
                RemoteHelmetHudOverlay.render(graphics, partialTick);
                ClientAk47Controller.renderHud(graphics, partialTick);
                ClientIntercomController.renderHud(graphics, partialTick);
            }
            // Minimapa rysowana w każdym trybie.
            MinimapHud.render(graphics, partialTick);
        });
    }

    /**
     * Ukrywa warstwy vanilla: wszystkie podczas lotu, sterowania dronem lub gdy hełm ukrywa
     * wszystko dla spectatora; przy aktywnym hełmie tylko te, które zastępuje jego HUD.
     */
    @SubscribeEvent
    public static void hideReplacedVanillaLayers(RenderGuiOverlayEvent.Pre event) {
        ResourceLocation id = event.getOverlay().id();
        boolean vanilla = Arrays.stream(VanillaGuiOverlay.values()).anyMatch(overlay -> overlay.id().equals(id));
        if (!vanilla) {
            return;
        }

        // Tryb lotu / sterowania dronem / ukrycie dla spectatora — wszystkie warstwy vanilla precz.
        if (FlightViewController.isActive() || ClientDroneController.isControlling()
                || RemoteHelmetHudOverlay.hideAllForSpectator()) {
            event.setCanceled(true);
        } else if (RemoteHelmetHudOverlay.isActive() && REMOTE_HELMET_REPLACED.contains(id)) {
            event.setCanceled(true);
        }
    }
}
