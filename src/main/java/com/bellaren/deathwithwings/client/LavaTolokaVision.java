/*
 * While the client's drone-controlled entity is a LavaTolokaEntity and the camera sits in lava,
 * two fog handlers replace the lava fog distance and colour. Both handlers share the
 * isActiveInLava check.
 */
package com.bellaren.deathwithwings.client;

import com.bellaren.deathwithwings.entity.LavaTolokaEntity;

import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Clears the lava fog while the controlled entity is a Lava Toloka. */
@Mod.EventBusSubscriber(modid = "deathwithwings", value = Dist.CLIENT)
public final class LavaTolokaVision {
    private LavaTolokaVision() {
    }

    /**
     * Both conditions must hold, so normal lava fog returns as soon as control ends or the camera
     * leaves lava.
     */
    private static boolean isActiveInLava(ViewportEvent event) {
        return ClientDroneController.getActiveEntity() instanceof LavaTolokaEntity
                && event.getCamera().getFluidInCamera() == FogType.LAVA;
    }

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        if (!isActiveInLava(event)) {
            return;
        }

        // Push the fog far away and cancel the vanilla lava fog.
        event.setNearPlaneDistance(-8.0F);
        event.setFarPlaneDistance(96.0F);
        // Forge applies the changed plane distances only when the event is cancelled.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        if (!isActiveInLava(event)) {
            return;
        }

        // Channels on a 0..1 scale that set a dim orange-brown fog tint.
        event.setRed(0.34F);
        event.setGreen(0.16F);
        event.setBlue(0.055F);
    }
}
