/*
 * Sets up the mod's single Forge SimpleChannel and offers static helpers that wrap each message in
 * its packet record and send it. Each helper sends either to the server or to one chosen player.
 * register must run before any helper, because the channel field stays null until then and every
 * helper uses it. Each message type is registered with its record's encode, decode and handle
 * methods. Helpers without a ServerPlayer target PacketDistributor.SERVER, while the others target
 * individual player connections. The AK-47 muzzle effect is the one message fanned out to several
 * players, filtered by distance.
 */
package com.bellaren.deathwithwings.network;

import com.bellaren.deathwithwings.DeathWithWingsMod;
import com.bellaren.deathwithwings.client.StrikeDropSettings;
import com.bellaren.deathwithwings.economy.EconomySnapshot;
import com.bellaren.deathwithwings.entity.FpvDroneEntity;
import com.bellaren.deathwithwings.entity.TolokaEntity;
import com.bellaren.deathwithwings.entity.VampireDroneEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

public final class ModNetworking {
    /**
     * The channel is named through DeathWithWingsMod.id with the path "main". Client and server
     * must register the same name for messages to reach these handlers.
     */
    private static final ResourceLocation CHANNEL_NAME = DeathWithWingsMod.id("main");
    /**
     * Assigned in register and null before that, so any send helper called earlier throws a
     * NullPointerException.
     */
    private static SimpleChannel channel;

    /**
     * The private constructor keeps this static-only holder from being instantiated.
     */
    private ModNetworking() {
    }

