// Stand-in for Minecraft's net.minecraft.locale.Language.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** The en_us table: every assets/<namespace>/lang/en_us.json on the classpath, loaded once. */
public class Language {
    private static Language instance;

    private final Map<String, String> table;

    protected Language(Map<String, String> table) {
        this.table = table;
    }

    public static synchronized Language getInstance() {
        // Built on first call and then kept; the game can replace its instance through
        // Language.inject when languages reload, which nothing here does.
        if (instance == null) {
            instance = new Language(loadClasspath());
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return table.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return table.containsKey(key);
    }

    private static Map<String, String> loadClasspath() {
        Map<String, String> table = new HashMap<>();
        for (String namespace : standin.ClassPath.assetNamespaces()) {
            String path = "assets/" + namespace + "/lang/en_us.json";
            try {
                Enumeration<URL> urls = Language.class.getClassLoader().getResources(path);
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream()) {
                        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                                .getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                            table.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("Cannot read " + path, e);
            }
        }
        return table;
    }
}
