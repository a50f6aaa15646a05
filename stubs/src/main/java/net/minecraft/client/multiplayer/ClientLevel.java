// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The client's level of one dimension. It shows the blocks of the server level of the same dimension (the chunks are
 * shared) and holds a twin of each server entity: same id, made by the entity type's factory on this level. After each
 * client tick, {@link #syncWithServer} hands the client-controlled movement to the server (the local player, and any
 * entity it controls) and copies position, rotation, motion, riding, equipment and synched data of every other entity
 * from the server, and attribute values of every living one; twins whose server entity is gone are removed. Sounds
 * played and particles sent on the server level are heard and shown here.
 */
public class ClientLevel extends Level {
    private final Minecraft minecraft;
    private final Level serverLevel;
    private final Map<Integer, Entity> twins = new LinkedHashMap<>();
    @Nullable
    private Level.PlayedSound lastHeardSound;
    @Nullable
    private Level.EmittedParticle lastSeenParticle;
    private Vec3 lastSentPosition = Vec3.ZERO;

    public ClientLevel(Minecraft minecraft, Level serverLevel) {
        // The blocks come straight from the server level given here, whereas Minecraft's
        // ClientLevel is filled from the server's network packets and shares nothing with a server
        // level.
        super(serverLevel.dimension(), true, serverLevel);
        this.minecraft = minecraft;
        this.serverLevel = serverLevel;
        List<Level.PlayedSound> sounds = serverLevel.playedSounds();
        lastHeardSound = sounds.isEmpty() ? null : sounds.get(sounds.size() - 1);
        List<Level.EmittedParticle> particles = serverLevel.emittedParticles();
        lastSeenParticle = particles.isEmpty() ? null : particles.get(particles.size() - 1);
        this.gameTime = serverLevel.getGameTime();
        this.dayTime = serverLevel.getDayTime();
    }

    /** Host: the server level whose blocks and entities this level shows. */
    public Level getServerLevel() {
        return serverLevel;
    }

    /** Host: one client tick: the time follows the server, then every entity here ticks. */
    public void tick() {
        this.gameTime = serverLevel.getGameTime();
        this.dayTime = serverLevel.getDayTime();
        tickEntities();
    }

    // ---- entity twins ----

    /** Host: the local player joins this level as the twin of its server player. */
    public void addLocalPlayer(LocalPlayer player, ServerPlayer serverPlayer) {
        player.setId(serverPlayer.getId());
        copyMovement(serverPlayer, player);
        lastSentPosition = serverPlayer.position();
        player.xo = player.getX();
        player.yo = player.getY();
        player.zo = player.getZ();
        player.setLevel(this);
        addFreshEntity(player);
        twins.put(serverPlayer.getId(), player);
    }

    /** Host: takes the local player out of this level and removes every other twin (logout or dimension change). */
    public void close(@Nullable LocalPlayer player) {
        for (Entity twin : new ArrayList<>(twins.values())) {
            if (twin != player && !twin.isRemoved()) {
                twin.discard();
            }
            removeEntityFromLists(twin);
        }
        twins.clear();
    }

