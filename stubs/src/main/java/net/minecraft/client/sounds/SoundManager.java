// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Keeps the sounds that are playing (no audio device: "playing" is bookkeeping). A play posts {@link PlaySoundEvent},
 * whose handlers may swap or drop the sound. Tickable sounds tick every client tick until they stop; a one-shot sound
 * counts as playing for {@link #ONE_SHOT_TICKS} ticks. Everything that started is also kept in a history a run can read.
 * A sound of a namespace that ships assets/NAMESPACE/sounds.json plays only if that file lists its event.
 */
public class SoundManager {
    public static final int ONE_SHOT_TICKS = 20;
    private static final int KEPT_HISTORY = 512;

    private final Map<SoundInstance, Integer> playing = new IdentityHashMap<>();
    private final List<SoundInstance> history = new ArrayList<>();
    private final Map<String, Set<String>> soundsJson = new HashMap<>();

    public void play(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(sound);
        MinecraftForge.EVENT_BUS.post(event);
        SoundInstance played = event.getSound();
        if (played == null) {
            return;
        }
        String namespace = played.getLocation().getNamespace();
        if (!soundsJson.containsKey(namespace)) {
            soundsJson.put(namespace, readSoundsJson(namespace));
        }
        Set<String> events = soundsJson.get(namespace);
        if (events != null && !events.contains(played.getLocation().getPath())) {
            LogUtils.getLogger().warn("Unable to play unknown soundEvent: {}", played.getLocation());
            return;
        }
        if (played instanceof TickableSoundInstance tickable && tickable.isStopped()) {
            return;
        }
        playing.put(played, 0);
        history.add(played);
        if (history.size() > KEPT_HISTORY) {
            history.subList(0, history.size() - KEPT_HISTORY).clear();
        }
    }

    /** Host: one client tick of the sound engine (skipped while the game is paused). */
    public void tick(boolean paused) {
        if (paused) {
            return;
        }
        for (SoundInstance sound : new ArrayList<>(playing.keySet())) {
            if (!playing.containsKey(sound)) {
                continue;
            }
            if (sound instanceof TickableSoundInstance tickable) {
                if (!tickable.isStopped()) {
                    tickable.tick();
                }
                if (tickable.isStopped()) {
                    playing.remove(sound);
                }
            } else {
                int age = playing.get(sound) + 1;
                if (age >= ONE_SHOT_TICKS && !sound.isLooping()) {
                    playing.remove(sound);
                } else {
                    playing.put(sound, age);
                }
            }
        }
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    /** Stops every sound. */
    public void stop() {
        playing.clear();
    }

    /** Stops the sounds with this id (any id if null) from this source (any source if null). */
    public void stop(@Nullable ResourceLocation location, @Nullable SoundSource source) {
        playing.keySet().removeIf(sound -> (location == null || location.equals(sound.getLocation()))
                && (source == null || source == sound.getSource()));
    }

    /** Host: the sounds playing now. */
    public List<SoundInstance> getPlaying() {
        return List.copyOf(playing.keySet());
    }

    /** Host: every sound that started, oldest first (the last {@value #KEPT_HISTORY}). */
    public List<SoundInstance> getHistory() {
        return List.copyOf(history);
    }

    @Nullable
    private static Set<String> readSoundsJson(String namespace) {
        try (InputStream in = SoundManager.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/sounds.json")) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().keySet();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
