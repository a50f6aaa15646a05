// Stand-in host support: the game as a player starts it (the mod loaded, an integrated server, one player, the client).
package standin;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The host's hands: start, tick, run a chat command, draw a frame, stop. All on the calling thread. */
public final class Game {
    public static final UUID PLAYER_UUID = UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes());

    public final Minecraft minecraft;
    public final MinecraftServer server;
    public final ServerPlayer player;

    private Game(Minecraft minecraft, MinecraftServer server, ServerPlayer player) {
        this.minecraft = minecraft;
        this.server = server;
        this.player = player;
    }

    /** Loads the mod, starts the integrated server on gameDir/saves/world, logs the player in and opens the client. */
    public static Game start(Path gameDir) {
        Minecraft minecraft = new Minecraft(gameDir.toFile());
        Loader.load(gameDir);
        minecraft.buildRenderers();
        MinecraftServer server = new MinecraftServer(gameDir.resolve("saves").resolve("world"));
        server.start();
        ServerPlayer player = new ServerPlayer(server, server.overworld(), PLAYER_UUID, "Dev");
        server.getPlayerList().placeNewPlayer(player);
        minecraft.joinWorld(server, player);
        return new Game(minecraft, server, player);
    }

    /** Runs n game ticks: the server's (unless paused), then the client's. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            if (!minecraft.isPaused()) {
                server.tickServer();
            }
            minecraft.tick();
        }
    }

    /** Runs a chat command line as the player ("/economy ..." or without the slash). */
    public int command(String line) {
        return server.getCommands().performPrefixedCommand(player, line.startsWith("/") ? line : "/" + line);
    }

    /** Draws one frame and returns what it drew. */
    public GuiGraphics frame() {
        return minecraft.renderFrame(1.0f);
    }

    /** Leaves the world and stops the server, saving it. */
    public void stop() {
        minecraft.leaveWorld();
        server.stop();
    }
}
