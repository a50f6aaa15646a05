// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeManager.
package net.minecraft.world.item.crafting;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The loaded recipes. {@link #loadFromClasspath} reads every {@code data/<namespace>/recipe/<path>.json} on the
 * classpath; the file's "type" names a serializer registered in ForgeRegistries.RECIPE_SERIALIZERS, which reads
 * the rest. {@link #craft} crafts a grid the way a crafting table does.
 */
public class RecipeManager {
    private static final String PREFIX = "data/";
    private static final String FOLDER = "/recipe/";

    private final Map<ResourceLocation, RecipeHolder<?>> recipes = new LinkedHashMap<>();

    /** Reads all recipe files visible to the class loader (replacing what was loaded before). */
    public static RecipeManager loadFromClasspath(ClassLoader loader) {
        RecipeManager manager = new RecipeManager();
        Map<ResourceLocation, JsonObject> files = new TreeMap<>();
        try {
            Enumeration<URL> roots = loader.getResources("data");
            while (roots.hasMoreElements()) {
                collect(roots.nextElement(), files);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        files.forEach(manager::addFromJson);
        return manager;
    }

    /** Adds one recipe read from its file's JSON; unknown types are skipped. */
    public void addFromJson(ResourceLocation id, JsonObject json) {
        String type = json.has("type") ? json.get("type").getAsString() : "";
        RecipeSerializer<?> serializer = type.isEmpty() ? null
                : ForgeRegistries.RECIPE_SERIALIZERS.getValue(ResourceLocation.parse(type));
        if (serializer == null) {
            return;
        }
        recipes.put(id, new RecipeHolder<>(id, serializer.fromJson(json)));
    }

    /** The first loaded recipe of {@code type} that matches the input. */
    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type,
            I input, Level level) {
        for (RecipeHolder<?> holder : recipes.values()) {
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) {
                return Optional.of((RecipeHolder<T>) holder);
            }
        }
        return Optional.empty();
    }

    /**
     * Crafts a grid ({@code width} x {@code height} stacks, row by row) as a crafting table does: the grid is cut
     * to its filled part, the first matching crafting recipe assembles the result, and {@code remaining} holds,
     * for every slot of the full grid, what stays there afterwards (the recipe's leftovers; other stacks lose one
     * item). Empty when no recipe matches.
     */
    public Optional<CraftResult> craft(int width, int height, List<ItemStack> grid, Level level) {
        CraftingInput.Positioned positioned = CraftingInput.ofPositioned(width, height, grid);
        CraftingInput input = positioned.input();
        Optional<RecipeHolder<CraftingRecipe>> found = getRecipeFor(RecipeType.CRAFTING, input, level);
        if (found.isEmpty()) {
            return Optional.empty();
        }
        CraftingRecipe recipe = found.get().value();
        ItemStack result = recipe.assemble(input, level == null ? null : level.registryAccess());
        if (result.isEmpty()) {
            return Optional.empty();
        }
        NonNullList<ItemStack> leftovers = recipe.getRemainingItems(input);
        List<ItemStack> remaining = new ArrayList<>(width * height);
        for (int i = 0; i < width * height; i++) {
            ItemStack stack = i < grid.size() && grid.get(i) != null ? grid.get(i) : ItemStack.EMPTY;
            remaining.add(stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - 1));
        }
        for (int y = 0; y < input.height(); y++) {
            for (int x = 0; x < input.width(); x++) {
                ItemStack leftover = leftovers.get(x + y * input.width());
                if (!leftover.isEmpty()) {
                    int index = positioned.left() + x + (positioned.top() + y) * width;
                    ItemStack left = remaining.get(index);
                    remaining.set(index, left.isEmpty() ? leftover : left);
                    if (!left.isEmpty()) {
                        remaining.add(leftover);
                    }
                }
            }
        }
        for (int i = 0; i < remaining.size(); i++) {
            if (remaining.get(i).isEmpty()) {
                remaining.set(i, ItemStack.EMPTY);
            }
        }
        return Optional.of(new CraftResult(found.get(), result, remaining));
    }

    /**
     * A crafted result. {@code remaining} has one entry per grid slot; any further entries are leftovers that
     * found no free slot and go to the player.
     */
    public record CraftResult(RecipeHolder<CraftingRecipe> recipe, ItemStack result, List<ItemStack> remaining) {
    }

    // ---- reading the classpath ----

    private static void collect(URL root, Map<ResourceLocation, JsonObject> files) throws IOException {
        if ("file".equals(root.getProtocol())) {
            Path dataDir;
            try {
                dataDir = Path.of(root.toURI());
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> paths = Files.walk(dataDir)) {
                for (Path file : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
                    String relative = PREFIX + dataDir.relativize(file).toString().replace('\\', '/');
                    try (InputStream in = Files.newInputStream(file)) {
                        read(relative, in, files);
                    }
                }
            }
        } else if ("jar".equals(root.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) root.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    if (!entry.isDirectory() && entry.getName().startsWith(PREFIX)) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            read(entry.getName(), in, files);
                        }
                    }
                }
            }
        }
    }

    /** Keeps {@code data/<ns>/recipe/<path>.json} as id {@code ns:path}. */
    private static void read(String name, InputStream in, Map<ResourceLocation, JsonObject> files)
            throws IOException {
        if (!name.startsWith(PREFIX) || !name.endsWith(".json")) {
            return;
        }
        String rest = name.substring(PREFIX.length());
        int slash = rest.indexOf('/');
        if (slash <= 0 || !rest.startsWith(FOLDER.substring(1), slash + 1)) {
            return;
        }
        String namespace = rest.substring(0, slash);
        String path = rest.substring(slash + FOLDER.length(), rest.length() - ".json".length());
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            files.put(ResourceLocation.fromNamespaceAndPath(namespace, path),
                    JsonParser.parseReader(reader).getAsJsonObject());
        }
    }
}