    /**
     * Host: after the client tick, exchanges state with the server level (see the class comment). A move the server
     * made itself (a teleport) or a push it gave (knockback) goes to the local player instead.
     */
    public void syncWithServer(@Nullable LocalPlayer localPlayer, @Nullable ServerPlayer serverPlayer) {
        if (localPlayer != null && serverPlayer != null && serverPlayer.level() == serverLevel) {
            receiveServerMoves(serverPlayer, localPlayer);
            sendLocalPlayer(localPlayer, serverPlayer);
        }
        for (Entity twin : twins.values()) {
            if (twin != localPlayer && twin.isControlledByLocalInstance()) {
                Entity server = serverLevel.getEntity(twin.getId());
                if (server != null && !server.isRemoved()) {
                    server.setPos(twin.getX(), twin.getY(), twin.getZ());
                    server.setYRot(twin.getYRot());
                    server.setXRot(twin.getXRot());
                    server.setDeltaMovement(twin.getDeltaMovement());
                }
            }
        }

        List<Entity> serverEntities = new ArrayList<>();
        for (Entity entity : serverLevel.getAllEntities()) {
            if (!entity.isRemoved()) {
                serverEntities.add(entity);
            }
        }
        Map<Integer, Entity> seen = new LinkedHashMap<>();
        for (Entity server : serverEntities) {
            Entity twin = twins.get(server.getId());
            if (twin == null) {
                if (server instanceof Player) {
                    continue;
                }
                twin = createTwin(server);
                if (twin == null) {
                    continue;
                }
            }
            seen.put(server.getId(), server);
        }
        for (Map.Entry<Integer, Entity> entry : new ArrayList<>(twins.entrySet())) {
            Entity twin = entry.getValue();
            Entity server = seen.get(entry.getKey());
            if (server == null) {
                if (twin != localPlayer) {
                    twins.remove(entry.getKey());
                    if (!twin.isRemoved()) {
                        twin.discard();
                    }
                    removeEntityFromLists(twin);
                }
                continue;
            }
            if (twin != localPlayer && !twin.isControlledByLocalInstance()) {
                // The twin jumps straight to the server position; Minecraft's client eases a
                // remote entity toward a new position over several ticks.
                copyMovement(server, twin);
            }
            twin.getEntityData().assignValues(server.getEntityData());
            if (twin instanceof LivingEntity living && server instanceof LivingEntity serverLiving) {
                living.getAttributes().assignAllValues(serverLiving.getAttributes());
                if (!(twin instanceof Player)) {
                    copyEquipment(serverLiving, living);
                }
            }
        }
        for (Map.Entry<Integer, Entity> entry : seen.entrySet()) {
            syncRiding(entry.getValue(), twins.get(entry.getKey()));
        }
        if (localPlayer != null && serverPlayer != null) {
            receivePlayerState(serverPlayer, localPlayer);
        }
        hearServerSounds(serverPlayer);
        seeServerParticles();
    }

    @Nullable
    private Entity createTwin(Entity server) {
        Entity twin = server.getType().create(this);
        if (twin == null) {
            return null;
        }
        twin.setId(server.getId());
        twin.setUUID(server.getUUID());
        twin.getEntityData().assignValues(server.getEntityData());
        copyMovement(server, twin);
        twin.xo = twin.getX();
        twin.yo = twin.getY();
        twin.zo = twin.getZ();
        twin.xOld = twin.getX();
        twin.yOld = twin.getY();
        twin.zOld = twin.getZ();
        twin.yRotO = twin.getYRot();
        twin.xRotO = twin.getXRot();
        if (twin instanceof LivingEntity living && server instanceof LivingEntity serverLiving) {
            living.yHeadRotO = living.yHeadRot;
            copyEquipment(serverLiving, living);
        }
        twins.put(server.getId(), twin);
        addFreshEntity(twin);
        return twin;
    }

    private static void copyMovement(Entity from, Entity to) {
        to.setPos(from.getX(), from.getY(), from.getZ());
        to.setYRot(from.getYRot());
        to.setXRot(from.getXRot());
        to.setDeltaMovement(from.getDeltaMovement());
        to.setOnGround(from.onGround());
        if (from instanceof LivingEntity fromLiving && to instanceof LivingEntity toLiving) {
            toLiving.setYHeadRot(fromLiving.getYHeadRot());
            toLiving.yBodyRot = fromLiving.yBodyRot;
        }
    }

