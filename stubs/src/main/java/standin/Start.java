// Stand-in host support: the start — runs the game with the mod, each line of standard input as the player's chat command.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistry;

/** Usage: standin.Start [game folder, default "run"] < commands. Ticks a second after each line, then ten seconds more. */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) throws IOException {
        Path dir = Path.of(args.length > 0 ? args[0] : "run");
        Game game = Game.start(dir);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.isBlank()) {
                    System.out.println("> " + line.strip());
                    game.command(line.strip());
                    game.tick(20);
                }
            }
        }
        game.tick(200);
        for (Player.ReceivedMessage message : game.player.getReceivedMessages()) {
            System.out.println("message: " + message.message().getString());
        }
        Path png = dir.resolve("frame.png");
        Files.createDirectories(dir);
        game.frame().saveImage(png);
        System.out.println("frame: " + png);
        registered(Loader.loaded()).forEach((what, list) -> System.out.println(what + ": " + list));
        game.stop();
    }

    /** What the mod registered, by kind: registry entries of its namespace, tab entries, channels, keys, renderers. */
    public static Map<String, String> registered(Loader.Loaded loaded) {
        Map<String, String> out = new TreeMap<>();
        for (ForgeRegistry<?> registry : ForgeRegistry.all()) {
            var ids = registry.getKeys().stream().filter(id -> id.getNamespace().equals(loaded.modId())).sorted().toList();
            if (!ids.isEmpty()) {
                out.put(registry.getRegistryKey().location().getPath() + " (" + ids.size() + ")", ids.toString());
                if (registry.getValues().stream().findFirst().orElse(null) instanceof CreativeModeTab) {
                    for (var id : ids) {
                        var items = ((CreativeModeTab) registry.getValue(id)).getDisplayItems();
                        out.put("tab " + id + " (" + items.size() + ")",
                                items.stream().map(ItemStack::toString).collect(Collectors.joining(", ")));
                    }
                }
            }
        }
        for (SimpleChannel channel : SimpleChannel.channels()) {
            out.put("channel " + channel.getName(), channel.messageTypeCount() + " messages");
        }
        out.put("key mappings (" + loaded.keyMappings().size() + ")",
                loaded.keyMappings().stream().map(KeyMapping::getName).toList().toString());
        out.put("renderers (" + EntityRenderers.providers().size() + ")",
                EntityRenderers.providers().keySet().stream().map(Object::toString).sorted().toList().toString());
        return out;
    }
}
