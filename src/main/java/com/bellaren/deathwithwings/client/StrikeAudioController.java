/*
 * Each client tick, while a level and player exist and no screen or pause is active, the
 * controller finds non-blank DroneBombEntity instances around the camera entity and keeps one
 * bundle of flight sounds per entity id in ACTIVE. A bundle is created when a bomb first comes
 * within its audible radius and is rebuilt only when the bomb's flight type changes. Bundles whose
 * id was not seen this tick are stopped and dropped. When the game becomes inactive, every bundle
 * is stopped once and tracking is suspended until the next active tick.
 */
package com.bellaren.deathwithwings.client;

import com.bellaren.deathwithwings.entity.DroneBombEntity;
import com.bellaren.deathwithwings.sound.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "deathwithwings", value = Dist.CLIENT)
public final class StrikeAudioController {
    /**
     * Half-size of the search box around the listener; the box is axis-aligned, so corners reach
     * further than 384 blocks. Bombs out of earshot but inside it keep their running bundle.
     */
    private static final double TRACKING_RANGE = 384.0D;
    private static final double ARTILLERY_AUDIBLE_RADIUS = 88.0D;
    // Missiles and rockets are only audible within this radius.
    private static final double MISSILE_AUDIBLE_RADIUS = 144.0D;
    /**
     * Flight type codes stored in each bundle; a change of code forces the bundle to be rebuilt.
     */
    private static final int TYPE_ARTILLERY = 0;
    private static final int TYPE_MISSILE = 1;
    private static final int TYPE_ROCKET = 2;
    private static final float MISSILE_FLIGHT_VOLUME = 0.80F;
    private static final float ARTILLERY_FLIGHT_VOLUME = 0.05F;
    /**
     * Keyed by entity id; entries exist only for bombs that have had sounds started and not yet
     * stopped.
     */
    private static final Map<Integer, SoundBundle> ACTIVE = new HashMap<>();
    /**
     * Makes stopAll run once when the game goes inactive rather than on every inactive tick.
     */
    private static boolean suspended;

    private StrikeAudioController() {
    }

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null || minecraft.screen != null || minecraft.isPaused()) {
            if (!suspended) {
                stopAll();
                suspended = true;
            }
            return;
        }
        suspended = false;
        // The camera entity is used when present so sounds follow the view, falling back to the
        // player.
        Entity listener = minecraft.getCameraEntity() != null ? minecraft.getCameraEntity() : minecraft.player;
        AABB range = listener.getBoundingBox().inflate(TRACKING_RANGE);
        Set<Integer> seen = new HashSet<>();
        // Blank bombs are filtered out, so they never enter seen and any bundle they had is
        // stopped by stopMissing.
        for (DroneBombEntity bomb : minecraft.level.getEntitiesOfClass(DroneBombEntity.class, range,
                candidate -> !candidate.isBlank())) {
            seen.add(bomb.getId());
            track(minecraft, bomb);
        }
        // Must run after the loop so that seen holds every id found this tick.
        stopMissing(seen);
    }

    private static void track(Minecraft minecraft, DroneBombEntity bomb) {
        SoundBundle current = ACTIVE.get(bomb.getId());
        // Missile is checked before rocket, so a bomb reporting both is treated as a missile.
        int flightType = bomb.isMissile() ? TYPE_MISSILE : bomb.isRocket() ? TYPE_ROCKET : TYPE_ARTILLERY;
        // An unchanged type keeps the running sounds, so they are not restarted every tick.
        if (current != null && current.flightType == flightType) {
            return;
        }
        Entity listener = minecraft.getCameraEntity() != null ? minecraft.getCameraEntity() : minecraft.player;
        double audibleRadius = bomb.isMissile() || bomb.isRocket() ? MISSILE_AUDIBLE_RADIUS : ARTILLERY_AUDIBLE_RADIUS;
        // The range check applies only to new bundles; a type change rebuilds even out of range.
        // Example: a missile 150 blocks away gives 22500 > 144² = 20736, so nothing starts yet.
        if (current == null && listener.distanceToSqr(bomb) > audibleRadius * audibleRadius) {
            return;
        }
        // The old sounds are stopped first so the two bundles never overlap.
        if (current != null) {
            current.stop();
        }

        List<StrikeFlightSoundInstance> sounds = new ArrayList<>();
        if (bomb.isMissile()) {
            // Engine tone plus a quieter burn layer; both fade over MISSILE_AUDIBLE_RADIUS.
            sounds.add(new StrikeFlightSoundInstance(
                    bomb, ModSounds.MISSILE_ENGINE.get(), MISSILE_FLIGHT_VOLUME, 0.86F, MISSILE_AUDIBLE_RADIUS));
            // The burn layer plays at 0.80 × 0.697 ≈ 0.56.
            sounds.add(new StrikeFlightSoundInstance(
                    bomb, ModSounds.MISSILE_BURN.get(), MISSILE_FLIGHT_VOLUME * 0.697F, 0.92F, MISSILE_AUDIBLE_RADIUS));
        } else if (bomb.isRocket()) {
            sounds.add(new StrikeFlightSoundInstance(
                    bomb, ModSounds.ROCKET_ENGINE.get(), MISSILE_FLIGHT_VOLUME, 0.86F, MISSILE_AUDIBLE_RADIUS));
            // Rockets reuse the missile burn layer under their own engine tone.
            sounds.add(new StrikeFlightSoundInstance(
                    bomb, ModSounds.MISSILE_BURN.get(), MISSILE_FLIGHT_VOLUME * 0.697F, 0.92F, MISSILE_AUDIBLE_RADIUS));
        } else {
            sounds.add(new StrikeFlightSoundInstance(
                    bomb, ModSounds.BOMB_WHISTLE.get(), ARTILLERY_FLIGHT_VOLUME, 1.00F, ARTILLERY_AUDIBLE_RADIUS));
        }
        SoundBundle replacement = new SoundBundle(flightType, sounds);
        // Stored before playing so the next tick sees a bundle for this id and keeps it.
        ACTIVE.put(bomb.getId(), replacement);
        for (StrikeFlightSoundInstance sound : sounds) {
            minecraft.getSoundManager().play(sound);
        }
    }

    private static void stopMissing(Set<Integer> seen) {
        // Removal goes through the iterator so the map can be changed while it is being walked.
        Iterator<Map.Entry<Integer, SoundBundle>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, SoundBundle> entry = iterator.next();
            if (!seen.contains(entry.getKey())) {
                entry.getValue().stop();
                iterator.remove();
            }
        }
    }

    private static void stopAll() {
        for (SoundBundle bundle : ACTIVE.values()) {
            bundle.stop();
        }
        ACTIVE.clear();
    }

    /**
     * Drops all tracked sounds without stopping them and suspends tracking.
     */
    static void clearTrackingAfterGlobalSoundStop() {
        // Setting suspended here stops the next inactive tick from calling stopAll; the next
        // active tick clears it, and bundles are recreated for bombs within audible radius.
        ACTIVE.clear();
        suspended = true;
    }

    /**
     * Holds the type a bundle was built for plus every sound it started, so they can be stopped
     * together.
     */
    private record SoundBundle(int flightType, List<StrikeFlightSoundInstance> sounds) {
        private void stop() {
            for (StrikeFlightSoundInstance sound : sounds) {
                sound.stopSound();
            }
        }
    }
}
