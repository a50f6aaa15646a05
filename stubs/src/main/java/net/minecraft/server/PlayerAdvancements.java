// Stand-in for Minecraft's net.minecraft.server.PlayerAdvancements.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;

/**
 * One player's advancement progress, kept in the world folder as advancements/&lt;uuid&gt;.json
 * ({"namespace:path": {"criteria": ["done"], "done": true}}).
 */
public class PlayerAdvancements {
    private final ServerAdvancementManager manager;
    private final Path file;
    private final Map<ResourceLocation, AdvancementProgress> progress = new LinkedHashMap<>();

    public PlayerAdvancements(ServerAdvancementManager manager, Path file) {
        this.manager = manager;
        this.file = file;
        load();
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement.id(), id -> new AdvancementProgress(advancement.value()));
    }

    /** Grants one criterion; true if it was newly obtained. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        // Only records the criterion; Minecraft's award also grants rewards, announces completion
        // in chat and tells the client.
        return getOrStartProgress(advancement).grantProgress(criterion);
    }

    private void load() {
        if (!Files.isRegularFile(file)) {
            return;
        }
        try {
            JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                AdvancementHolder holder = manager.get(ResourceLocation.parse(entry.getKey()));
                if (holder == null || !entry.getValue().isJsonObject()) {
                    continue;
                }
                JsonObject saved = entry.getValue().getAsJsonObject();
                if (saved.has("criteria")) {
                    // Criteria are a list of names here, as save writes them; Minecraft's file
                    // maps each criterion to when it was obtained and adds a DataVersion.
                    for (JsonElement criterion : saved.getAsJsonArray("criteria")) {
                        award(holder, criterion.getAsString());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + file, e);
        }
    }

    public void save() {
        JsonObject root = new JsonObject();
        for (Map.Entry<ResourceLocation, AdvancementProgress> entry : progress.entrySet()) {
            if (!entry.getValue().hasProgress()) {
                continue;
            }
            JsonObject saved = new JsonObject();
            JsonArray criteria = new JsonArray();
            entry.getValue().getCompletedCriteria().forEach(criteria::add);
            saved.add("criteria", criteria);
            saved.addProperty("done", entry.getValue().isDone());
            root.add(entry.getKey().toString(), saved);
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, root.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write " + file, e);
        }
    }
}
