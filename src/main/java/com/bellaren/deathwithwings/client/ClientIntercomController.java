/*
 * Shows the held intercom's mode as a small HUD label and lets a Tab press cycle that mode. After
 * each client tick it tries to swap the Gui's layer stack, found by reflection, for a new one that
 * draws the saved original layers first and renderHud last, so the label draws on top. The static
 * hudInstalled flag is set only once a swap succeeds, so later ticks skip the work. A Tab press
 * changes the mode on the local main-hand stack and also sends a toggle over the network.
 */
package com.bellaren.deathwithwings.client;

import cn.bellaren.mig29.client.FlightViewController;

import com.bellaren.deathwithwings.DeathWithWingsMod;
import com.bellaren.deathwithwings.item.IntercomItem;
import com.bellaren.deathwithwings.item.ModItems;
import com.bellaren.deathwithwings.network.ModNetworking;

import java.lang.reflect.Field;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import org.lwjgl.glfw.GLFW;

public final class ClientIntercomController {
    /**
     * Cached after the first successful type lookup so reflection runs only once.
     */
    private static Field guiLayersField;
    /**
     * Kept so the original HUD layers still draw inside the replacement stack.
     */
    private static LayeredDraw savedLayers;
    private static boolean hudInstalled;

    private ClientIntercomController() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.register(ClientIntercomController.class);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent.Post event) {
        installHudLayer(Minecraft.getInstance());
    }

    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        // Drone control takes Tab first; only the initial press counts, not repeats or releases.
        if (ClientDroneController.isControlling()
                || event.getAction() != GLFW.GLFW_PRESS
                || event.getKey() != GLFW.GLFW_KEY_TAB) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // An open screen means Tab belongs to that screen, so nothing changes.
        if (minecraft.screen != null || minecraft.player == null || !isHoldingIntercom()) {
            return;
        }
        // Changes the held stack locally so the label updates at once, then tells the server.
        IntercomItem.cycleMode(minecraft.player.getMainHandItem());
        ModNetworking.toggleIntercomMode();
    }

    /**
     * Runs as the last layer; it hides itself when a screen, drone control or flight view is
     * active.
     */
    static void renderHud(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen != null
                || minecraft.player == null
                || !isHoldingIntercom()
                || ClientDroneController.isControlling()
                || FlightViewController.isActive()) {
            return;
        }
        ItemStack stack = minecraft.player.getMainHandItem();
        Component mode = Component.translatable(IntercomItem.getHudKey(stack));
        boolean helmetHud = RemoteHelmetHudOverlay.isActive();
        // Uses the helmet overlay's auxiliary slot when that overlay is active; otherwise it sits
        // 8 px from the left and 82 px above the bottom, so a 240-px-high GUI gives y = 158.
        int x = helmetHud ? RemoteHelmetHudOverlay.auxiliaryStatusX() : 8;
        int y = helmetHud
                ? RemoteHelmetHudOverlay.auxiliaryStatusY(graphics)
                : graphics.guiHeight() - 82;
        int textWidth = minecraft.font.width(mode);
        // A translucent black box padded 4 px on each side, 3 px above the text and to 10 px below
        // its top.
        graphics.fill(x - 4, y - 3, x + textWidth + 4, y + 10, 0x66000000);
        graphics.drawString(minecraft.font, mode, x, y, 0xFFEFEFEF, false);
    }

    private static boolean isHoldingIntercom() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null && minecraft.player.getMainHandItem().is(ModItems.INTERCOM.get());
    }

    private static void installHudLayer(Minecraft minecraft) {
        if (hudInstalled || minecraft.gui == null) {
            return;
        }
        try {
            Field field = findGuiLayersField();
            savedLayers = (LayeredDraw) field.get(minecraft.gui);
            field.set(
                    minecraft.gui,
                    new LayeredDraw()
                            .add(savedLayers, () -> true)
                            .add(ClientIntercomController::renderHud));
            hudInstalled = true;
        } catch (ReflectiveOperationException ex) {
            DeathWithWingsMod.LOGGER.warn("Unable to install intercom HUD layer", ex);
        }
    }

    /**
     * Picks the first declared Gui field whose type is exactly LayeredDraw, matched by type rather
     * than name; if none exists the exception is caught and logged by installHudLayer.
     */
    private static Field findGuiLayersField() throws NoSuchFieldException {
        if (guiLayersField != null) {
            return guiLayersField;
        }
        for (Field field : Gui.class.getDeclaredFields()) {
            if (field.getType() == LayeredDraw.class) {
                field.setAccessible(true);
                guiLayersField = field;
                return field;
            }
        }
        throw new NoSuchFieldException("LayeredDraw field on Gui");
    }
}
