// Stand-in for Minecraft's net.minecraft.server.ServerAdvancementManager.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.resources.ResourceLocation;

/** The advancements of the data packs on the classpath: every {@code data/<namespace>/advancement/**.json}. */
public class ServerAdvancementManager {
    private static final String FOLDER = "advancement";

    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    public ServerAdvancementManager() {
        this(Thread.currentThread().getContextClassLoader());
    }

    public ServerAdvancementManager(ClassLoader loader) {
        // Reads the classpath once, when built, whereas Minecraft loads advancements from the
        // enabled data packs on every reload.
        Map<String, String> files = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = loader.getResources("data");
            while (roots.hasMoreElements()) {
                collect(roots.nextElement(), files);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not list data/ on the classpath", e);
        }
        for (Map.Entry<String, String> file : files.entrySet()) {
            String relative = file.getKey();
            String[] parts = relative.split("/", 3);
            String path = parts[2].substring(0, parts[2].length() - ".json".length());
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(parts[0], path);
            // Invalid JSON makes the constructor throw, whereas Minecraft logs the error and skips
            // that one advancement.
            advancements.put(id, new AdvancementHolder(id, parse(JsonParser.parseString(file.getValue()).getAsJsonObject())));
        }
    }

    /** Adds every "<namespace>/advancement/...json" under one data/ root (a folder or inside a jar). */
    private static void collect(URL root, Map<String, String> files) throws IOException {
        if (root.getProtocol().equals("file")) {
            Path base;
            try {
                base = Paths.get(root.toURI());
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> walk = Files.walk(base)) {
                for (Path file : (Iterable<Path>) walk::iterator) {
                    String relative = base.relativize(file).toString().replace('\\', '/');
                    if (Files.isRegularFile(file) && isAdvancement(relative)) {
                        files.putIfAbsent(relative, Files.readString(file, StandardCharsets.UTF_8));
                    }
                }
            }
        } else if (root.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) root.openConnection();
            try (JarFile jar = new JarFile(connection.getJarFileURL().getFile())) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    String name = entry.getName();
                    if (!entry.isDirectory() && name.startsWith("data/") && isAdvancement(name.substring(5))) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            files.putIfAbsent(name.substring(5), new String(in.readAllBytes(), StandardCharsets.UTF_8));
                        }
                    }
                }
            }
        }
    }

    private static boolean isAdvancement(String relative) {
        String[] parts = relative.split("/", 3);
        return parts.length == 3 && parts[1].equals(FOLDER) && parts[2].endsWith(".json");
    }

    private static Advancement parse(JsonObject json) {
        // Keeps only the parent, criterion names, requirements and frame; Minecraft also decodes
        // each trigger, the display and the rewards, and rejects requirements naming unknown
        // criteria.
        Optional<ResourceLocation> parent = json.has("parent")
                ? Optional.of(ResourceLocation.parse(json.get("parent").getAsString())) : Optional.empty();
        List<String> criteria = new ArrayList<>();
        if (json.has("criteria")) {
            criteria.addAll(json.getAsJsonObject("criteria").keySet());
        }
        List<List<String>> requirements = new ArrayList<>();
        if (json.has("requirements")) {
            for (JsonElement group : json.getAsJsonArray("requirements")) {
                List<String> names = new ArrayList<>();
                for (JsonElement name : (JsonArray) group) {
                    names.add(name.getAsString());
                }
                requirements.add(names);
            }
        } else {
            for (String criterion : criteria) {
                requirements.add(List.of(criterion));
            }
        }
        AdvancementType type = AdvancementType.TASK;
        if (json.has("display") && json.getAsJsonObject("display").has("frame")) {
            type = AdvancementType.byName(json.getAsJsonObject("display").get("frame").getAsString());
        }
        return new Advancement(parent, List.copyOf(criteria), List.copyOf(requirements), type);
    }

    @Nullable
    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }
}