    /**
     * Builds the channel, registers each message type on it, then finalizes it with build().
     */
    public static void register() {
        channel = ChannelBuilder.named(CHANNEL_NAME)
                .networkProtocolVersion(15)
                .simpleChannel();

        // Each block ties one record to its codec and handler. consumerMainThread makes Forge run
        // handle on the main game thread rather than the network thread, which lets handlers read
        // and change levels and entities directly. This packet goes from client to server through
        // sendControlInput.
        channel.messageBuilder(ControlInputPacket.class)
                .encoder(ControlInputPacket::encode)
                .decoder(ControlInputPacket::decode)
                .consumerMainThread(ControlInputPacket::handle)
                .add();

        // Client to server, sent by sendDropBomb.
        channel.messageBuilder(DropBombPacket.class)
                .encoder(DropBombPacket::encode)
                .decoder(DropBombPacket::decode)
                .consumerMainThread(DropBombPacket::handle)
                .add();

        // Client to server, sent by sendStopRequest.
        channel.messageBuilder(RequestStopControlPacket.class)
                .encoder(RequestStopControlPacket::encode)
                .decoder(RequestStopControlPacket::decode)
                .consumerMainThread(RequestStopControlPacket::handle)
                .add();

        // Server to one player, sent by the three sendStartControl overloads.
        channel.messageBuilder(StartDroneControlPacket.class)
                .encoder(StartDroneControlPacket::encode)
                .decoder(StartDroneControlPacket::decode)
                .consumerMainThread(StartDroneControlPacket::handle)
                .add();

        // Server to one player, sent by both sendStopControl methods.
        channel.messageBuilder(StopDroneControlPacket.class)
                .encoder(StopDroneControlPacket::encode)
                .decoder(StopDroneControlPacket::decode)
                .consumerMainThread(StopDroneControlPacket::handle)
                .add();

        // Client to server, sent by sendTolokaDetonation.
        channel.messageBuilder(TolokaDetonationPacket.class)
                .encoder(TolokaDetonationPacket::encode)
                .decoder(TolokaDetonationPacket::decode)
                .consumerMainThread(TolokaDetonationPacket::handle)
                .add();

        // Server to one player, sent by sendTargetMarker.
        channel.messageBuilder(TargetMarkerPacket.class)
                .encoder(TargetMarkerPacket::encode)
                .decoder(TargetMarkerPacket::decode)
                .consumerMainThread(TargetMarkerPacket::handle)
                .add();

        // Server to one player, sent by sendDroneDamageFeedback.
        channel.messageBuilder(DroneDamageFeedbackPacket.class)
                .encoder(DroneDamageFeedbackPacket::encode)
                .decoder(DroneDamageFeedbackPacket::decode)
                .consumerMainThread(DroneDamageFeedbackPacket::handle)
                .add();

        // Server to one player, sent by sendExplosionSound.
        channel.messageBuilder(PlayExplosionSoundPacket.class)
                .encoder(PlayExplosionSoundPacket::encode)
                .decoder(PlayExplosionSoundPacket::decode)
                .consumerMainThread(PlayExplosionSoundPacket::handle)
                .add();

        // Server to one player, sent by sendEconomySnapshot.
        channel.messageBuilder(EconomySyncPacket.class)
                .encoder(EconomySyncPacket::encode)
                .decoder(EconomySyncPacket::decode)
                .consumerMainThread(EconomySyncPacket::handle)
                .add();

        // Client to server, sent by requestEconomy with an empty payload.
        channel.messageBuilder(RequestEconomyPacket.class)
                .encoder(RequestEconomyPacket::encode)
                .decoder(RequestEconomyPacket::decode)
                .consumerMainThread(RequestEconomyPacket::handle)
                .add();

        // Client to server, sent by purchaseEconomy.
        channel.messageBuilder(PurchaseEconomyPacket.class)
                .encoder(PurchaseEconomyPacket::encode)
                .decoder(PurchaseEconomyPacket::decode)
                .consumerMainThread(PurchaseEconomyPacket::handle)
                .add();

        // Client to server, sent by startFundraiser.
        channel.messageBuilder(StartFundraiserPacket.class)
                .encoder(StartFundraiserPacket::encode)
                .decoder(StartFundraiserPacket::decode)
                .consumerMainThread(StartFundraiserPacket::handle)
                .add();

        // Client to server, sent by cancelFundraiser with an empty payload.
        channel.messageBuilder(CancelFundraiserPacket.class)
                .encoder(CancelFundraiserPacket::encode)
                .decoder(CancelFundraiserPacket::decode)
                .consumerMainThread(CancelFundraiserPacket::handle)
                .add();

        // Client to server, sent by shootAk47.
        channel.messageBuilder(Ak47ShootPacket.class)
                .encoder(Ak47ShootPacket::encode)
                .decoder(Ak47ShootPacket::decode)
                .consumerMainThread(Ak47ShootPacket::handle)
                .add();

        // Client to server, sent by reloadAk47; the toggle packets registered next are
        // client-to-server requests too.
        channel.messageBuilder(ReloadAk47Packet.class)
                .encoder(ReloadAk47Packet::encode)
                .decoder(ReloadAk47Packet::decode)
                .consumerMainThread(ReloadAk47Packet::handle)
                .add();

        channel.messageBuilder(ToggleAk47FireModePacket.class)
                .encoder(ToggleAk47FireModePacket::encode)
                .decoder(ToggleAk47FireModePacket::decode)
                .consumerMainThread(ToggleAk47FireModePacket::handle)
                .add();

        channel.messageBuilder(ToggleIntercomModePacket.class)
                .encoder(ToggleIntercomModePacket::encode)
                .decoder(ToggleIntercomModePacket::decode)
                .consumerMainThread(ToggleIntercomModePacket::handle)
                .add();

        // Server to each nearby player, sent by sendAk47MuzzleEffect.
        channel.messageBuilder(Ak47MuzzleEffectPacket.class)
                .encoder(Ak47MuzzleEffectPacket::encode)
                .decoder(Ak47MuzzleEffectPacket::decode)
                .consumerMainThread(Ak47MuzzleEffectPacket::handle)
                .add();

        // Client to server, sent by requestArtilleryStrike; its state reply type is registered
        // next and goes server to player through sendArtilleryState.
        channel.messageBuilder(RequestArtilleryStrikePacket.class)
                .encoder(RequestArtilleryStrikePacket::encode)
                .decoder(RequestArtilleryStrikePacket::decode)
                .consumerMainThread(RequestArtilleryStrikePacket::handle)
                .add();

        channel.messageBuilder(ArtilleryStrikeStatePacket.class)
                .encoder(ArtilleryStrikeStatePacket::encode)
                .decoder(ArtilleryStrikeStatePacket::decode)
                .consumerMainThread(ArtilleryStrikeStatePacket::handle)
                .add();

        // Client to server, sent by requestMissileStrike, paired with the player-bound state
        // packet below.
        channel.messageBuilder(RequestMissileStrikePacket.class)
                .encoder(RequestMissileStrikePacket::encode)
                .decoder(RequestMissileStrikePacket::decode)
                .consumerMainThread(RequestMissileStrikePacket::handle)
                .add();

        channel.messageBuilder(MissileStrikeStatePacket.class)
                .encoder(MissileStrikeStatePacket::encode)
                .decoder(MissileStrikeStatePacket::decode)
                .consumerMainThread(MissileStrikeStatePacket::handle)
                .add();

        // Client to server, sent by requestRocketStrike, paired with the player-bound state packet
        // below.
        channel.messageBuilder(RequestRocketStrikePacket.class)
                .encoder(RequestRocketStrikePacket::encode)
                .decoder(RequestRocketStrikePacket::decode)
                .consumerMainThread(RequestRocketStrikePacket::handle)
                .add();

        channel.messageBuilder(RocketStrikeStatePacket.class)
                .encoder(RocketStrikeStatePacket::encode)
                .decoder(RocketStrikeStatePacket::decode)
                .consumerMainThread(RocketStrikeStatePacket::handle)
                .add();

        // Client to server, sent by requestMig29Deployment.
        channel.messageBuilder(RequestMig29DeploymentPacket.class)
                .encoder(RequestMig29DeploymentPacket::encode)
                .decoder(RequestMig29DeploymentPacket::decode)
                .consumerMainThread(RequestMig29DeploymentPacket::handle)
                .add();

        // Client to server, sent by requestScannerEffects; the ScannerEffectsPacket below goes
        // server to player.
        channel.messageBuilder(RequestScannerEffectsPacket.class)
                .encoder(RequestScannerEffectsPacket::encode)
                .decoder(RequestScannerEffectsPacket::decode)
                .consumerMainThread(RequestScannerEffectsPacket::handle)
                .add();

        channel.messageBuilder(ScannerEffectsPacket.class)
                .encoder(ScannerEffectsPacket::encode)
                .decoder(ScannerEffectsPacket::decode)
                .consumerMainThread(ScannerEffectsPacket::handle)
                .add();

        // Finalizes the channel once every message type has been added.
        channel.build();
    }

