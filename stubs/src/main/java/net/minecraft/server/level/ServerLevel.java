// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;

/**
 * A server level: its SavedData in the world folder, its players, the chunks loaded around them (within the view
 * distance) or forced by tickets, and its tick (LevelTickEvent.Pre, natural spawns, entities, LevelTickEvent.Post).
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    /** Chunks loaded (and entities ticking) around each player, in chunks (the singleplayer default distance). */
    public static final int VIEW_DISTANCE = 12;

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final net.minecraft.world.level.NaturalSpawner spawner = new net.minecraft.world.level.NaturalSpawner();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(levelFolder(server, dimension).resolve("data"), registryAccess());
    }

    private static Path levelFolder(MinecraftServer server, ResourceKey<Level> dimension) {
        Path root = server.getWorldPath(LevelResource.ROOT);
        if (dimension == Level.NETHER) {
            return root.resolve("DIM-1");
        }
        if (dimension == Level.END) {
            return root.resolve("DIM1");
        }
        return root;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public GameRules getGameRules() {
        return server.getGameRules();
    }

    @Override
    public Difficulty getDifficulty() {
        return server.getWorldDifficulty();
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }

    @Override
    public long getDayTime() {
        return server.getDayTime();
    }

    /** Where players appear: the top of the flat ground at 0, 0. */
    public BlockPos getSharedSpawnPos() {
        return new BlockPos(0, getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, 0, 0), 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() {
        return (List<ServerPlayer>) (List<?>) super.players();
    }

    // ---- ticking ----

    /** One tick of this level (the server calls it). */
    public void tick() {
        this.gameTime = getGameTime();
        this.dayTime = getDayTime();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent.Pre(LogicalSide.SERVER, this));
        updateLoadedChunks();
        spawner.tick(this);
        tickEntities();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent.Post(LogicalSide.SERVER, this));
    }

    /** Loaded = within VIEW_DISTANCE chunks of a player of this level, or forced by a ticket. */
    public void updateLoadedChunks() {
        Set<ChunkPos> wanted = ForgeChunkManager.forcedChunks(this);
        for (ServerPlayer player : players()) {
            ChunkPos center = new ChunkPos(player.blockPosition());
            for (int dx = -VIEW_DISTANCE; dx <= VIEW_DISTANCE; dx++) {
                for (int dz = -VIEW_DISTANCE; dz <= VIEW_DISTANCE; dz++) {
                    wanted.add(new ChunkPos(center.x + dx, center.z + dz));
                }
            }
        }
        getChunkSource().updateLoaded(wanted);
    }

    /** Saves this level's SavedData. */
    public void save() {
        dataStorage.save();
    }

    // ---- entities ----

    /** Puts a player into this level (logging in or changing dimension). */
    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
        updateLoadedChunks();
    }

    /** Adds an entity and, recursively, its passengers. */
    public void addFreshEntityWithPassengers(Entity entity) {
        addFreshEntity(entity);
        for (Entity passenger : new ArrayList<>(entity.getPassengers())) {
            addFreshEntityWithPassengers(passenger);
        }
    }

    // ---- particles ----

    /** Sends particles to the players around; the stand-in records them as one emission. Returns the count sent. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        recordParticle(new EmittedParticle(particle, x, y, z, dx, dy, dz, speed, count, getGameTime()));
        return players().size();
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean force, double x,
                                                             double y, double z, int count, double dx, double dy,
                                                             double dz, double speed) {
        recordParticle(new EmittedParticle(particle, x, y, z, dx, dy, dz, speed, count, getGameTime()));
        return player.level() == this;
    }
}
