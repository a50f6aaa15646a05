/*
 * Reads the aircraft mesh from a JSON resource into three collections: textures with their pixel
 * sizes, named pivot points, and vertex batches. Each batch points at a texture by index and
 * carries a channel name and a flat vertex array. Every call to load reads and parses the file
 * again, and nothing is cached. A missing resource, malformed JSON or an absent key ends in one
 * IllegalStateException.
 */
package cn.bellaren.mig29.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.joml.Vector3f;

final class Mig29Mesh {
    /**
     * Width and height are in texels, and consumers divide stored UVs by them.
     */
    record Texture(ResourceLocation location, float width, float height) {
    }

    /**
     * The texture value is an index into the textures list. Vertices are flat floats read in
     * groups of eight: position, UV in texels, then normal.
     */
    record Batch(int texture, String channel, float[] vertices) {
    }

    final List<Texture> textures = new ArrayList<>();
    final List<Batch> batches = new ArrayList<>();
    final Map<String, Vector3f> pivots = new HashMap<>();

    static Mig29Mesh load() {
        try {
            Mig29Mesh mesh = new Mig29Mesh();
            ResourceLocation location = ResourceLocation.fromNamespaceAndPath(
                    "deathwithwings",
                    "meshes/entity/mig29_mesh.json"
            );
            Resource resource = Minecraft.getInstance()
                    .getResourceManager()
                    .getResourceOrThrow(location);
            try (InputStreamReader reader = new InputStreamReader(
                    resource.open(),
                    StandardCharsets.UTF_8
            )) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();

                // Textures are added in array order, so a batch's texture index matches its
                // position in the JSON "textures" array.
                for (JsonElement element : root.getAsJsonArray("textures")) {
                    JsonObject textureEntry = element.getAsJsonObject();
                    mesh.textures.add(new Texture(
                            ResourceLocation.fromNamespaceAndPath(
                                    "deathwithwings",
                                    "textures/entity/"
                                            + textureEntry.get("file").getAsString()
                            ),
                            textureEntry.get("width").getAsFloat(),
                            textureEntry.get("height").getAsFloat()
                    ));
                }

                // Each pivot value must hold at least three numbers, and any after the third are
                // ignored.
                for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("pivots").entrySet()) {
                    JsonArray values = entry.getValue().getAsJsonArray();
                    mesh.pivots.put(entry.getKey(), new Vector3f(
                            values.get(0).getAsFloat(),
                            values.get(1).getAsFloat(),
                            values.get(2).getAsFloat()
                    ));
                }

                for (JsonElement element : root.getAsJsonArray("batches")) {
                    JsonObject batchEntry = element.getAsJsonObject();
                    JsonArray values = batchEntry.getAsJsonArray("vertices");
                    // The length is copied as it stands, and readers step through it eight floats
                    // at a time.
                    float[] vertices = new float[values.size()];
                    for (int i = 0; i < vertices.length; i++) {
                        vertices[i] = values.get(i).getAsFloat();
                    }
                    mesh.batches.add(new Batch(
                            batchEntry.get("texture").getAsInt(),
                            batchEntry.get("channel").getAsString(),
                            vertices
                    ));
                }
            }
            return mesh;
        } catch (Exception exception) {
            // Wraps every failure, including I/O, parse and missing-field errors, so callers see a
            // single exception type.
            throw new IllegalStateException("Unable to load MiG-29 mesh", exception);
        }
    }

    private Mig29Mesh() {
    }
}
