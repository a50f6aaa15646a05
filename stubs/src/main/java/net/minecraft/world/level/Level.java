// Stand-in for Minecraft's net.minecraft.world.level.Level.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A world of one dimension: blocks in chunks (plain flat generation plus what was set), biomes per column,
 * the entities by id, time, and the sounds and particles played (kept in short lists so a run can read them).
 * Shared by the server and client levels; a client level may share the block data of its server twin.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    private static final int KEPT_RECORDS = 512;
    private static RegistryAccess sharedRegistryAccess;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final ChunkSource chunkSource;
    private final WorldBorder worldBorder = new WorldBorder();
    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new LinkedHashMap<>();
    private final List<PlayedSound> playedSounds = new ArrayList<>();
    private final List<EmittedParticle> particles = new ArrayList<>();
    private GameRules gameRules;
    private DamageSources damageSources;
    protected long gameTime;
    protected long dayTime;
    private boolean tickingEntities;
    private LevelChunk lastChunk;
    private final List<Entity> pendingAdditions = new ArrayList<>();

    /** A played sound as the level heard it. */
    public record PlayedSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                              float volume, float pitch, long gameTime) {
    }

    /** A particle (or batch of particles) emitted at a place. */
    public record EmittedParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz,
                                  double speed, int count, long gameTime) {
    }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this(dimension, isClientSide, null);
    }

    /** {@code shareBlocksWith}: another level of the same dimension whose blocks and biomes this one shows. */
    protected Level(ResourceKey<Level> dimension, boolean isClientSide, @Nullable Level shareBlocksWith) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.dimensionType = DimensionType.of(dimension);
        this.chunkSource = new ChunkSource(this, shareBlocksWith == null ? null : shareBlocksWith.chunkSource);
    }

    // ---- identity ----

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public static synchronized RegistryAccess sharedRegistryAccess() {
        if (sharedRegistryAccess == null) {
            // This registry access holds only biomes and damage types and is shared by every level
            // of this stub; the game's levels use the server's full registry access.
            sharedRegistryAccess = new RegistryAccess().add(Biomes.registry()).add(DamageTypes.registry());
        }
        return sharedRegistryAccess;
    }

    public RegistryAccess registryAccess() {
        return sharedRegistryAccess();
    }

    public DamageSources damageSources() {
        if (damageSources == null) {
            damageSources = new DamageSources(registryAccess());
        }
        return damageSources;
    }

    public GameRules getGameRules() {
        // In this stub each level makes its own rules on first use, so a change made in one
        // dimension is not seen in another; in the game a server level reads the rules of the
        // world data shared by all its dimensions.
        if (gameRules == null) {
            gameRules = new GameRules();
        }
        return gameRules;
    }

    @Override
    public Difficulty getDifficulty() {
        // This is a fixed NORMAL here, whereas the game reads the difficulty from the level data.
        return Difficulty.NORMAL;
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // This stub builds it with no arguments and ignores pos; the game derives it from the
        // difficulty, the day time, the chunk's inhabited time and the moon phase.
        return new DifficultyInstance();
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    // ---- time ----

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    // ---- chunks and blocks ----

    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunkSource.getChunk(chunkX, chunkZ);
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunkSource.hasChunk(chunkX, chunkZ);
    }

    public boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public boolean hasChunkAt(int x, int z) {
        return hasChunk(x >> 4, z >> 4);
    }

    public int getMinBuildHeight() {
        return dimensionType.minY();
    }

    public int getMaxBuildHeight() {
        return dimensionType.minY() + dimensionType.height();
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return isOutsideBuildHeight(pos.getY());
    }

    public boolean isOutsideBuildHeight(int y) {
        return y < getMinBuildHeight() || y >= getMaxBuildHeight();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) {
            // This stub returns plain air here, where the game returns void air for positions
            // above or below the build height.
            return Blocks.AIR.defaultBlockState();
        }
        int chunkX = pos.getX() >> 4;
        int chunkZ = pos.getZ() >> 4;
        LevelChunk chunk = lastChunk;
        if (chunk == null || chunk.getPos().x != chunkX || chunk.getPos().z != chunkZ) {
            chunk = getChunk(chunkX, chunkZ);
            lastChunk = chunk;
        }
        return chunk.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** Sets a block; {@code flags} are accepted as the game's (1 update, 2 send, 3 both) and make no difference here. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        return getChunkAt(pos).setBlockState(pos, state);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker) {
        return destroyBlock(pos, dropBlock, breaker, 512);
    }

    /** Removes the block (fluids stay as they were); with {@code dropBlock} its item drops as an ItemEntity. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker, int recursionLeft) {
        // The breaker and recursionLeft arguments are not used. No break particles, sound or game
        // event come from this stub, unlike the game, which plays the block-break level event
        // before it removes the block.
        BlockState state = getBlockState(pos);
        if (state.isAir() || state.getBlock() instanceof net.minecraft.world.level.block.LiquidBlock) {
            return false;
        }
        if (dropBlock && !isClientSide && getGameRules().getBoolean(GameRules.RULE_DOBLOCKDROPS)) {
            dropBlockItem(pos, state);
        }
        return setBlock(pos, state.getFluidState().createLegacyBlock(), 3);
    }

    /** Drops a block's item at the block's centre, as the game's block loot does for plain blocks. */
    public void dropBlockItem(BlockPos pos, BlockState state) {
        ItemStack stack = state.getBlock().getDropStack();
        if (stack.isEmpty()) {
            return;
        }
        double x = pos.getX() + 0.25 + random.nextDouble() * 0.5;
        double y = pos.getY() + 0.125 + random.nextDouble() * 0.5;
        double z = pos.getZ() + 0.25 + random.nextDouble() * 0.5;
        ItemEntity drop = new ItemEntity(this, x, y, z, stack);
        drop.setDefaultPickUpDelay();
        addFreshEntity(drop);
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return getChunkAt(pos).getBiome(pos.getX(), pos.getZ());
    }

    /** For a test or driver: sets the biome of one block column. */
    public void setBiome(int x, int z, ResourceKey<Biome> biome) {
        getChunk(x >> 4, z >> 4).setBiome(x, z, biome);
    }

    /** Top of a column as the game's heightmaps give it: the first free y above the matching blocks. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        return getChunk(x >> 4, z >> 4).getHeight(type, x & 15, z & 15);
    }

    public boolean canSeeSky(BlockPos pos) {
        if (dimensionType.hasCeiling()) {
            return false;
        }
        return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
    }

    /**
     * Sky light: 15 where the sky is seen; under cover it is what spreads in sideways, 15 less the (Manhattan)
     * distance to the nearest column open to the sky at that height; block light is 0 (no light sources).
     */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.BLOCK || dimensionType.hasCeiling() || !dimensionType.hasSkyLight()) {
            return 0;
        }
        if (canSeeSky(pos)) {
            return 15;
        }
        int best = 0;
        for (int dx = -14; dx <= 14; dx++) {
            for (int dz = -14; dz <= 14; dz++) {
                int light = 15 - Math.abs(dx) - Math.abs(dz);
                if (light > best && pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX() + dx, pos.getZ() + dz)) {
                    best = light;
                }
            }
        }
        return best;
    }

    // ---- collisions and ray casts ----

    /** Boxes of the solid (full-cube) blocks that touch {@code area}. */
    public List<AABB> getBlockCollisions(@Nullable Entity entity, AABB area) {
        // The entity argument is ignored, and every block counts as either a full cube or nothing.
        // In the game the entity sets the collision context, and each block gives its own
        // collision shape.
        List<AABB> boxes = new ArrayList<>();
        int minX = Mth.floor(area.minX - 1.0E-7);
        int minY = Mth.floor(area.minY - 1.0E-7);
        int minZ = Mth.floor(area.minZ - 1.0E-7);
        int maxX = Mth.floor(area.maxX + 1.0E-7);
        int maxY = Mth.floor(area.maxY + 1.0E-7);
        int maxZ = Mth.floor(area.maxZ + 1.0E-7);
        minY = Math.max(minY, getMinBuildHeight());
        maxY = Math.min(maxY, getMaxBuildHeight() - 1);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = minY; y <= maxY; y++) {
                    cursor.set(x, y, z);
                    if (getBlockState(cursor).hasCollision()) {
                        boxes.add(new AABB(x, y, z, x + 1, y + 1, z + 1));
                    }
                }
            }
        }
        return boxes;
    }

    public boolean noBlockCollision(@Nullable Entity entity, AABB area) {
        AABB inner = area.deflate(1.0E-7);
        for (AABB box : getBlockCollisions(entity, inner)) {
            if (box.intersects(inner)) {
                return false;
            }
        }
        return true;
    }

    public boolean noCollision(AABB area) {
        return noCollision(null, area);
    }

    public boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    /** No solid block, no solid entity (boats and the like) and inside the world border. */
    public boolean noCollision(@Nullable Entity entity, AABB area) {
        if (!noBlockCollision(entity, area)) {
            return false;
        }
        AABB inner = area.deflate(1.0E-7);
        for (Entity other : entitiesById.values()) {
            if (other != entity && !other.isRemoved() && other.canBeCollidedWith()
                    && (entity == null || !entity.isPassengerOfSameVehicle(other))
                    && other.getBoundingBox().intersects(inner)) {
                return false;
            }
        }
        return worldBorder.isWithinBounds(area);
    }

    /** Walks the blocks along the segment and returns the first hit face (full cubes; fluids as ClipContext asks). */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        if (from.equals(to)) {
            return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
        }
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        int x = Mth.floor(from.x);
        int y = Mth.floor(from.y);
        int z = Mth.floor(from.z);
        int stepX = sign(dx);
        int stepY = sign(dy);
        int stepZ = sign(dz);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : stepX / dx;
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : stepY / dy;
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : stepZ / dz;
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? 1.0 - frac(from.x) : frac(from.x));
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? 1.0 - frac(from.y) : frac(from.y));
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? 1.0 - frac(from.z) : frac(from.z));
        Direction face = null;
        double t = 0.0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        while (t <= 1.0) {
            cursor.set(x, y, z);
            if (context.hits(this, cursor)) {
                Vec3 location = face == null ? from : from.add(dx * t, dy * t, dz * t);
                return new BlockHitResult(location, face == null ? nearest(-dx, -dy, -dz) : face,
                        cursor.immutable(), face == null);
            }
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                t = tMaxX;
                x += stepX;
                tMaxX += tDeltaX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY < tMaxZ) {
                t = tMaxY;
                y += stepY;
                tMaxY += tDeltaY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tMaxZ;
                z += stepZ;
                tMaxZ += tDeltaZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(to, nearest(dx, dy, dz), BlockPos.containing(to));
    }

    private static int sign(double v) {
        return v > 0 ? 1 : v < 0 ? -1 : 0;
    }

    private static double frac(double v) {
        return v - Math.floor(v);
    }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x);
        double ay = Math.abs(y);
        double az = Math.abs(z);
        if (ay >= ax && ay >= az) {
            return y >= 0 ? Direction.UP : Direction.DOWN;
        }
        if (ax >= az) {
            return x >= 0 ? Direction.EAST : Direction.WEST;
        }
        return z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // ---- explosions ----

    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT,
        TRIGGER
    }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, null, null, x, y, z, radius, false, interaction);
    }

    /** Explodes: finds blocks and entities, posts ExplosionEvent.Detonate, then damages, pushes and breaks them. */
    public Explosion explode(@Nullable Entity source, @Nullable DamageSource damageSource,
                             @Nullable ExplosionDamageCalculator calculator, double x, double y, double z, float radius,
                             boolean fire, ExplosionInteraction interaction) {
        // In this stub, block and TNT explosions always decay their drops, and mob explosions do
        // too when mobGriefing is on. The game chooses between plain destroy and decay for each
        // kind from its drop-decay game rules.
        Explosion.BlockInteraction blocks = switch (interaction) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            case BLOCK, TNT -> Explosion.BlockInteraction.DESTROY_WITH_DECAY;
            case MOB -> getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)
                    ? Explosion.BlockInteraction.DESTROY_WITH_DECAY : Explosion.BlockInteraction.KEEP;
            case TRIGGER -> Explosion.BlockInteraction.TRIGGER_BLOCK;
        };
        // The fire flag is not passed on, so explosions in this stub never set fires, unlike the
        // game's.
        Explosion explosion = new Explosion(this, source, damageSource, calculator, x, y, z, radius, blocks);
        explosion.explode();
        explosion.finalizeExplosion(true);
        return explosion;
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved()) {
            return false;
        }
        if (entity.level() != this) {
            entity.setLevel(this);
        }
        if (tickingEntities) {
            pendingAdditions.add(entity);
            return true;
        }
        return addEntityNow(entity);
    }

    private boolean addEntityNow(Entity entity) {
        if (entitiesByUuid.containsKey(entity.getUUID()) && entitiesByUuid.get(entity.getUUID()) != entity) {
            return false;
        }
        entitiesById.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        onEntityAdded(entity);
        return true;
    }

    protected void onEntityAdded(Entity entity) {
    }

    protected void onEntityRemoved(Entity entity) {
    }

    /** Takes an entity out of this level's lists (it keeps its own removed state). */
    public void removeEntityFromLists(Entity entity) {
        pendingAdditions.remove(entity);
        if (entitiesById.remove(entity.getId()) != null) {
            entitiesByUuid.remove(entity.getUUID(), entity);
            onEntityRemoved(entity);
        }
    }

    /** The entity with that id, null if none or if it was removed. */
    @Nullable
    public Entity getEntity(int id) {
        Entity entity = entitiesById.get(id);
        if (entity == null) {
            for (Entity pending : pendingAdditions) {
                if (pending.getId() == id) {
                    entity = pending;
                }
            }
        }
        return entity == null || entity.isRemoved() ? null : entity;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        Entity entity = entitiesByUuid.get(uuid);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    /** Every entity of this level, in the order they were added. */
    public Iterable<Entity> getAllEntities() {
        List<Entity> all = new ArrayList<>(entitiesById.values());
        all.addAll(pendingAdditions);
        return all;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB area) {
        return getEntities(except, area, e -> true);
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(area) && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area)) {
                T typed = type.cast(entity);
                if (predicate.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    /** The players in this level. */
    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entitiesById.values()) {
            if (entity instanceof Player player && !player.isRemoved()) {
                players.add(player);
            }
        }
        return players;
    }

    @Nullable
    public Player getNearestPlayer(double x, double y, double z, double maxDistance, @Nullable Predicate<Entity> predicate) {
        Player nearest = null;
        double best = maxDistance < 0 ? Double.MAX_VALUE : maxDistance * maxDistance;
        for (Player player : players()) {
            if (predicate != null && !predicate.test(player)) {
                continue;
            }
            double d = player.distanceToSqr(x, y, z);
            if (d < best) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    /** Ticks every entity that is not riding (riders are ticked by their vehicle), then drops removed ones. */
    protected void tickEntities() {
        chunkSource.mirrorShared();
        tickingEntities = true;
        try {
            for (Entity entity : new ArrayList<>(entitiesById.values())) {
                if (entity.isRemoved() || entity.isPassenger() || !shouldTickEntity(entity)) {
                    continue;
                }
                entity.tick();
                tickPassengers(entity);
            }
        } finally {
            tickingEntities = false;
        }
        for (Entity entity : new ArrayList<>(entitiesById.values())) {
            if (entity.isRemoved()) {
                removeEntityFromLists(entity);
            } else if (entity.level() != this) {
                // it changed dimension: it now lives in its new level
                removeEntityFromLists(entity);
                entity.level().addFreshEntity(entity);
            }
        }
        List<Entity> added = new ArrayList<>(pendingAdditions);
        pendingAdditions.clear();
        for (Entity entity : added) {
            if (!entity.isRemoved()) {
                addEntityNow(entity);
            }
        }
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity passenger : new ArrayList<>(vehicle.getPassengers())) {
            if (!passenger.isRemoved() && passenger.getVehicle() == vehicle) {
                passenger.rideTick();
                tickPassengers(passenger);
            }
        }
    }

    /** Entities tick in loaded chunks; players always. */
    protected boolean shouldTickEntity(Entity entity) {
        return entity instanceof Player || hasChunkAt(entity.blockPosition());
    }

    // ---- sounds and particles ----

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        record(playedSounds, new PlayedSound(except, x, y, z, sound, source, volume, pitch, gameTime));
        onSoundPlayed(playedSounds.get(playedSounds.size() - 1));
    }

    /** A sound heard only here (client side); the server level only records it. */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                               boolean distanceDelay) {
        record(playedSounds, new PlayedSound(null, x, y, z, sound, source, volume, pitch, gameTime));
    }

    /** Hook for a level that passes played sounds on (the server level tells the client). */
    protected void onSoundPlayed(PlayedSound sound) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        record(particles, new EmittedParticle(particle, x, y, z, dx, dy, dz, 0.0, 1, gameTime));
    }

    protected void recordParticle(EmittedParticle particle) {
        record(particles, particle);
    }

    /** The last sounds played in this level (oldest first). */
    public List<PlayedSound> playedSounds() {
        return java.util.Collections.unmodifiableList(playedSounds);
    }

    /** The last particles emitted in this level (oldest first). */
    public List<EmittedParticle> emittedParticles() {
        return java.util.Collections.unmodifiableList(particles);
    }

    private static <T> void record(List<T> list, T value) {
        list.add(value);
        if (list.size() > KEPT_RECORDS) {
            list.subList(0, list.size() - KEPT_RECORDS).clear();
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.location() + "]";
    }
}