    /**
     * Takes a control packet the caller has already built and sends it to the connected server.
     */
    public static void sendControlInput(ControlInputPacket packet) {
        channel.send(packet, PacketDistributor.SERVER.noArg());
    }

    /**
     * Builds a bomb-drop request for the given drone entity id and sends it to the server.
     */
    public static void sendDropBomb(int droneId, boolean blank) {
        channel.send(new DropBombPacket(droneId, blank), PacketDistributor.SERVER.noArg());
    }

    /**
     * Asks the server to end control of the drone with this entity id.
     */
    public static void sendStopRequest(int droneId) {
        channel.send(new RequestStopControlPacket(droneId), PacketDistributor.SERVER.noArg());
    }

    /**
     * Tells this player's client that control of a vampire drone begins. It passes the drone's
     * entity id, its current camera pitch and the player's own coordinates at the moment of
     * sending.
     */
    public static void sendStartControl(ServerPlayer player, VampireDroneEntity drone) {
        channel.send(new StartDroneControlPacket(
                drone.getId(),
                drone.getCameraPitch(),
                player.getX(),
                player.getY(),
                player.getZ()), PacketDistributor.PLAYER.with(player));
    }

    /**
     * Same payload as the vampire-drone overload. The three overloads differ only in parameter
     * type, so Java picks one by the static type of the drone argument.
     */
    public static void sendStartControl(ServerPlayer player, FpvDroneEntity drone) {
        channel.send(new StartDroneControlPacket(
                drone.getId(),
                drone.getCameraPitch(),
                player.getX(),
                player.getY(),
                player.getZ()), PacketDistributor.PLAYER.with(player));
    }