    private static void copyEquipment(LivingEntity from, LivingEntity to) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack wanted = from.getItemBySlot(slot);
            if (!ItemStack.matches(wanted, to.getItemBySlot(slot))) {
                to.setItemSlot(slot, wanted.copy());
            }
        }
    }

    private void syncRiding(Entity server, @Nullable Entity twin) {
        if (twin == null) {
            return;
        }
        Entity serverVehicle = server.getVehicle();
        Entity wantedVehicle = serverVehicle == null ? null : twins.get(serverVehicle.getId());
        if (twin.getVehicle() == wantedVehicle) {
            return;
        }
        if (twin.isPassenger()) {
            twin.stopRiding();
        }
        if (wantedVehicle != null) {
            twin.startRiding(wantedVehicle, true);
        }
    }

    private void receiveServerMoves(ServerPlayer server, LocalPlayer local) {
        if (!local.isPassenger() && server.position().distanceToSqr(lastSentPosition) > 1.0E-8D) {
            local.setPos(server.getX(), server.getY(), server.getZ());
            local.xo = server.getX();
            local.yo = server.getY();
            local.zo = server.getZ();
            local.setDeltaMovement(server.getDeltaMovement());
        }
        if (server.hurtMarked) {
            server.hurtMarked = false;
            local.setDeltaMovement(server.getDeltaMovement());
        }
    }

    /** The client's movement goes to the server player (also sent along with a use or attack). */
    public static void sendLocalPlayer(LocalPlayer local, ServerPlayer server) {
        if (!local.isPassenger()) {
            server.setPos(local.getX(), local.getY(), local.getZ());
            if (local.level() instanceof ClientLevel level) {
                level.lastSentPosition = server.position();
            }
            server.setDeltaMovement(local.getDeltaMovement());
            server.setOnGround(local.onGround());
        }
        server.setYRot(local.getYRot());
        server.setXRot(local.getXRot());
        server.setYHeadRot(local.getYHeadRot());
        server.setShiftKeyDown(local.isShiftKeyDown());
        server.setSprinting(local.isSprinting());
        server.getInventory().selected = local.getInventory().selected;
    }

    /** Inventory, abilities, experience and food come back from the server player. */
    private static void receivePlayerState(ServerPlayer server, LocalPlayer local) {
        Inventory from = server.getInventory();
        Inventory to = local.getInventory();
        for (int slot = 0; slot < from.getContainerSize(); slot++) {
            ItemStack wanted = from.getItem(slot);
            if (!ItemStack.matches(wanted, to.getItem(slot))) {
                to.setItem(slot, wanted.copy());
            }
        }
        local.getAbilities().instabuild = server.getAbilities().instabuild;
        local.getAbilities().flying = server.getAbilities().flying;
        local.getAbilities().mayfly = server.getAbilities().mayfly;
        local.getAbilities().invulnerable = server.getAbilities().invulnerable;
        local.experienceLevel = server.experienceLevel;
        local.totalExperience = server.totalExperience;
        local.getFoodData().setFoodLevel(server.getFoodData().getFoodLevel());
        local.getFoodData().setSaturation(server.getFoodData().getSaturationLevel());
    }

    // ---- sounds and particles ----

    private void hearServerSounds(@Nullable ServerPlayer listener) {
        List<Level.PlayedSound> sounds = serverLevel.playedSounds();
        int start = sounds.size();
        while (start > 0 && sounds.get(start - 1) != lastHeardSound) {
            start--;
        }
        for (int i = start; i < sounds.size(); i++) {
            Level.PlayedSound sound = sounds.get(i);
            // Every sound played on the server level is heard here, however far it is from the
            // player; Minecraft's server sends a sound only to players within its range, 16 blocks
            // for a volume up to 1.
            if (listener == null || sound.except() != listener) {
                playHeardSound(sound.x(), sound.y(), sound.z(), sound.sound(), sound.source(), sound.volume(), sound.pitch());
            }
        }
        if (!sounds.isEmpty()) {
            lastHeardSound = sounds.get(sounds.size() - 1);
        }
    }

    private void seeServerParticles() {
        List<Level.EmittedParticle> particles = serverLevel.emittedParticles();
        int start = particles.size();
        while (start > 0 && particles.get(start - 1) != lastSeenParticle) {
            start--;
        }
        for (int i = start; i < particles.size(); i++) {
            Level.EmittedParticle particle = particles.get(i);
            // One emitted batch makes at most 16 particles here, all at the same point with the
            // same motion; Minecraft's client spawns the whole count, scattered by random offsets.
            int count = Math.max(1, Math.min(particle.count(), 16));
            for (int n = 0; n < count; n++) {
                minecraft.particleEngine.createParticle(particle.particle(), particle.x(), particle.y(), particle.z(),
                        particle.dx(), particle.dy(), particle.dz());
            }
        }
        if (!particles.isEmpty()) {
            lastSeenParticle = particles.get(particles.size() - 1);
        }
    }

    private void playHeardSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        minecraft.getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch, random, x, y, z));
    }

    /** On the client, a sound played for everyone but the local player is heard only by the local player. */
    @Override
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        super.playSound(except, x, y, z, sound, source, volume, pitch);
        if (except == minecraft.player) {
            playHeardSound(x, y, z, sound, source, volume, pitch);
        }
    }

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                               boolean distanceDelay) {
        super.playLocalSound(x, y, z, sound, source, volume, pitch, distanceDelay);
        // The sound plays at once whatever distanceDelay says; Minecraft's ClientLevel delays a
        // distant sound by its distance from the camera when that flag is set.
        playHeardSound(x, y, z, sound, source, volume, pitch);
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        super.addParticle(particle, x, y, z, dx, dy, dz);
        // Every particle is created however far away it is; Minecraft's client drops one more than
        // 32 blocks from the camera unless forced, and thins them by the particles option.
        minecraft.particleEngine.createParticle(particle, x, y, z, dx, dy, dz);
    }
}
