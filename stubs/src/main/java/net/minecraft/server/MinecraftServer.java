// Stand-in for Minecraft's net.minecraft.server.MinecraftServer.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.network.SimpleChannel;

/**
 * The integrated server: a world folder, the overworld, nether and end, the player list, game rules, time,
 * advancements and commands. The host drives it: {@link #start()}, then {@link #tickServer()} once per tick,
 * then {@link #stop()} (which saves).
 */
public class MinecraftServer {
    private static final int AUTOSAVE_INTERVAL = 6000;

    private final Path worldFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final GameRules gameRules = new GameRules();
    private final PlayerList playerList;
    private final ServerAdvancementManager advancements;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Commands commands;
    private net.minecraft.world.item.crafting.RecipeManager recipeManager;
    private Difficulty difficulty = Difficulty.NORMAL;
    private long gameTime;
    private long dayTime;
    private int tickCount;
    private boolean running;
    private Thread serverThread;

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder.toAbsolutePath().normalize();
        this.advancements = new ServerAdvancementManager();
        this.playerList = new PlayerList(this);
        loadLevelData();
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER));
        levels.put(Level.END, new ServerLevel(this, Level.END));
    }

    /** Builds the commands (posting RegisterCommandsEvent) and lets Forge's chunk callbacks check saved tickets. */
    public void start() {
        serverThread = Thread.currentThread();
        commands = new Commands();
        for (ServerLevel level : levels.values()) {
            ForgeChunkManager.validateTickets(level);
        }
        running = true;
    }

    // ---- levels ----

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return new ArrayList<>(levels.values());
    }

    // ---- state ----

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    /**
     * The recipes of every data/&lt;namespace&gt;/recipe/*.json on the classpath, read on first use (the mod has
     * registered its recipe serializers by then).
     */
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        if (recipeManager == null) {
            recipeManager = net.minecraft.world.item.crafting.RecipeManager.loadFromClasspath(
                    MinecraftServer.class.getClassLoader());
        }
        return recipeManager;
    }

    public Commands getCommands() {
        if (commands == null) {
            commands = new Commands();
        }
        return commands;
    }

    public int getTickCount() {
        return tickCount;
    }

    public Difficulty getWorldDifficulty() {
        return difficulty;
    }

    /** World-wide game time (ticks since the world was made), shared by all levels. */
    public long getGameTime() {
        return gameTime;
    }

    /** World-wide time of day (not wrapped; day n starts at n * 24000), shared by all levels. */
    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.getId()).normalize();
    }

    // ---- work ----

    /** Runs a task on the server thread (now if already on it, else at the start of the next tick). */
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /**
     * One server tick: ServerTickEvent.Pre, queued tasks and the network messages for the server, then each level
     * (LevelTickEvent.Pre, its entities, LevelTickEvent.Post), then ServerTickEvent.Post; autosaves every 5 minutes.
     */
    public void tickServer() {
        if (serverThread == null) {
            serverThread = Thread.currentThread();
        }
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent.Pre(this));
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        SimpleChannel.runPending(true);
        gameTime++;
        if (gameRules.getBoolean(GameRules.RULE_DAYLIGHT)) {
            dayTime++;
        }
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent.Post(this));
        if (tickCount % AUTOSAVE_INTERVAL == 0) {
            saveEverything();
        }
    }

    /** Saves the SavedData of every level, the players' advancements and the world's time and rules. */
    public void saveEverything() {
        for (ServerLevel level : levels.values()) {
            level.save();
        }
        playerList.saveAll();
        saveLevelData();
    }

    /** Logs everyone out, saves, and posts ServerStoppedEvent. */
    public void stop() {
        if (!running && serverThread == null) {
            return;
        }
        playerList.removeAll();
        saveEverything();
        running = false;
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
        serverThread = null;
    }

    // ---- level.dat: time, difficulty and game rules ----

    private Path levelDataFile() {
        return worldFolder.resolve("level.dat");
    }

    private void loadLevelData() {
        Path file = levelDataFile();
        if (!Files.isRegularFile(file)) {
            return;
        }
        try {
            CompoundTag data = NbtIo.readCompressed(file).getCompound("Data");
            gameTime = data.getLong("Time");
            dayTime = data.getLong("DayTime");
            difficulty = Difficulty.values()[Math.max(0, Math.min(3, data.getInt("Difficulty")))];
            CompoundTag rules = data.getCompound("GameRules");
            for (GameRules.Key<?> key : GameRules.keys()) {
                if (rules.contains(key.getId())) {
                    gameRules.getRule(key).setFromString(rules.getString(key.getId()), null);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + file, e);
        }
    }

    private void saveLevelData() {
        CompoundTag data = new CompoundTag();
        data.putLong("Time", gameTime);
        data.putLong("DayTime", dayTime);
        data.putInt("Difficulty", difficulty.getId());
        CompoundTag rules = new CompoundTag();
        for (GameRules.Key<?> key : GameRules.keys()) {
            rules.putString(key.getId(), gameRules.getRule(key).serialize());
        }
        data.put("GameRules", rules);
        CompoundTag root = new CompoundTag();
        root.put("Data", data);
        try {
            Files.createDirectories(worldFolder);
            NbtIo.writeCompressed(root, levelDataFile());
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write " + levelDataFile(), e);
        }
    }
}