    /**
     * Same payload for a Toloka, built from its id, camera pitch and the player's position.
     */
    public static void sendStartControl(ServerPlayer player, TolokaEntity drone) {
        channel.send(new StartDroneControlPacket(
                drone.getId(),
                drone.getCameraPitch(),
                player.getX(),
                player.getY(),
                player.getZ()), PacketDistributor.PLAYER.with(player));
    }

    /**
     * Sends the drone id and the held flag to the server unchanged.
     */
    public static void sendTolokaDetonation(int droneId, boolean held) {
        channel.send(new TolokaDetonationPacket(droneId, held), PacketDistributor.SERVER.noArg());
    }

    /**
     * Shorthand for a stop that is not marked as destroyed, delegating with false.
     */
    public static void sendStopControl(ServerPlayer player, int droneId) {
        sendStopControl(player, droneId, false);
    }

    /**
     * The destroyed flag reaches the client unchanged inside StopDroneControlPacket.
     */
    public static void sendStopControl(ServerPlayer player, int droneId, boolean destroyed) {
        channel.send(new StopDroneControlPacket(droneId, destroyed), PacketDistributor.PLAYER.with(player));
    }

    /**
     * Sends the drone id and the target name string to this player only.
     */
    public static void sendTargetMarker(ServerPlayer player, int droneId, String targetName) {
        channel.send(new TargetMarkerPacket(droneId, targetName), PacketDistributor.PLAYER.with(player));
    }

    /**
     * Copies the drone id, the given coordinates and the pitch into a feedback packet for this one
     * player.
     */
    public static void sendDroneDamageFeedback(ServerPlayer player, int droneId, double x, double y, double z,
            float pitch) {
        channel.send(new DroneDamageFeedbackPacket(droneId, x, y, z, pitch),
                PacketDistributor.PLAYER.with(player));
    }

    /**
     * Only this player receives the sound packet, even though it carries a world position and
     * power.
     */
    public static void sendExplosionSound(ServerPlayer player, double x, double y, double z, float power) {
        channel.send(new PlayExplosionSoundPacket(x, y, z, power), PacketDistributor.PLAYER.with(player));
    }

    /**
     * Wraps the snapshot with EconomySyncPacket's snapshot constructor before sending.
     */
    public static void sendEconomySnapshot(ServerPlayer player, EconomySnapshot snapshot) {
        channel.send(new EconomySyncPacket(snapshot), PacketDistributor.PLAYER.with(player));
    }

    public static void requestEconomy() {
        channel.send(new RequestEconomyPacket(), PacketDistributor.SERVER.noArg());
    }

    /**
     * Sends the chosen offer id and whether to pay with points. Both values reach
     * EconomyService.purchase on the server unchanged.
     */
    public static void purchaseEconomy(int offerId, boolean usePoints) {
        channel.send(new PurchaseEconomyPacket(offerId, usePoints), PacketDistributor.SERVER.noArg());
    }

    /**
     * The amount travels as a long chosen on the client.
     */
    public static void startFundraiser(long amount) {
        channel.send(new StartFundraiserPacket(amount), PacketDistributor.SERVER.noArg());
    }

    public static void cancelFundraiser() {
        channel.send(new CancelFundraiserPacket(), PacketDistributor.SERVER.noArg());
    }

    /**
     * Sends the client's automatic flag, although the server handler reads the fire mode from the
     * held stack.
     */
    public static void shootAk47(boolean automatic) {
        channel.send(new Ak47ShootPacket(automatic), PacketDistributor.SERVER.noArg());
    }

    public static void reloadAk47() {
        channel.send(new ReloadAk47Packet(), PacketDistributor.SERVER.noArg());
    }

    public static void toggleAk47FireMode() {
        channel.send(new ToggleAk47FireModePacket(), PacketDistributor.SERVER.noArg());
    }

