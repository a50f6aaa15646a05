/*
 * Runs looping flight sounds for nearby drones on the client, keyed by entity id. Each client tick
 * either suspends all audio, when there is no level or player, a screen is open or the game is
 * paused, or rebuilds the set of drone ids near the camera. For each drone id in that set it
 * starts a sound if none exists yet. Sounds whose ids were not seen in that tick are then stopped
 * and dropped. The ClientDroneController's active Toloka gets a separate map, and its sound is
 * replaced whenever it no longer matches its environment.
 */
package com.bellaren.deathwithwings.client;

import com.bellaren.deathwithwings.entity.FpvDroneEntity;
import com.bellaren.deathwithwings.entity.TolokaEntity;
import com.bellaren.deathwithwings.entity.VampireDroneEntity;
import com.bellaren.deathwithwings.sound.ModSounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "deathwithwings", value = Dist.CLIENT)
public final class DroneAudioController {
    private static final boolean PROPELLER_AUDIO_ENABLED = true;

    /**
     * Half-size added on each side of the listener's bounding box, so the search box reaches 32
     * blocks past it on every axis.
     */
    private static final double AUDIBLE_RANGE = 32.0D;
    private static final Map<Integer, DroneFlightSoundInstance> ACTIVE_SOUNDS = new HashMap<>();
    private static final Map<Integer, TolokaEngineSoundInstance> ACTIVE_TOLOKA_SOUNDS = new HashMap<>();
    /**
     * Makes stopAll run only on the first suspended tick rather than on every tick while a screen
     * is open or the game is paused.
     */
    private static boolean suspended;

    private DroneAudioController() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null || minecraft.screen != null || minecraft.isPaused()) {
            if (!suspended) {
                stopAll();
                suspended = true;
            }
            return;
        }

        suspended = false;
        // Rebuilt every tick. Ids absent from these sets at the end of the tick have their sounds
        // stopped.
        Set<Integer> seen = new HashSet<>();
        Set<Integer> seenToloka = new HashSet<>();
        // Uses the camera entity when there is one, so range is measured from where the view is,
        // falling back to the player.
        Entity listener = minecraft.getCameraEntity() != null ? minecraft.getCameraEntity() : minecraft.player;
        AABB range = listener.getBoundingBox().inflate(AUDIBLE_RANGE);
        for (VampireDroneEntity drone : minecraft.level.getEntitiesOfClass(VampireDroneEntity.class, range)) {
            trackDrone(minecraft, seen, drone);
        }
        for (FpvDroneEntity fpv : minecraft.level.getEntitiesOfClass(FpvDroneEntity.class, range)) {
            trackDrone(minecraft, seen, fpv);
        }
        // The actively controlled entity is tracked even when it is outside the search box, so its
        // sound survives distance from the listener.
        Entity activeDrone = ClientDroneController.getActiveEntity();
        if (activeDrone != null) {
            if (activeDrone instanceof TolokaEntity toloka) {
                trackToloka(minecraft, seenToloka, toloka);
            } else {
                trackDrone(minecraft, seen, activeDrone);
            }
        }
        stopMissing(seen);
        stopMissingToloka(minecraft, seenToloka);
    }

    private static boolean shouldPlay(Entity drone) {
        // Removed entities are skipped, as are vampire drones flagged as disabled by water;
        // skipping means the id is not seen, so any existing sound is stopped this tick.
        return !drone.isRemoved()
                && (!(drone instanceof VampireDroneEntity vampire) || !vampire.isWaterDisabled());
    }

    private static void trackDrone(Minecraft minecraft, Set<Integer> seen, Entity drone) {
        if (!shouldPlay(drone)) {
            return;
        }
        int id = drone.getId();
        // An id can arrive twice, for example as both a nearby drone and the active drone; the set
        // and the containsKey check keep it to one sound.
        seen.add(id);
        if (!ACTIVE_SOUNDS.containsKey(id)) {
            DroneFlightSoundInstance sound = new DroneFlightSoundInstance(drone);
            ACTIVE_SOUNDS.put(id, sound);
            minecraft.getSoundManager().play(sound);
        }
    }

    private static void stopMissing(Set<Integer> seen) {
        Iterator<Map.Entry<Integer, DroneFlightSoundInstance>> iterator = ACTIVE_SOUNDS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, DroneFlightSoundInstance> entry = iterator.next();
            if (!seen.contains(entry.getKey())) {
                entry.getValue().stopSound();
                iterator.remove();
            }
        }
    }

    private static void trackToloka(Minecraft minecraft, Set<Integer> seen, TolokaEntity drone) {
        if (!shouldPlay(drone)) {
            return;
        }
        int id = drone.getId();
        seen.add(id);
        TolokaEngineSoundInstance current = ACTIVE_TOLOKA_SOUNDS.get(id);
        // A playing sound whose environment check now fails is stopped and discarded, so the next
        // block creates a new one with a profile chosen for the drone's current state.
        if (current != null && !current.matchesEnvironment()) {
            minecraft.getSoundManager().stop(current);
            current.stopSound();
            ACTIVE_TOLOKA_SOUNDS.remove(id);
            current = null;
        }
        if (current == null) {
            TolokaEngineSoundInstance sound = new TolokaEngineSoundInstance(
                    drone, TolokaEngineSoundInstance.Profile.forDrone(drone));
            ACTIVE_TOLOKA_SOUNDS.put(id, sound);
            minecraft.getSoundManager().play(sound);
        }
    }

    private static void stopMissingToloka(Minecraft minecraft, Set<Integer> seen) {
        Iterator<Map.Entry<Integer, TolokaEngineSoundInstance>> iterator = ACTIVE_TOLOKA_SOUNDS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, TolokaEngineSoundInstance> entry = iterator.next();
            if (!seen.contains(entry.getKey())) {
                // Unlike stopMissing, the sound manager is told to stop this instance as well as
                // the instance stopping itself.
                minecraft.getSoundManager().stop(entry.getValue());
                entry.getValue().stopSound();
                iterator.remove();
            }
        }
    }

    private static void stopAll() {
        Minecraft minecraft = Minecraft.getInstance();
        for (DroneFlightSoundInstance sound : ACTIVE_SOUNDS.values()) {
            minecraft.getSoundManager().stop(sound);
            sound.stopSound();
        }
        ACTIVE_SOUNDS.clear();
        for (TolokaEngineSoundInstance sound : ACTIVE_TOLOKA_SOUNDS.values()) {
            minecraft.getSoundManager().stop(sound);
            sound.stopSound();
        }
        ACTIVE_TOLOKA_SOUNDS.clear();
        // Stopping by sound id on the neutral source also ends any Toloka engine sound that is
        // still playing but no longer held in the map.
        minecraft.getSoundManager().stop(ModSounds.TOLOKA_SURFACE_ENGINE.getId(), SoundSource.NEUTRAL);
        minecraft.getSoundManager().stop(ModSounds.TOLOKA_ENGINE.getId(), SoundSource.NEUTRAL);
        minecraft.getSoundManager().stop(ModSounds.LAVA_TOLOKA_ENGINE.getId(), SoundSource.NEUTRAL);
    }
}