    public static void toggleIntercomMode() {
        channel.send(new ToggleIntercomModePacket(), PacketDistributor.SERVER.noArg());
    }

    public static void sendAk47MuzzleEffect(LivingEntity shooter, Vec3 muzzle,
            Vec3 direction, float pitch) {
        // Only a server level has the player list to send to; on a client level the call does
        // nothing.
        if (!(shooter.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // One packet instance is built here and reused for every recipient.
        Ak47MuzzleEffectPacket packet = new Ak47MuzzleEffectPacket(
                muzzle.x,
                muzzle.y,
                muzzle.z,
                direction.x,
                direction.y,
                direction.z,
                pitch);
        // Comparing squared distances avoids a square root per player: 96 × 96 = 9216. A player 90
        // blocks away (8100) gets the effect, and one 100 blocks away (10000) does not.
        double rangeSqr = 96.0 * 96.0;
        // Only players in the shooter's own level are checked, and a shooting player within range
        // receives the packet too.
        for (ServerPlayer player : serverLevel.players()) {
            if (player.distanceToSqr(muzzle.x, muzzle.y, muzzle.z) <= rangeSqr) {
                channel.send(packet, PacketDistributor.PLAYER.with(player));
            }
        }
    }

    /**
     * The target x and z are doubles, but y is an int.
     */
    public static void requestArtilleryStrike(double targetX, int targetY, double targetZ) {
        channel.send(new RequestArtilleryStrikePacket(targetX, targetY, targetZ), PacketDistributor.SERVER.noArg());
    }

    /**
     * Sends both tick counts to this one player.
     */
    public static void sendArtilleryState(ServerPlayer player, int remainingTicks, int firstImpactTicks) {
        channel.send(new ArtilleryStrikeStatePacket(remainingTicks, firstImpactTicks),
                PacketDistributor.PLAYER.with(player));
    }

    /**
     * The client's current StrikeDropSettings.dropDestroyedBlocks() value is read at send time and
     * carried with the request.
     */
    public static void requestMissileStrike(double targetX, int targetY, double targetZ) {
        channel.send(new RequestMissileStrikePacket(targetX, targetY, targetZ,
                StrikeDropSettings.dropDestroyedBlocks()), PacketDistributor.SERVER.noArg());
    }

    /**
     * The missile state carries a single tick count, unlike the artillery and rocket states.
     */
    public static void sendMissileState(ServerPlayer player, int remainingTicks) {
        channel.send(new MissileStrikeStatePacket(remainingTicks), PacketDistributor.PLAYER.with(player));
    }

    /**
     * Like the missile request, this carries the client's drop-destroyed-blocks setting read at
     * send time.
     */
    public static void requestRocketStrike(double targetX, int targetY, double targetZ) {
        channel.send(new RequestRocketStrikePacket(targetX, targetY, targetZ, StrikeDropSettings.dropDestroyedBlocks()),
                PacketDistributor.SERVER.noArg());
    }

    /**
     * Unlike the missile and rocket requests, this carries no drop-blocks setting.
     */
    public static void requestMig29Deployment(double targetX, int targetY, double targetZ) {
        channel.send(new RequestMig29DeploymentPacket(targetX, targetY, targetZ), PacketDistributor.SERVER.noArg());
    }

    /**
     * Sends only the network entity id to the server.
     */
    public static void requestScannerEffects(int entityId) {
        channel.send(new RequestScannerEffectsPacket(entityId), PacketDistributor.SERVER.noArg());
    }

    /**
     * Forwards a packet the caller has already filled in, unchanged, to this one player.
     */
    public static void sendScannerEffects(ServerPlayer player, ScannerEffectsPacket packet) {
        channel.send(packet, PacketDistributor.PLAYER.with(player));
    }

    /**
     * Like the artillery state, the rocket state carries both the remaining ticks and the ticks
     * until first impact.
     */
    public static void sendRocketState(ServerPlayer player, int remainingTicks, int firstImpactTicks) {
        channel.send(new RocketStrikeStatePacket(remainingTicks, firstImpactTicks),
                PacketDistributor.PLAYER.with(player));
    }
}
