/*
 * Implements a one-seat rideable jet whose flight is simulated by whichever side owns it. The
 * pilot's client runs updateFlightControls on private local copies of attitude, speed and control
 * surfaces, while the server runs the same step on synced data only when nobody is aboard.
 * acceptPilotInput and acceptPilotSnapshot take the pilot's key mask and simulated state, which
 * the server clamps into SynchedEntityData for other clients to render. Each server tick then
 * checks crashes, gear-up contact, target lock, engine, gear and missiles in a fixed order. Water
 * entry or a gear-up landing switches to disabled states that brake, level and settle the
 * aircraft.
 */
package cn.bellaren.mig29.entity;

import cn.bellaren.mig29.Mig29Mod;
import cn.bellaren.mig29.client.ClientParticleEffects;
import cn.bellaren.mig29.config.Mig29Config;
import cn.bellaren.mig29.registry.ModEntities;
import cn.bellaren.mig29.registry.ModItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Attitude is held as a quaternion in four synced floats rather than in the entity's yaw and
 * pitch. Yaw is only rewritten from the nose heading, and the bounding box is rebuilt from the
 * quaternion whenever attitude or gear collision state changes.
 */
public final class Mig29Entity extends Entity {
    /**
     * Bit flags packed into the int given to acceptPilotInput; each key has its own power of two
     * so several can be held at once, and pressed and wasPressed test them against this tick's and
     * last tick's masks.
     */
    public static final int FORWARD = 1;
    public static final int BACK = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int PITCH_UP = 16;
    public static final int PITCH_DOWN = 32;
    public static final int ROLL_LEFT = 64;
    public static final int ROLL_RIGHT = 128;
    public static final int GEAR = 256;
    public static final int FIRE = 512;
    public static final int ENGINE = 1024;
    /**
     * Height above the entity position about which model-space points are rotated: points are
     * shifted down by this amount, rotated by the attitude, then shifted back up, as in
     * getPassengerAttachmentPoint, spawnEngineEffects and modelPointToAircraftWorld.
     */
    public static final float ATTITUDE_PIVOT_Y = 2.125F;
    /**
     * Converts the internal speed value into blocks per tick of motion; a speed of 0.5 moves the
     * aircraft 1.0 block per tick.
     */
    public static final float TRAVEL_SPEED_MULTIPLIER = 2.0F;
    private static final float UNPILOTED_GROUND_BRAKE = 0.08F;
    private static final float DISABLED_GROUND_BRAKE = 0.025F;
    /**
     * Sine limits on the nose's vertical component for applyPitchWithoutVerticalFlip: about 0.970
     * (76 degrees) is where pitch authority starts to fade, and about 0.996 (85 degrees) is the
     * hard limit.
     */
    private static final float MAX_VERTICAL_NOSE = (float) Math.sin(Math.toRadians(85.0));
    private static final float PITCH_TAPER_START = (float) Math.sin(Math.toRadians(76.0));
    /**
     * Pitch or roll beyond this many degrees while touching a surface counts as a crash landing;
     * see isOutsideSafeLandingAttitude.
     */
    private static final float SAFE_LANDING_ANGLE_DEGREES = 10.0F;
    /**
     * Lock envelope: the target must be within 128 blocks, inside the cone where nose and target
     * direction have a dot product of at least 0.82, and at least 10 blocks plus 0.8 blocks per
     * degree off the nose away.
     */
    public static final double MAX_MISSILE_LOCK_DISTANCE = 128.0;
    public static final double BASE_MISSILE_LOCK_DISTANCE = 10.0;
    public static final float MISSILE_LOCK_CONE_DOT = 0.82F;
    /**
     * A client move requested faster than one block per tick, after the speed multiplier, that
     * terrain cuts short counts as a high-speed impact.
     */
    private static final double CRASH_SPEED_BLOCKS_PER_TICK = 1.0;
    private static final float CRASH_EXPLOSION_POWER = 10.0F;

    /**
     * Synced state written by the server and read by every client. Speed, throttle, stall and the
     * three surface values are also mirrored in local fields while a client owns the flight. QX to
     * QW hold the attitude quaternion, MISSILES has one bit per loaded station, and LOCK_TARGET
     * holds an entity id or -1.
     */
    private static final EntityDataAccessor<Float> SPEED = SynchedEntityData.defineId(Mig29Entity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> THROTTLE = SynchedEntityData.defineId(Mig29Entity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> RUDDER = SynchedEntityData.defineId(Mig29Entity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> STABILATOR = SynchedEntityData.defineId(Mig29Entity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> AILERON = SynchedEntityData.defineId(Mig29Entity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> GEAR_PROGRESS = SynchedEntityData.defineId(Mig29Entity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> MISSILES = SynchedEntityData.defineId(Mig29Entity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LOCK_TARGET = SynchedEntityData.defineId(Mig29Entity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LOCK_PROGRESS = SynchedEntityData.defineId(Mig29Entity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> QX = SynchedEntityData.defineId(Mig29Entity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> QY = SynchedEntityData.defineId(Mig29Entity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> QZ = SynchedEntityData.defineId(Mig29Entity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> QW = SynchedEntityData.defineId(Mig29Entity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> FLIGHT_DISABLED = SynchedEntityData.defineId(Mig29Entity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> STALLED = SynchedEntityData.defineId(Mig29Entity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> ENGINE_RUNNING = SynchedEntityData.defineId(Mig29Entity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> WATER_DISABLED = SynchedEntityData.defineId(Mig29Entity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Server-side key mask from the pilot and the mask from the previous tick, used for edge
     * detection.
     */
    private int controls;
    private int previousControls;
    /**
     * Refilled to 5 by each acceptPilotInput call and counted down in tick; the held keys are
     * dropped when it runs out.
     */
    private int inputTimeout;
    private int fireCooldown;
    /**
     * gearRetracted is the requested gear position. gearCollisionRetracted follows the animated
     * progress and flips only once it crosses GEAR_HIDE_PROGRESS, choosing which collision height
     * and bottom offset the box uses.
     */
    private boolean gearRetracted;
    private boolean gearCollisionRetracted;
    /**
     * True while the air branch of updateFlightControls runs. It is not synced, so each side keeps
     * its own copy; the server copy comes from the pilot's snapshot.
     */
    private boolean airborne;
    /**
     * The latest grounded report from the pilot and the value from the previous check, so
     * checkCrashConditions can spot the tick of touchdown.
     */
    private boolean pilotReportsGrounded = true;
    private boolean previousPilotReportsGrounded = true;
    /**
     * Pilot crash reports are OR-ed in across packets and cleared only when checkCrashConditions
     * reads them. The client fields are the pilot-side detectors, handed out once each by the
     * consume methods.
     */
    private boolean pilotReportsHighSpeedBlockImpact;
    private boolean clientHighSpeedBlockImpact;
    private boolean pilotReportsUnsafeLandingAttitude;
    private boolean clientUnsafeLandingAttitude;
    /**
     * -1 means no target is requested.
     */
    private int requestedTarget = -1;
    private float previousGear;
    private float previousRudder;
    private float previousStabilator;
    private float previousAileron;
    /**
     * Set once ensureLocalFlightState has seeded the local fields below from synced data; from
     * then on they answer the getters on this client while it owns the flight.
     */
    private boolean localFlightStateReady;
    private Quaternionf localOrientation = new Quaternionf();
    /**
     * Attitude at the start of the current tick, the start point for getRenderOrientation.
     * (0,1,0,0) is the same half turn about Y as the synced default.
     */
    private final Quaternionf previousOrientation = new Quaternionf(0, 1, 0, 0);
    private float localSpeed;
    private float localThrottle;
    private float localRudder;
    private float localStabilator;
    private float localAileron;
    private boolean localStalled;
    /**
     * Rises from 0 to 1 by 0.08 per airborne tick, so it is full after 13 ticks, and is reset on
     * every ground contact; it scales pitch authority and the extra lift just after leaving the
     * ground.
     */
    private float takeoffBlend;
    /**
     * Server ticks to wait before retrying settleLevelFuselageToGround: 20 after a failed attempt,
     * 0 once resting on a block.
     */
    private int disabledSettleCooldown;
    /**
     * Raised around ejectPassengers so removePassenger lets the pilot out even with the engine
     * running.
     */
    private boolean forcePassengerRemoval;

    public Mig29Entity(EntityType<? extends Mig29Entity> type, Level level) {
        super(type, level);
        // Keeps blocks from being placed inside the aircraft's box.
        this.blocksBuilding = true;
    }

    /**
     * Rebuilds that go through this override use a level attitude taken from the yaw alone, so
     * pitch and roll show in the box only after refreshFuselageBoundingBox or
     * moveWithFuselageAnchor runs with the real orientation.
     */
    @Override protected AABB makeBoundingBox() { return makeFuselageBoundingBox(levelOrientation(getYRot())); }

    /**
     * Builds an axis-aligned box around an oriented fuselage box. Each world half-extent sums the
     * absolute components of the aircraft's right, up and tail axes times half-width, half-height
     * and half-length. At a level heading of 0, right maps to -X and tail to -Z, so halfX is the
     * half-width and halfZ the half-length; at heading 90 the two swap, and pitching the nose up
     * moves length into halfY.
     */
    private AABB makeFuselageBoundingBox(Quaternionf orientation) {
        Vector3f right = transform(new Quaternionf(orientation), new Vector3f(1, 0, 0)).normalize();
        Vector3f aircraftUp = transform(new Quaternionf(orientation), new Vector3f(0, 1, 0)).normalize();
        Vector3f tail = transform(new Quaternionf(orientation), new Vector3f(0, 0, 1)).normalize();
        double halfLength = Mig29Config.COLLISION_HALF_LENGTH.get();
        double halfWidth = Mig29Config.COLLISION_HALF_WIDTH.get();
        double height = this.gearCollisionRetracted
                ? Mig29Config.GEAR_UP_HEIGHT.get()
                : Mig29Config.GEAR_DOWN_HEIGHT.get();
        double bottomOffset = this.gearCollisionRetracted
                ? Mig29Config.GEAR_UP_BOTTOM_OFFSET.get()
                : Mig29Config.GEAR_DOWN_BOTTOM_OFFSET.get();
        double halfHeight = height * 0.5;
        // The configured tail offset is rotated with the aircraft. The gear-dependent bottom
        // offset plus half the height is then added straight up in world Y, not along the
        // aircraft's up axis.
        Vector3f centreOffset = transform(new Quaternionf(orientation), new Vector3f(0, 0, Mig29Config.COLLISION_TAIL_OFFSET.get().floatValue()));
        centreOffset.y += (float)(bottomOffset + halfHeight);
        double centreX = getX() + centreOffset.x;
        double centreY = getY() + centreOffset.y;
        double centreZ = getZ() + centreOffset.z;
        double halfX = Math.abs(right.x) * halfWidth + Math.abs(aircraftUp.x) * halfHeight + Math.abs(tail.x) * halfLength;
        double halfY = Math.abs(right.y) * halfWidth + Math.abs(aircraftUp.y) * halfHeight + Math.abs(tail.y) * halfLength;
        double halfZ = Math.abs(right.z) * halfWidth + Math.abs(aircraftUp.z) * halfHeight + Math.abs(tail.z) * halfLength;
        return new AABB(centreX - halfX, centreY - halfY, centreZ - halfZ,
                centreX + halfX, centreY + halfY, centreZ + halfZ);
    }

    /**
     * The no-argument form uses getOrientation, which is the local attitude on the owning client
     * and the synced one elsewhere.
     */
    private void refreshFuselageBoundingBox() { setBoundingBox(makeFuselageBoundingBox(getOrientation())); }
    private void refreshFuselageBoundingBox(Quaternionf orientation) { setBoundingBox(makeFuselageBoundingBox(orientation)); }

    /**
     * Rebuilds the box only on the tick the gear progress crosses GEAR_HIDE_PROGRESS, switching
     * between the gear-down and gear-up height and bottom offset.
     */
    private void updateGearCollisionState() {
        boolean retracted = getGearProgress() >= Mig29Config.GEAR_HIDE_PROGRESS.get();
        if (retracted != this.gearCollisionRetracted) {
            this.gearCollisionRetracted = retracted;
            refreshFuselageBoundingBox();
        }
    }

    /**
     * 15 sets the low four bits, so all four missile stations start loaded. The quaternion
     * (0,1,0,0) is a half turn about Y, the same attitude levelOrientation gives for heading 0.
     */
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(SPEED, 0F);
        builder.define(THROTTLE, 0F);
        builder.define(RUDDER, 0F);
        builder.define(STABILATOR, 0F);
        builder.define(AILERON, 0F);
        builder.define(GEAR_PROGRESS, 0F);
        builder.define(MISSILES, 15);
        builder.define(LOCK_TARGET, -1);
        builder.define(LOCK_PROGRESS, 0);
        builder.define(QX, 0F);
        builder.define(QY, 1F);
        builder.define(QZ, 0F);
        builder.define(QW, 0F);
        builder.define(FLIGHT_DISABLED, false);
        builder.define(STALLED, false);
        builder.define(ENGINE_RUNNING, false);
        builder.define(WATER_DISABLED, false);
    }

    /**
     * Converts a yaw in degrees to the quaternion convention used throughout, a half turn about Y
     * minus the yaw, so yaw 0 points the nose along +Z. The previous orientation is copied as
     * well, so the first rendered frame does not interpolate from the default attitude.
     */
    public void setInitialHeading(float yawDegrees) {
        setOrientation(new Quaternionf().rotationY((float) Math.PI - (float) Math.toRadians(yawDegrees)));
        previousOrientation.set(getOrientation());
        setYRot(yawDegrees);
        refreshFuselageBoundingBox();
    }

    /**
     * With the engine off or flight disabled only the ENGINE bit survives, so the engine can still
     * be started or stopped; target requests are dropped while disabled. Impact and landing flags
     * are OR-ed in, so a report is kept until checkCrashConditions clears it even if a later
     * packet lacks it.
     */
    public void acceptPilotInput(int controls, int targetId, boolean grounded, boolean highSpeedBlockImpact, boolean unsafeLandingAttitude) {
        int permitted = isEngineRunning() ? controls : (controls & ENGINE);
        this.controls = isFlightDisabled() ? controls & ENGINE : permitted;
        this.requestedTarget = isFlightDisabled() ? -1 : targetId;
        this.pilotReportsGrounded = grounded;
        this.pilotReportsHighSpeedBlockImpact |= highSpeedBlockImpact;
        this.pilotReportsUnsafeLandingAttitude |= unsafeLandingAttitude;
        this.inputTimeout = 5;
    }

    /**
     * Runs on the server only. A non-finite attitude, speed or throttle drops the whole snapshot,
     * and a quaternion whose squared length lies outside 0.25 to 4 (length 0.5 to 2) is rejected
     * before it is normalised. Values are clamped to the ranges the simulation itself produces.
     * With the engine off the attitude is still accepted, but motion state is forced to rest and
     * the aircraft is treated as grounded.
     */
    public void acceptPilotSnapshot(
            double x, double y, double z,
            float qx, float qy, float qz, float qw,
            float speed, float throttle, float rudder, float stabilator, float aileron,
            boolean airborne, boolean stalled) {
        if (level().isClientSide) return;
        if (!Float.isFinite(qx) || !Float.isFinite(qy) || !Float.isFinite(qz) || !Float.isFinite(qw)
                || !Float.isFinite(speed) || !Float.isFinite(throttle)) return;
        Quaternionf q = new Quaternionf(qx, qy, qz, qw);
        float lengthSquared = q.lengthSquared();
        if (!Float.isFinite(lengthSquared) || lengthSquared < 0.25F || lengthSquared > 4.0F) return;
        q.normalize();
        setOrientation(q);
        if (isEngineRunning()) {
            entityData.set(SPEED, clamp(speed, -0.16F, 2.35F));
            entityData.set(THROTTLE, clamp(throttle, -0.32F, 1F));
            entityData.set(RUDDER, clamp(rudder, -1F, 1F));
            entityData.set(STABILATOR, clamp(stabilator, -1F, 1F));
            entityData.set(AILERON, clamp(aileron, -1F, 1F));
            entityData.set(STALLED, stalled);
            this.airborne = airborne;
        } else {
            stopEngineImmediately();
            this.airborne = false;
        }
        // Yaw and box follow the accepted attitude on the same call.
        setYRot(headingDegrees(q));
        refreshFuselageBoundingBox(q);
        hasImpulse = true;
    }

    /**
     * Order matters. Last tick's values are captured first for render interpolation, the water
     * check comes before everything else and ends the tick once disabled, and the client returns
     * before any server logic. Only the client that owns a piloted aircraft simulates; other
     * clients just spawn effects and drop any local copies.
     */
    @Override public void tick() {
        super.tick();
        previousOrientation.set(getOrientation());
        previousGear = getGearProgress();
        previousRudder = getRudder();
        previousStabilator = getStabilator();
        previousAileron = getAileron();
        updateGearCollisionState();
        // Only the server decides on water disabling; the flag reaches clients through synced
        // data.
        if (!level().isClientSide && !isWaterDisabled() && isInWaterOrBubble()) disableFromWater();
        if (isWaterDisabled()) {
            if (!level().isClientSide) tickWaterDisabled();
            return;
        }
        if (level().isClientSide) {
            spawnEngineEffects();
            // Ownership is lost when another side controls the aircraft or nobody is aboard. The
            // position history is reset once, so interpolation restarts from synced state rather
            // than from the last local state.
            if (!isControlledByLocalInstance() || getControllingPassenger() == null) {
                if (this.localFlightStateReady) resetClientOwnershipHistory();
                this.localFlightStateReady = false;
                return;
            }
            ensureLocalFlightState();
            updateFlightControls(true, true);
            return;
        }
        // The check reads the value before the decrement: after a refill to 5 the keys stay held
        // for five server ticks and are cleared on the sixth tick without input. Without a pilot
        // they are cleared at once.
        if (inputTimeout-- <= 0 || getControllingPassenger() == null) controls = 0;
        if (getControllingPassenger() == null) requestedTarget = -1;
        // A crash discards the entity, so nothing else runs on that tick.
        if (checkCrashConditions()) return;
        // Gear-up contact is tested before and after the simulation step and after the gear
        // update, so contact is caught whichever step produced it or changed the gear collision
        // state.
        checkGearUpGroundDamage();
        // The server simulates only an unpiloted aircraft. A piloted one is simulated on the
        // pilot's client (the client branch above), and its server-side velocity is zeroed.
        if (getControllingPassenger() == null) updateFlightControls(true, false);
        else                                setDeltaMovement(Vec3.ZERO);
        checkGearUpGroundDamage();
        updateTargetLock();
        updateWeaponsAndGear();
        updateGearCollisionState();
        checkGearUpGroundDamage();
        // Stored after every use of the mask, so wasPressed sees this tick's keys next tick and
        // ENGINE and GEAR act on rising edges.
        previousControls = controls;
        knockBackIntersectingEntities();
    }

    /**
     * Makes the current, old and previous positions and rotations equal, and copies the synced
     * attitude and speeds into the local fields, so a handover of control causes no visible jump.
     * syncPacketPositionCodec rebases the position packet encoding on the current position.
     */
    private void resetClientOwnershipHistory() {
        xo = getX(); yo = getY(); zo = getZ();
        xOld = getX(); yOld = getY(); zOld = getZ();
        yRotO = getYRot(); xRotO = getXRot();
        previousOrientation.set(getSyncedOrientation());
        localOrientation.set(getSyncedOrientation());
        localSpeed = entityData.get(SPEED);
        localThrottle = entityData.get(THROTTLE);
        setDeltaMovement(Vec3.ZERO);
        syncPacketPositionCodec(getX(), getY(), getZ());
    }

    /**
     * One simulation step shared by the server (localState false, synced data) and the owning
     * client (localState true, local fields). It updates throttle, stall and control surfaces,
     * then runs either the ground branch (level attitude, taxi steering, speed held to
     * -0.16..0.72, possible rotation into the air) or the air branch (rotations, drag, gravity,
     * collision and landing). Speed and attitude are written back through the set*State helpers.
     */
    private void updateFlightControls(boolean moveEntity, boolean localState) {
        if (isFlightDisabled()) { updateDisabledGroundBraking(moveEntity, localState); return; }
        if (!isEngineRunning()) {
            setThrottleState(0F, localState);
            setControlState(0F, 0F, 0F, localState);
            setStalledState(false, localState);
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        boolean piloted = getControllingPassenger() != null;
        // With exactly one of FORWARD and BACK held, throttle rises 0.018 per tick (0 to full in
        // 56 ticks) or falls 0.026 per tick to -0.32; with neither held it decays by 0.5% per
        // tick.
        float throttle = localState ? localThrottle : entityData.get(THROTTLE);
        if (piloted) {
            if (pressed(FORWARD) != pressed(BACK)) {
                if (pressed(FORWARD)) throttle = Math.min(1F, throttle + 0.018F);
                else throttle = Math.max(-0.32F, throttle - 0.026F);
            }
            if (!pressed(FORWARD) && !pressed(BACK)) throttle *= 0.995F;
        } else throttle = 0F;
        setThrottleState(throttle, localState);
        // A copy is taken, so the rotations below never change the stored local quaternion in
        // place.
        Quaternionf orientation = localState ? new Quaternionf(localOrientation) : getSyncedOrientation();
        float speed = localState ? localSpeed : entityData.get(SPEED);
        boolean stalled = localState ? localStalled : entityData.get(STALLED);
        // Stall hysteresis: while airborne the stall begins below speed 0.32 and ends only once
        // speed reaches 0.52; on the ground it is always cleared. A stall forces a nose-down
        // stabilator input of -0.78.
        stalled = this.airborne && !isFlightDisabled() ? (stalled ? speed < 0.52F : speed < 0.32F) : false;
        setStalledState(stalled, localState);
        float rudderInput = piloted ? axis(RIGHT, LEFT) : 0F;
        float pitchInput = stalled ? -0.78F : piloted ? axis(PITCH_UP, PITCH_DOWN) : 0F;
        float rollInput = piloted ? axis(ROLL_RIGHT, ROLL_LEFT) : 0F;
        // Surfaces move toward the input at a fixed rate per tick; a rudder at 0 reaches full
        // deflection in 9 ticks at 0.12 per tick.
        float rudder = approach(localState ? localRudder : entityData.get(RUDDER), rudderInput, 0.12F);
        float stabilator = approach(localState ? localStabilator : entityData.get(STABILATOR), pitchInput, 0.11F);
        float aileron = approach(localState ? localAileron : entityData.get(AILERON), rollInput, 0.13F);
        setControlState(rudder, stabilator, aileron, localState);
        Vector3f currentNose = forward(orientation), currentUp = up(orientation);
        // With moveEntity the entity's own collision result is used; otherwise a piloted aircraft
        // relies on the pilot's grounded report.
        boolean groundContact = moveEntity ? onGround() : piloted ? this.pilotReportsGrounded : onGround();
        // Client-side detection only; the flag is read and cleared through
        // consumeClientUnsafeLandingAttitude.
        if (level().isClientSide && groundContact && (this.airborne || Math.abs(speed) > 0.05F)
                && isOutsideSafeLandingAttitude(orientation)) this.clientUnsafeLandingAttitude = true;
        // Touching ground while banked (up.y below 0.55), with the nose not raised (nose.y below
        // 0.08) or without climbing ends flight. Speed is capped at 0.48, just under the 0.5
        // needed to rotate again.
        boolean unsafeGroundContact = currentUp.y < 0.55F || currentNose.y < 0.08F || getDeltaMovement().y <= 0.02;
        if (this.airborne && groundContact && unsafeGroundContact) {
            this.airborne = false;
            this.takeoffBlend = 0F;
            speed = Math.min(speed, 0.48F);
        }
        boolean grounded = !this.airborne;
        if (grounded) {
            this.takeoffBlend = 0F;
            // On the ground the attitude is rebuilt level from the heading, discarding pitch and
            // roll. The rudder steers by up to 0.72 degrees per tick, with the direction reversed
            // when rolling backwards.
            orientation = levelOrientation(headingDegrees(orientation));
            if (piloted && Math.abs(rudder) > 0.001F && Math.abs(speed) > 0.015F) orientation.rotateY((float) Math.toRadians(-rudder * 0.72F * Math.signum(speed)));
            if (piloted) {
                // Holding a direction the throttle has not yet reached only brakes, at 0.018 per
                // tick; otherwise the throttle accelerates by 0.032 per unit. 1.5% rolling drag
                // follows. Coasting with no key held adds the 0.018 brake and snaps to zero below
                // 0.025 once the throttle is idle.
                boolean waitingForForwardThrust = pressed(FORWARD) && throttle <= 0F;
                boolean waitingForReverseThrust = pressed(BACK) && throttle >= 0F;
                if (waitingForForwardThrust || waitingForReverseThrust) speed = approach(speed, 0F, 0.018F);
                else speed += throttle * 0.032F;
                speed *= 0.985F;
                if (!pressed(FORWARD) && !pressed(BACK)) {
                    speed = approach(speed, 0F, 0.018F);
                    if (Math.abs(throttle) < 0.001F && Math.abs(speed) < 0.025F) speed = 0F;
                }
            } else {
                // Unpiloted aircraft brake at 0.08 per tick; a speed of 0.5 stops in 7 ticks.
                speed = approach(speed, 0F, UNPILOTED_GROUND_BRAKE);
                if (Math.abs(speed) < 0.001F) speed = 0F;
            }
            speed = Math.max(-0.16F, Math.min(0.72F, speed));
            // Rotation: with ground contact, stabilator above 0.15 and speed of at least 0.5 the
            // aircraft becomes airborne and falls through to the air branch on this same tick;
            // otherwise it taxis and returns.
            if (groundContact && stabilator > 0.15F && speed >= 0.5F) this.airborne = true;
            else {
                // Taxi motion follows the flattened nose direction, so it stays horizontal;
                // moveOnGround handles the one-pixel step up and keeps the aircraft on the ground.
                Vector3f horizontal = forward(orientation);
                horizontal.y = 0F;
                horizontal.normalize();
                setYRot(headingDegrees(orientation));
                refreshFuselageBoundingBox(orientation);
                if (moveEntity) {
                    Vec3 motion = moveOnGround(new Vec3(horizontal.x * speed * TRAVEL_SPEED_MULTIPLIER, 0, horizontal.z * speed * TRAVEL_SPEED_MULTIPLIER), orientation);
                    recordClientBlockImpact(new Vec3(horizontal.x * speed * TRAVEL_SPEED_MULTIPLIER, 0, horizontal.z * speed * TRAVEL_SPEED_MULTIPLIER), motion);
                    // A fully blocked move zeroes the speed, so it does not keep building against
                    // a wall.
                    if (motion.horizontalDistanceSqr() < 1e-8 && Math.abs(speed) > 0.001F) speed = 0F;
                    setDeltaMovement(motion);
                } else setDeltaMovement(Vec3.ZERO);
                setSpeedState(speed, localState);
                setOrientationState(orientation, localState);
                return;
            }
        }
        // takeoffAuthority scales pitch from 0.18 just after lift-off up to 1. controlAuthority
        // scales with speed over 0.52 with a floor of 0.35, so a speed of 0.26 gives 0.5.
        this.takeoffBlend = approach(this.takeoffBlend, 1F, 0.08F);
        float takeoffAuthority = 0.18F + 0.82F * this.takeoffBlend;
        float controlAuthority = Math.min(1F, Math.max(0.35F, Math.abs(speed) / 0.52F));
        if (piloted) {
            // Rotations are applied in the aircraft's own frame: yaw, then pitch through the
            // vertical limiter, then roll, at most 0.72, 1.35 and 2.8 degrees per tick at full
            // authority.
            orientation.rotateY((float) Math.toRadians(-rudder * 0.72F * controlAuthority));
            float pitchRadians = (float) Math.toRadians(stabilator * 1.35F * controlAuthority * takeoffAuthority);
            orientation = applyPitchWithoutVerticalFlip(orientation, pitchRadians);
            orientation.rotateZ((float) Math.toRadians(-aileron * 2.8F * controlAuthority));
        } else { // Without a pilot the aircraft eases back towards level flight.
            Quaternionf glideAttitude = levelOrientation(headingDegrees(orientation));
            orientation.slerp(glideAttitude, 0.035F);
        }
        orientation.normalize();
        Vector3f nose = forward(orientation), aircraftUp = up(orientation);
        // Throttle opposing the held key gives no thrust. Thrust adds 0.016 per unit, drag removes
        // 0.42% of speed, and climbing costs up to 0.008 while diving gains up to 0.006 per tick,
        // in proportion to the nose's vertical component.
        float effectiveThrottle = pressed(FORWARD) && throttle < 0F || pressed(BACK) && throttle > 0F ? 0F : throttle;
        speed += (effectiveThrottle * 0.016F) - (speed * 0.0042F);
        speed -= Math.max(0F, nose.y) * 0.008F;
        speed += Math.max(0F, -nose.y) * 0.006F;
        // Soft limits: 1.65 normally, 1.1 while pulling up (bled at 0.018 per tick) and 2.35 when
        // diving or stalled. Above the limit speed eases down instead of snapping; the hard range
        // 0.08..2.35 follows.
        float speedLimit = pressed(PITCH_DOWN) || stalled ? 2.35F : (pressed(PITCH_UP) ? 1.1F : 1.65F);
        if (speed > speedLimit) speed = approach(speed, speedLimit, pressed(PITCH_UP) ? 0.018F : 0.008F);
        speed = Math.max(0.08F, Math.min(2.35F, speed));
        // Lift ramps from 0 at speed 0.25 to 1 at 0.55. Gravity is up to 0.05 without lift, plus
        // up to 0.01 when banked or inverted. At speed 0.4 in level flight, lift is 0.5 and the
        // sink is 0.025 blocks per tick.
        float lift = clamp((speed - 0.25F) / 0.30F, 0F, 1F);
        double gravity = (1F - lift) * 0.050F + (1F - Math.max(0F, aircraftUp.y)) * 0.010F;
        // Adds up to 0.035 upward just after takeoff, fading as takeoffBlend rises, and only above
        // speed 0.44, reaching its full amount at 0.60.
        double rotationLift = (1F - this.takeoffBlend) * clamp((speed - 0.44F) / 0.16F, 0F, 1F) * 0.035F;
        Vec3 motion = new Vec3(nose.x * speed * TRAVEL_SPEED_MULTIPLIER, nose.y * speed * TRAVEL_SPEED_MULTIPLIER - gravity + rotationLift, nose.z * speed * TRAVEL_SPEED_MULTIPLIER);
        setYRot(headingDegrees(orientation));
        // The box for the new attitude is tested before moving. If it hits blocks, a clean
        // rotation (pulling up, fast, wings near level) may lift the aircraft up to 0.125 to
        // clear; otherwise the aircraft is set back on the ground, level, with no motion this
        // tick.
        AABB attitudeBox = makeFuselageBoundingBox(orientation);
        if (moveEntity && !level().noBlockCollision(this, attitudeBox)) {
            boolean cleanTakeoff = stabilator > 0.15F && speed >= 0.5F && aircraftUp.y > 0.7F;
            if (cleanTakeoff && raiseUntilFuselageClear(orientation, 0.125)) attitudeBox = makeFuselageBoundingBox(orientation);
            else {
                this.airborne = false;
                this.takeoffBlend = 0F;
                orientation = levelOrientation(headingDegrees(orientation));
                speed = Math.min(speed, 0.48F);
                setDeltaMovement(Vec3.ZERO);
                setYRot(headingDegrees(orientation));
                refreshFuselageBoundingBox(orientation);
                setSpeedState(speed, localState);
                setOrientationState(orientation, localState);
                return;
            }
        }
        setBoundingBox(attitudeBox);
        if (moveEntity) {
            setDeltaMovement(motion);
            Vec3 actualMotion = moveWithFuselageAnchor(motion, orientation);
            recordClientBlockImpact(motion, actualMotion);
            setDeltaMovement(actualMotion);
            // After the move, ground contact with little climb or a steep bank ends flight; on the
            // server a touchdown outside the safe attitude crashes instead.
            if (onGround() && (motion.y <= 0.02 || aircraftUp.y < 0.55F)) {
                if (!level().isClientSide && isOutsideSafeLandingAttitude(orientation)) {
                    crashAircraft();
                    return;
                }
                this.airborne = false;
                this.takeoffBlend = 0F;
                orientation = levelOrientation(headingDegrees(orientation));
                speed = Math.min(speed, 0.48F);
                setDeltaMovement(Vec3.ZERO);
                setYRot(headingDegrees(orientation));
                refreshFuselageBoundingBox(orientation);
            }
        } else setDeltaMovement(Vec3.ZERO);
        setSpeedState(speed, localState);
        setOrientationState(orientation, localState);
    }

    /**
     * Counts only client moves longer than one block per tick. A horizontal impact means collision
     * removed more than 30% of the requested horizontal distance; a vertical one means less than
     * 70% of a requested vertical move over 0.35 was kept. Requesting 2.0 horizontally and getting
     * 1.2 removes 0.8, which is 40%, so it counts.
     */
    private void recordClientBlockImpact(Vec3 requested, Vec3 actual) {
        if (!level().isClientSide || requested.length() <= CRASH_SPEED_BLOCKS_PER_TICK) return;
        double requestedHorizontal = requested.horizontalDistance();
        double removedHorizontal = requested.subtract(actual).horizontalDistance();
        boolean horizontalImpact = requestedHorizontal > 0.05 && removedHorizontal > requestedHorizontal * 0.30;
        boolean verticalImpact = Math.abs(requested.y) > 0.35 && Math.abs(actual.y) < Math.abs(requested.y) * 0.70;
        if (horizontalImpact || verticalImpact) this.clientHighSpeedBlockImpact = true;
    }

    /**
     * Read and clear, so each detected impact is reported once.
     */
    public boolean consumeClientHighSpeedBlockImpact() {
        boolean impact = this.clientHighSpeedBlockImpact;
        this.clientHighSpeedBlockImpact = false;
        return impact;
    }

    public boolean consumeClientUnsafeLandingAttitude() {
        boolean unsafe = this.clientUnsafeLandingAttitude;
        this.clientUnsafeLandingAttitude = false;
        return unsafe;
    }

    /**
     * Pitch is the nose's elevation from the arcsine of its vertical component. Roll is the angle
     * between the right axis's vertical component and the up axis's. Both are compared with 10
     * degrees: a nose.y of 0.2 gives about 11.5 degrees of pitch, which is outside.
     */
    private static boolean isOutsideSafeLandingAttitude(Quaternionf orientation) {
        Vector3f nose = forward(orientation);
        Vector3f aircraftRight = transform(new Quaternionf(orientation), new Vector3f(1, 0, 0)).normalize();
        Vector3f aircraftUp = up(orientation);
        double pitchDegrees = Math.toDegrees(Math.asin(clamp(nose.y, -1F, 1F)));
        double rollDegrees = Math.toDegrees(Math.atan2(aircraftRight.y, aircraftUp.y));
        return Math.abs(pitchDegrees) > SAFE_LANDING_ANGLE_DEGREES || Math.abs(rollDegrees) > SAFE_LANDING_ANGLE_DEGREES;
    }

    /**
     * Runs on the server only. It crashes on a reported high-speed impact or unsafe landing, on
     * the touchdown tick with a bad synced attitude, or on any surface contact with a bad attitude
     * while airborne or moving faster than 0.05. Both one-shot reports are cleared on every call,
     * whether or not they led to a crash.
     */
    private boolean checkCrashConditions() {
        if (level().isClientSide || isRemoved()) return false;
        boolean touchedDown = !this.previousPilotReportsGrounded && this.pilotReportsGrounded;
        this.previousPilotReportsGrounded = this.pilotReportsGrounded;
        boolean serverSurfaceContact = this.pilotReportsGrounded || onGround() || isFuselageTouchingSurface();
        boolean badLandingAttitude = this.pilotReportsUnsafeLandingAttitude
                || (touchedDown && isOutsideSafeLandingAttitude(getSyncedOrientation()))
                || (serverSurfaceContact && (this.airborne || Math.abs(getSpeed()) > 0.05F)
                && isOutsideSafeLandingAttitude(getSyncedOrientation()));
        boolean highSpeedImpact = this.pilotReportsHighSpeedBlockImpact;
        this.pilotReportsHighSpeedBlockImpact = false;
        this.pilotReportsUnsafeLandingAttitude = false;
        if (!badLandingAttitude && !highSpeedImpact) return false;
        crashAircraft();
        return true;
    }

    /**
     * The pilot is ejected with forcePassengerRemoval set, and the flag is reset in finally even
     * if ejection throws. The explosion is placed one block above the entity position, then the
     * entity is discarded.
     */
    private void crashAircraft() {
        if (level().isClientSide || isRemoved()) return;
        this.forcePassengerRemoval = true;
        try {
            ejectPassengers();
        } finally {
            this.forcePassengerRemoval = false;
        }
        level().explode(this, getX(), getY() + 1, getZ(), CRASH_EXPLOSION_POWER, Level.ExplosionInteraction.MOB);
        discard();
    }

    /**
     * Pitch that moves the nose away from vertical is always applied in full. Pitch toward
     * vertical is scaled by how far the nose already is from the 85-degree limit: full below 76
     * degrees, none at 85. If even the scaled step would pass 85 degrees, the attitude is returned
     * unchanged. A nose about 79.5 degrees up gets half the requested step.
     */
    private static Quaternionf applyPitchWithoutVerticalFlip(Quaternionf orientation, float requestedRadians) {
        if (Math.abs(requestedRadians) < 1e-7F) return orientation;

        Vector3f beforeNose = forward(orientation);
        Quaternionf fullCandidate = new Quaternionf(orientation).rotateX(requestedRadians).normalize();
        Vector3f fullNose = forward(fullCandidate);
        float beforeVertical = Math.abs(beforeNose.y), afterVertical = Math.abs(fullNose.y);
        if (afterVertical <= beforeVertical) return fullCandidate;

        // Keep full authority below the taper start, then fade only the requested increment
        // as the nose approaches vertical.
        float authority = clamp((MAX_VERTICAL_NOSE - beforeVertical)
                / Math.max(1e-5F, MAX_VERTICAL_NOSE - PITCH_TAPER_START), 0F, 1F);
        Quaternionf tapered = new Quaternionf(orientation).rotateX(requestedRadians * authority).normalize();
        return Math.abs(forward(tapered).y) <= MAX_VERTICAL_NOSE ? tapered : orientation;
    }

    /**
     * Server only, and only while moving. Each living, non-spectating entity in the box grown by
     * 0.85 sideways and 0.35 vertically, except those riding the same vehicle, is pushed outward,
     * plus along the nose above travel speed 0.08, and hurt for 10 generic damage. Strength is
     * 0.65 plus 0.85 times the travel speed, capped at 3.25; speed 0.5 gives travel 1.0, strength
     * 1.5 and an upward push of 0.61.
     */
    private void knockBackIntersectingEntities() {
        if (level().isClientSide) return;
        AABB impactBox = getBoundingBox().inflate(0.85, 0.35, 0.85);
        float travelSpeed = Math.abs(getSpeed()) * TRAVEL_SPEED_MULTIPLIER;
        if (travelSpeed < 0.05F) return;
        double strength = clamp(0.65F + travelSpeed * 0.85F, 0.65F, 3.25F);
        Vector3f nose = forward(getSyncedOrientation());
        for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, impactBox,
                entity -> entity.isAlive() && !entity.isSpectator() && !isPassengerOfSameVehicle(entity))) {
            double dx = target.getX() - getX();
            double dz = target.getZ() - getZ();
            double horizontalLength = Math.sqrt(dx * dx + dz * dz);
            // An entity directly over the centre has no outward direction, so the nose direction
            // is used instead.
            if (horizontalLength < 0.1) {
                dx = nose.x;
                dz = nose.z;
                horizontalLength = Math.max(0.1, Math.sqrt(dx * dx + dz * dz));
            }
            double radialX = dx / horizontalLength;
            double radialZ = dz / horizontalLength;
            double forwardWeight = travelSpeed > 0.08F ? 0.38 : 0.0;
            target.push((radialX + nose.x * forwardWeight) * strength,
                    0.28 + strength * 0.22,
                    (radialZ + nose.z * forwardWeight) * strength);
            target.hurt(damageSources().generic(), 10.0F);
        }
    }

    /**
     * Tries lifts in 1/16-block steps up to maximumRise and moves to the first whose box is clear;
     * for 0.125 that is two tries. If none clears, it returns false and the position is unchanged.
     */
    private boolean raiseUntilFuselageClear(Quaternionf orientation, double maximumRise) {
        for (double rise = 0.0625; rise <= maximumRise + 1e-6; rise += 0.0625) {
            AABB raised = makeFuselageBoundingBox(orientation).move(0, rise, 0);
            if (level().noBlockCollision(this, raised)) {
                setPos(getX(), getY() + rise, getZ());
                setBoundingBox(makeFuselageBoundingBox(orientation));
                return true;
            }
        }
        return false;
    }

    /**
     * If the horizontal move is blocked, a one-pixel step up is tried; if that is blocked too,
     * nothing moves. After moving, a 0.25 downward move through vanilla collision keeps the
     * aircraft on the ground over small drops. Returns the net displacement, including any drop.
     */
    private Vec3 moveOnGround(Vec3 horizontal, Quaternionf orientation) {
        Vec3 before = position();
        double rise = 0.0;
        if (!level().noBlockCollision(this, getBoundingBox().move(horizontal))) {
            double pixel = 0.0625; // One block pixel.
            if (level().noBlockCollision(this, getBoundingBox().move(horizontal.x, pixel, horizontal.z))) rise = pixel;
            else return Vec3.ZERO;
        }
        setPos(getX() + horizontal.x, getY() + rise, getZ() + horizontal.z);
        refreshFuselageBoundingBox(orientation);
        moveWithFuselageAnchor(new Vec3(0, -0.25, 0), orientation);
        return position().subtract(before);
    }

    /**
     * Lets vanilla collision move the entity and measures the actual displacement from the change
     * in position. The oriented fuselage box is then rebuilt around the new position.
     */
    private Vec3 moveWithFuselageAnchor(Vec3 requestedMotion, Quaternionf orientation) {
        Vec3 anchorBefore = position();
        move(MoverType.SELF, requestedMotion);
        Vec3 actualMotion = position().subtract(anchorBefore);
        setBoundingBox(makeFuselageBoundingBox(orientation));
        return actualMotion;
    }

    /**
     * ENGINE and GEAR act on rising edges. ENGINE starts a stopped engine, but stops a running one
     * only when flight is disabled or the aircraft stands still. With the engine off the lock is
     * cleared and nothing else runs. The gear can always be lowered but only raised while
     * airborne; progress moves 0.035 per tick, so a full cycle takes 29 ticks. Holding FIRE
     * launches one missile every 8 ticks.
     */
    private void updateWeaponsAndGear() {
        if (pressed(ENGINE) && !wasPressed(ENGINE) && getControllingPassenger() != null) {
            if (!isEngineRunning()) entityData.set(ENGINE_RUNNING, true);
            else if (isFlightDisabled() || Math.abs(getSpeed()) < 1e-3F) stopEngineImmediately();
        }
        if (!isEngineRunning()) {
            entityData.set(LOCK_TARGET, -1);
            entityData.set(LOCK_PROGRESS, 0);
            return;
        }
        if (pressed(GEAR) && !wasPressed(GEAR)) {
            if (this.gearRetracted) this.gearRetracted = false;
            else if (this.airborne) this.gearRetracted = true;
        }
        entityData.set(GEAR_PROGRESS, approach(getGearProgress(), this.gearRetracted ? 1F : 0F, 0.035F));
        if (this.fireCooldown > 0) this.fireCooldown--;
        if (pressed(FIRE) && this.fireCooldown == 0) {
            fireMissile();
            this.fireCooldown = 8;
        }
    }

    /**
     * Zeroes speed, throttle, surfaces and stall in synced data, and keeps only the ENGINE bit of
     * the current controls.
     */
    private void stopEngineImmediately() {
        entityData.set(ENGINE_RUNNING, false);
        entityData.set(SPEED, 0F);
        entityData.set(THROTTLE, 0F);
        entityData.set(RUDDER, 0F);
        entityData.set(STABILATOR, 0F);
        entityData.set(AILERON, 0F);
        entityData.set(STALLED, false);
        this.controls &= ENGINE;
        this.requestedTarget = -1;
        setDeltaMovement(Vec3.ZERO);
    }

    /**
     * With the gear collision state retracted, any surface contact disables flight. Contact is the
     * pilot's report when piloted; otherwise it is the server's ground flag or a probe 0.25 below
     * the fuselage. Only loading saved data writes that flag in this class apart from the disable
     * paths.
     */
    private void checkGearUpGroundDamage() {
        if (isFlightDisabled() || !this.gearCollisionRetracted) return;
        boolean surfaceContact = getControllingPassenger() != null
                ? this.pilotReportsGrounded
                : onGround() || isFuselageTouchingSurface();
        if (surfaceContact) disableAfterGearUpLanding();
    }

    private boolean isFuselageTouchingSurface() {
        AABB probe = makeFuselageBoundingBox(getSyncedOrientation()).move(0, -0.25, 0);
        return !level().noBlockCollision(this, probe);
    }

    /**
     * Returns early once disabled, so repeated contact does nothing. It clears controls and
     * surfaces, levels the attitude at the same heading and settles the fuselage onto the ground,
     * retrying after 20 ticks if that fails. Speed is left alone, so the disabled braking brings
     * the aircraft to rest.
     */
    private void disableAfterGearUpLanding() {
        if (isFlightDisabled()) return;
        entityData.set(FLIGHT_DISABLED, true);
        this.controls = 0;
        this.requestedTarget = -1;
        this.airborne = false;
        this.takeoffBlend = 0F;
        entityData.set(THROTTLE, 0F);
        entityData.set(RUDDER, 0F);
        entityData.set(STABILATOR, 0F);
        entityData.set(AILERON, 0F);
        Quaternionf levelOrientation = levelOrientation(headingDegrees(getSyncedOrientation()));
        setOrientation(levelOrientation);
        setYRot(headingDegrees(levelOrientation));
        refreshFuselageBoundingBox(levelOrientation);
        this.disabledSettleCooldown = settleLevelFuselageToGround(levelOrientation) ? 0 : 20;
    }

    /**
     * Replaces flight while disabled: the aircraft stays level at its heading and slides forward
     * while braking 0.025 per tick, so speed 0.5 stops in 20 ticks. A slide that terrain nearly
     * stops (under 5% of the requested squared distance) brakes at twice the rate. The server
     * resettles the fuselage whenever it is not resting on a block, at most once per 20-tick
     * cooldown.
     */
    private void updateDisabledGroundBraking(boolean moveEntity, boolean localState) {
        this.controls = 0;
        this.requestedTarget = -1;
        this.airborne = false;
        this.takeoffBlend = 0F;
        Quaternionf levelOrientation = levelOrientation(headingDegrees(localState ? localOrientation : getSyncedOrientation()));
        float speed = localState ? localSpeed : entityData.get(SPEED);
        speed = approach(speed, 0F, DISABLED_GROUND_BRAKE);
        if (Math.abs(speed) < 1e-3F) speed = 0F;
        setThrottleState(0F, localState);
        setControlState(0F, 0F, 0F, localState);
        setOrientationState(levelOrientation, localState);
        setYRot(headingDegrees(levelOrientation));
        refreshFuselageBoundingBox(levelOrientation);
        if (!level().isClientSide) {
            if (isLevelFuselageGrounded(levelOrientation)) this.disabledSettleCooldown = 0;
            else if (this.disabledSettleCooldown-- <= 0) {
                this.disabledSettleCooldown = settleLevelFuselageToGround(levelOrientation) ? 0 : 20;
            }
        }
        if (moveEntity) {
            Vector3f horizontal = forward(levelOrientation); horizontal.y = 0F; horizontal.normalize();
            Vec3 requested = new Vec3(horizontal.x * speed * TRAVEL_SPEED_MULTIPLIER, 0, horizontal.z * speed * TRAVEL_SPEED_MULTIPLIER);
            Vec3 actual = moveOnGround(requested, levelOrientation);
            if (requested.horizontalDistanceSqr() > 1e-8 && actual.horizontalDistanceSqr() < requested.horizontalDistanceSqr() * 0.05) {
                speed = approach(speed, 0F, DISABLED_GROUND_BRAKE * 2F);
            }
            setDeltaMovement(actual);
        }
        setSpeedState(speed, localState);
    }

    /**
     * Client-side exhaust at two nozzles spaced twice the configured half-spacing apart. Each
     * nozzle is placed in model space with the gear-dependent offsets and rotated about the pivot.
     * While moving, three scattered flames leave along the tail direction, faster with more
     * throttle, plus a small smoke puff when not reversing; large smoke appears every other tick
     * unless reversing. When reversing, flames inherit the aircraft's motion.
     */
    private void spawnEngineEffects() {
        float power = Math.max(0F, getThrottle());
        if (!isEngineRunning()) return;
        boolean moving = Math.abs(getSpeed()) >= 0.04F || getDeltaMovement().horizontalDistanceSqr() >= 0.0025;
        boolean reversing = getSpeed() < -0.01F;
        Vec3 reverseInheritance = reversing ? getDeltaMovement() : Vec3.ZERO;
        Quaternionf attitude = getOrientation();
        Vector3f trail = transform(new Quaternionf(attitude), new Vector3f(0, 0, 1)).normalize();
        Vector3f right = transform(new Quaternionf(attitude), new Vector3f(1, 0, 0)).normalize();
        Vector3f aircraftUp = transform(new Quaternionf(attitude), new Vector3f(0, 1, 0)).normalize();
        boolean gearUp = getGearProgress() >= Mig29Config.GEAR_HIDE_PROGRESS.get();
        float offsetX = (gearUp ? Mig29Config.MODEL_OFFSET_GEAR_UP_X : Mig29Config.MODEL_OFFSET_X).get().floatValue();
        float offsetY = (gearUp ? Mig29Config.MODEL_OFFSET_GEAR_UP_Y : Mig29Config.MODEL_OFFSET_Y).get().floatValue();
        float offsetZ = (gearUp ? Mig29Config.MODEL_OFFSET_GEAR_UP_Z : Mig29Config.MODEL_OFFSET_Z).get().floatValue();
        float effectX = Mig29Config.ENGINE_EFFECT_OFFSET_X.get().floatValue();
        float effectY = Mig29Config.ENGINE_EFFECT_OFFSET_Y.get().floatValue();
        float effectZ = Mig29Config.ENGINE_EFFECT_OFFSET_Z.get().floatValue();
        float halfSpacing = Mig29Config.ENGINE_EFFECT_HALF_SPACING.get().floatValue();
        for (float engineX : new float[] {-halfSpacing, halfSpacing}) {
            Vector3f nozzle = transform(new Quaternionf(attitude), new Vector3f(engineX + offsetX + effectX,
                    1.58F + offsetY + effectY - ATTITUDE_PIVOT_Y, 8.10F + offsetZ + effectZ));
            nozzle.y += ATTITUDE_PIVOT_Y;
            double x = getX() + nozzle.x, y = getY() + nozzle.y, z = getZ() + nozzle.z;
            if (moving) {
                double velocity = 0.08 + power * 0.12;
                for (int flame = 0; flame < 3; flame++) {
                    double sideScatter = random.nextGaussian() * 0.09;
                    double upScatter = random.nextGaussian() * 0.09;
                    double spawnSide = random.nextGaussian() * 0.15;
                    double spawnUp = random.nextGaussian() * 0.15;
                    ClientParticleEffects.spawnShortFlame(
                            x + right.x * spawnSide + aircraftUp.x * spawnUp,
                            y + right.y * spawnSide + aircraftUp.y * spawnUp,
                            z + right.z * spawnSide + aircraftUp.z * spawnUp,
                            reverseInheritance.x + trail.x * velocity + right.x * sideScatter + aircraftUp.x * upScatter,
                            reverseInheritance.y + trail.y * velocity + right.y * sideScatter + aircraftUp.y * upScatter,
                            reverseInheritance.z + trail.z * velocity + right.z * sideScatter + aircraftUp.z * upScatter);
                }
            }
            if (moving && !reversing) level().addParticle(ParticleTypes.SMOKE, x, y, z,
                    trail.x * 0.075, trail.y * 0.075 + 0.008, trail.z * 0.075);
            if (!reversing && tickCount % 2 == 0) level().addParticle(ParticleTypes.LARGE_SMOKE, x, y, z,
                    trail.x * (moving ? 0.055 : 0.018), trail.y * (moving ? 0.055 : 0.018) + 0.012, trail.z * (moving ? 0.055 : 0.018));
        }
    }

    /**
     * True when the level box, moved down 1/64 block, hits blocks.
     */
    private boolean isLevelFuselageGrounded(Quaternionf levelOrientation) {
        return !level().noBlockCollision(this, makeFuselageBoundingBox(levelOrientation).move(0, -0.015625, 0));
    }

    /**
     * A box buried in blocks is first lifted by up to 4 blocks in 1/16 steps; if it is still
     * buried, the method fails. It then drops in 0.25 steps up to 16 blocks to find the first
     * blocked depth. Twelve bisection steps between the last clear and first blocked depth narrow
     * the 0.25 gap to about 0.00006, and the aircraft moves down by the clear amount. It fails if
     * nothing lies within 16 blocks.
     */
    private boolean settleLevelFuselageToGround(Quaternionf levelOrientation) {
        AABB start = makeFuselageBoundingBox(levelOrientation);
        if (!level().noBlockCollision(this, start)) {
            boolean cleared = false;
            for (double rise = 0.0625; rise <= 4.0; rise += 0.0625) {
                if (level().noBlockCollision(this, start.move(0, rise, 0))) {
                    setPos(getX(), getY() + rise, getZ());
                    start = makeFuselageBoundingBox(levelOrientation);
                    cleared = true;
                    break;
                }
            }
            if (!cleared) return false;
        }

        // NaN marks that no blocked depth has been found yet.
        double clearDrop = 0.0, blockedDrop = Double.NaN;
        for (double drop = 0.25; drop <= 16.0; drop += 0.25) {
            if (!level().noBlockCollision(this, start.move(0, -drop, 0))) {
                blockedDrop = drop;
                break;
            }
            clearDrop = drop;
        }
        if (Double.isNaN(blockedDrop)) return false;
        double low = clearDrop, high = blockedDrop;
        for (int iteration = 0; iteration < 12; iteration++) {
            double middle = (low + high) * 0.5;
            if (level().noBlockCollision(this, start.move(0, -middle, 0))) low = middle;
            else                                                      high = middle;
        }
        if (low > 1e-5) setPos(getX(), getY() - low, getZ());
        setBoundingBox(makeFuselageBoundingBox(levelOrientation));
        return true;
    }

    /**
     * For each tick the same valid target stays requested, the lock progress rises by one up to
     * 20. A new target restarts it at 1, and a missing or invalid one clears the lock. fireMissile
     * treats 20 as locked, so a lock takes 20 ticks.
     */
    private void updateTargetLock() {
        Entity target = requestedTarget < 0 ? null : level().getEntity(requestedTarget);
        if (!validTarget(target)) {
            entityData.set(LOCK_TARGET, -1);
            entityData.set(LOCK_PROGRESS, 0);
            return;
        }
        if (getLockTargetId() == target.getId()) entityData.set(LOCK_PROGRESS, Math.min(20, getLockProgress() + 1));
        else {
            entityData.set(LOCK_TARGET, target.getId());
            entityData.set(LOCK_PROGRESS, 1);
        }
    }

    /**
     * Only a living entity that implements Enemy, is alive and sits inside the lock envelope
     * qualifies; null fails the instanceof test.
     */
    private boolean validTarget(Entity target) {
        return target instanceof LivingEntity living && living instanceof Enemy && living.isAlive()
                && isWithinMissileLockEnvelope(target);
    }

    /**
     * Distance is measured between entity positions; the direction points to the target's eye. The
     * minimum distance grows with the angle off the nose: alignment 0.9 is about 25.8 degrees, so
     * the target must be at least 30.7 blocks away. At the cone edge of 0.82, about 34.9 degrees,
     * the minimum is about 37.9 blocks, and no target nearer than 10 blocks qualifies.
     */
    public boolean isWithinMissileLockEnvelope(Entity target) {
        double distance = distanceTo(target);
        if (distance > MAX_MISSILE_LOCK_DISTANCE) return false;
        Vector3f nose = forward(getOrientation());
        Vec3 to = target.getEyePosition().subtract(position()).normalize();
        double alignment = nose.x * to.x + nose.y * to.y + nose.z * to.z;
        if (alignment < MISSILE_LOCK_CONE_DOT) return false;
        double angleDegrees = Math.toDegrees(Math.acos(clamp((float) alignment, -1F, 1F)));
        double requiredDistance = BASE_MISSILE_LOCK_DISTANCE + angleDegrees * 0.8;
        return distance >= requiredDistance;
    }

    /**
     * Fires from the lowest loaded station, whose bit index selects its model point. With the
     * infinite-missiles game rule on, an empty mask fires from station 0 and the mask never
     * changes. The missile gets the current nose direction and, only with a full lock, the locked
     * entity. The station's bit is then cleared: mask 0b1010 fires station 1 and leaves 0b1000.
     */
    private void fireMissile() {
        int mask = getMissileMask();
        if (!(level() instanceof ServerLevel server)) return;
        boolean infiniteMissiles = server.getGameRules().getBoolean(Mig29Mod.RULE_INFINITE_MISSILES);
        if (mask == 0 && !infiniteMissiles) return;
        int station = mask == 0 ? 0 : Integer.numberOfTrailingZeros(mask);
        // Model-space launch points, one per station, in the order of the mask bits.
        float[][] points = {
                {-44.92F, 28.49306F, 102.85382F}, {-66.16F, 28.49306F, 114.17852F},
                {44.92F, 28.49306F, 102.85382F},  {66.16F, 28.49306F, 114.17852F}
        };
        Vector3f offset = modelPointToAircraftWorld(points[station]);
        MissileEntity missile = ModEntities.MISSILE.get().create(server);
        if (missile == null) return;
        missile.setPos(getX() + offset.x, getY() + offset.y, getZ() + offset.z);
        Entity target = getLockProgress() >= 20 ? level().getEntity(getLockTargetId()) : null;
        missile.launch(this, forward(getOrientation()), target);
        server.addFreshEntity(missile);
        if (!infiniteMissiles) entityData.set(MISSILES, mask & ~(1 << station));
    }

    /**
     * Maps a model point to a world offset from the entity position: it is scaled by 1/16, shifted
     * by the gear-dependent model offsets, and rotated about ATTITUDE_PIVOT_Y by the current
     * attitude.
     */
    private Vector3f modelPointToAircraftWorld(float[] point) {
        boolean gearUp = getGearProgress() >= Mig29Config.GEAR_HIDE_PROGRESS.get().floatValue();
        float offsetX = (gearUp ? Mig29Config.MODEL_OFFSET_GEAR_UP_X : Mig29Config.MODEL_OFFSET_X).get().floatValue();
        float offsetY = (gearUp ? Mig29Config.MODEL_OFFSET_GEAR_UP_Y : Mig29Config.MODEL_OFFSET_Y).get().floatValue();
        float offsetZ = (gearUp ? Mig29Config.MODEL_OFFSET_GEAR_UP_Z : Mig29Config.MODEL_OFFSET_Z).get().floatValue();
        Vector3f local = new Vector3f(point[0] / 16F + offsetX, point[1] / 16F + offsetY - ATTITUDE_PIVOT_Y,
                point[2] / 16F + offsetZ);
        transform(getOrientation(), local);
        local.y += ATTITUDE_PIVOT_Y;
        return local;
    }

    /**
     * A water-disabled aircraft refuses all interaction. A missile item in hand reloads one
     * station on the server and never boards the player. Otherwise a player not using secondary
     * use boards if the seat is free, facing along the aircraft with pitch -8.
     */
    @Override public InteractionResult interact(Player player, InteractionHand hand) {
        if (isWaterDisabled()) return InteractionResult.FAIL;
        if (player.getItemInHand(hand).is(ModItems.MISSILE.get())) {
            if (!level().isClientSide) reloadOneMissile(player, hand);
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        if (!level().isClientSide && !player.isSecondaryUseActive() && canAddPassenger(player)) {
            player.setYRot(getYRot());
            player.setYHeadRot(getYRot());
            player.setXRot(-8F);
            player.startRiding(this, true);
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    /**
     * Fills the lowest empty station among the four low bits. One item is used unless the player
     * has instabuild, and the new loaded count out of 4 is reported; a full mask only sends a
     * message.
     */
    private void reloadOneMissile(Player player, InteractionHand hand) {
        int mask = getMissileMask() & 0xF;
        if (mask == 0xF) {
            player.displayClientMessage(Component.translatable("message.deathwithwings.missiles_full"), true);
            return;
        }
        for (int station = 0; station < 4; station++) {
            int bit = 1 << station;
            if ((mask & bit) != 0) continue;
            int reloaded = mask | bit; entityData.set(MISSILES, reloaded);
            if (!player.getAbilities().instabuild) player.getItemInHand(hand).shrink(1);
            player.displayClientMessage(Component.translatable("message.deathwithwings.missile_reloaded",
                    Integer.bitCount(reloaded), 4), true);
            return;
        }
    }

    @Override public InteractionResult interactAt(Player player, Vec3 location, InteractionHand hand) {
        return interact(player, hand);
    }

    /**
     * Once water-disabled, the aircraft can no longer be picked or collided with.
     */
    @Override public boolean isPickable() { return !isWaterDisabled(); }
    @Override public boolean canBeCollidedWith() { return !isWaterDisabled(); }
    /**
     * Vanilla entity pushing never moves the aircraft or other entities; contact effects come only
     * from knockBackIntersectingEntities.
     */
    @Override public boolean isPushable() { return false; }
    @Override public boolean canCollideWith(Entity other) { return false; }
    @Override public void push(Entity other) {}
    /**
     * One seat: a passenger is accepted only while none is aboard.
     */
    @Override protected boolean canAddPassenger(Entity passenger) { return getPassengers().isEmpty(); }

    /**
     * On the server the controlling pilot cannot leave while the engine runs, unless the removal
     * is forced or the passenger is removed or dead. Once the aircraft is empty the engine stops,
     * and a client that owned the flight hands back to synced state.
     */
    @Override protected void removePassenger(Entity passenger) {
        boolean emergencyRemoval = this.forcePassengerRemoval
                || passenger.isRemoved()
                || (passenger instanceof LivingEntity living && !living.isAlive());
        if (!level().isClientSide && !emergencyRemoval && passenger == getControllingPassenger()
                && isEngineRunning()) return;
        super.removePassenger(passenger);
        if (getPassengers().isEmpty()) {
            stopEngineImmediately();
            if (level().isClientSide && this.localFlightStateReady) {
                resetClientOwnershipHistory();
                this.localFlightStateReady = false;
            }
        }
    }

    /**
     * The first passenger is the pilot only if it is a living entity.
     */
    @Override public LivingEntity getControllingPassenger() { return getFirstPassenger() instanceof LivingEntity living ? living : null; }

    /**
     * The seat sits 2.0 above the entity position and is rotated about the pivot, so it swings
     * with pitch and roll; at a level attitude it stays at height 2.0.
     */
    @Override protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        float seatY = 2.0F;
        Vector3f seat = transform(getOrientation(), new Vector3f(0, seatY - ATTITUDE_PIVOT_Y, 0));
        return new Vec3(seat.x, ATTITUDE_PIVOT_Y + seat.y, seat.z);
    }

    /**
     * Vanilla step-up is held to one pixel, the same height as the manual step in moveOnGround.
     */
    @Override public float maxUpStep() { return 0.0625F; }
    @Override protected boolean canRide(Entity entity) { return true; }
    private boolean pressed(int bit) { return (controls & bit) != 0; }
    private boolean wasPressed(int bit) { return (previousControls & bit) != 0; }
    private float axis(int positive, int negative) { return (pressed(positive) ? 1F : 0F) - (pressed(negative) ? 1F : 0F); }
    /**
     * Moves value toward target by at most amount without overshooting: approach(0.5, 0, 0.08)
     * gives 0.42, and approach(0.05, 0, 0.08) gives 0.
     */
    private static float approach(float value, float target, float amount) { return value < target ? Math.min(target, value + amount) : Math.max(target, value - amount); }
    private static float clamp(float value, float minimum, float maximum) { return Math.max(minimum, Math.min(maximum, value)); }
    /**
     * Yaw of the nose projected onto the horizontal, in the entity yaw convention: nose along +Z
     * gives 0, nose along -X gives 90.
     */
    private static float headingDegrees(Quaternionf orientation) { Vector3f nose = forward(orientation); return (float) Math.toDegrees(Math.atan2(-nose.x, nose.z)); }
    /**
     * The inverse of headingDegrees for a wings-level, nose-level attitude.
     */
    private static Quaternionf levelOrientation(float headingDegrees) { return new Quaternionf().rotationY((float) Math.PI - (float) Math.toRadians(headingDegrees)); }
    /**
     * The nose is local -Z and up is local +Y; transform rotates the given vector in place and
     * returns it.
     */
    private static Vector3f forward(Quaternionf q) { return transform(q, new Vector3f(0, 0, -1)).normalize(); }
    private static Vector3f up(Quaternionf q) { return transform(q, new Vector3f(0, 1, 0)).normalize(); }
    private static Vector3f transform(Quaternionf q, Vector3f vector) { return q.transform(vector); }

    /**
     * Seeds the local fields from synced data once, when this client takes control; after that
     * they change only through the local simulation until ownership is lost.
     */
    private void ensureLocalFlightState() {
        if (this.localFlightStateReady) return;
        this.localOrientation = getSyncedOrientation();
        this.localSpeed = entityData.get(SPEED);
        this.localThrottle = entityData.get(THROTTLE);
        this.localRudder = entityData.get(RUDDER);
        this.localStabilator = entityData.get(STABILATOR);
        this.localAileron = entityData.get(AILERON);
        this.localStalled = entityData.get(STALLED);
        this.previousOrientation.set(this.localOrientation);
        this.localFlightStateReady = true;
    }

    /**
     * The public getters use the local fields only while this client owns a piloted aircraft;
     * everywhere else they return synced values.
     */
    private boolean usesLocalFlightState() {
        return level().isClientSide && this.localFlightStateReady
                && isControlledByLocalInstance() && getControllingPassenger() != null;
    }

    private Quaternionf getSyncedOrientation() {
        return new Quaternionf(entityData.get(QX), entityData.get(QY), entityData.get(QZ), entityData.get(QW));
    }

    /**
     * Each set*State helper sends a simulated value to the local field on the owning client or to
     * synced data on the server.
     */
    private void setThrottleState(float value, boolean localState) {
        if (localState) this.localThrottle = value;
        else            entityData.set(THROTTLE, value);
    }

    private void setSpeedState(float value, boolean localState) {
        if (localState) this.localSpeed = value;
        else            entityData.set(SPEED, value);
    }

    private void setControlState(float rudder, float stabilator, float aileron, boolean localState) {
        if (localState) {
            this.localRudder = rudder;
            this.localStabilator = stabilator;
            this.localAileron = aileron;
        } else {
            entityData.set(RUDDER, rudder);
            entityData.set(STABILATOR, stabilator);
            entityData.set(AILERON, aileron);
        }
    }

    private void setOrientationState(Quaternionf orientation, boolean localState) {
        // The local copy is stored as a new normalised instance, so later changes to the argument
        // do not affect it.
        if (localState) this.localOrientation = new Quaternionf(orientation).normalize();
        else            setOrientation(orientation);
    }

    private void setStalledState(boolean value, boolean localState) {
        if (localState) this.localStalled = value;
        else            entityData.set(STALLED, value);
    }

    public Quaternionf getOrientation() {
        return usesLocalFlightState() ? new Quaternionf(this.localOrientation) : getSyncedOrientation();
    }

    /**
     * Spherically interpolates from the attitude captured at the start of the tick to the current
     * one; partialTick is clamped to 0..1.
     */
    public Quaternionf getRenderOrientation(float partialTick) {
        Quaternionf current = getOrientation();
        return new Quaternionf(this.previousOrientation)
                .slerp(current, clamp(partialTick, 0F, 1F)).normalize();
    }
    private void setOrientation(Quaternionf q) { entityData.set(QX, q.x); entityData.set(QY, q.y); entityData.set(QZ, q.z); entityData.set(QW, q.w); }
    public float getSpeed() { return usesLocalFlightState() ? this.localSpeed : entityData.get(SPEED); }
    public float getThrottle() { return usesLocalFlightState() ? this.localThrottle : entityData.get(THROTTLE); }
    public boolean isAirborne() { return this.airborne; }
    public float getRudder() { return usesLocalFlightState() ? this.localRudder : entityData.get(RUDDER); }
    public float getStabilator() { return usesLocalFlightState() ? this.localStabilator : entityData.get(STABILATOR); }
    public float getAileron() { return usesLocalFlightState() ? this.localAileron : entityData.get(AILERON); }
    public float getGearProgress() { return entityData.get(GEAR_PROGRESS); }
    public int getMissileMask() { return entityData.get(MISSILES); }
    public int getLockTargetId() { return entityData.get(LOCK_TARGET); }
    public int getLockProgress() { return entityData.get(LOCK_PROGRESS); }
    public boolean isFlightDisabled() { return entityData.get(FLIGHT_DISABLED); }
    public boolean isWaterDisabled() { return entityData.get(WATER_DISABLED); }
    public boolean isEngineRunning() { return entityData.get(ENGINE_RUNNING); }
    public boolean isStalled() { return usesLocalFlightState() ? this.localStalled : entityData.get(STALLED); }
    /**
     * Linear interpolation from the value captured at the start of the tick to the current value.
     */
    public float gear(float partial) { return this.previousGear + (getGearProgress() - this.previousGear) * partial; }
    public float rudder(float partial) { return this.previousRudder + (getRudder() - this.previousRudder) * partial; }
    public float stabilator(float partial) { return this.previousStabilator + (getStabilator() - this.previousStabilator) * partial; }
    public float aileron(float partial) { return this.previousAileron + (getAileron() - this.previousAileron) * partial; }

    /**
     * A missing Missiles key defaults to all four stations loaded. Gear progress jumps straight to
     * its end position, and the orientation is replaced only when a Qw key exists. The engine flag
     * is not read, so a loaded aircraft keeps the default of a stopped engine.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        entityData.set(SPEED, tag.getFloat("Speed"));
        entityData.set(THROTTLE, tag.getFloat("Throttle"));
        entityData.set(MISSILES, tag.contains("Missiles") ? tag.getInt("Missiles") : 15);
        this.gearRetracted = tag.getBoolean("GearRetracted");
        entityData.set(GEAR_PROGRESS, this.gearRetracted ? 1F : 0F);
        this.airborne = tag.getBoolean("Airborne");
        entityData.set(FLIGHT_DISABLED, tag.getBoolean("FlightDisabled"));
        entityData.set(WATER_DISABLED, tag.getBoolean("WaterDisabled"));
        // Set directly, so the box matches the gear at once without waiting for
        // updateGearCollisionState.
        this.gearCollisionRetracted = getGearProgress() >= Mig29Config.GEAR_HIDE_PROGRESS.get();
        if (tag.contains("Qw")) setOrientation(new Quaternionf(tag.getFloat("Qx"), tag.getFloat("Qy"), tag.getFloat("Qz"), tag.getFloat("Qw")).normalize());
    }

    /**
     * Keys match those read above. Speed, throttle and attitude come from the getters, so on the
     * owning client they would be the local values.
     */
    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Speed", getSpeed());
        tag.putFloat("Throttle", getThrottle());
        tag.putInt("Missiles", getMissileMask());
        tag.putBoolean("GearRetracted", this.gearRetracted);
        Quaternionf q = getOrientation();
        tag.putBoolean("Airborne", this.airborne);
        tag.putBoolean("FlightDisabled", isFlightDisabled());
        tag.putBoolean("WaterDisabled", isWaterDisabled());
        tag.putFloat("Qx", q.x); tag.putFloat("Qy", q.y); tag.putFloat("Qz", q.z); tag.putFloat("Qw", q.w);
    }

    /**
     * Turns the aircraft into a sinking wreck: both disabled flags are set, the engine is stopped,
     * inputs and edge history are cleared, the attitude is levelled and the pilot is forcibly
     * ejected. Vanilla gravity is restored with an initial downward velocity of 0.08.
     */
    private void disableFromWater() {
        entityData.set(WATER_DISABLED, true);
        entityData.set(FLIGHT_DISABLED, true);
        stopEngineImmediately();
        this.controls = 0;
        this.previousControls = 0;
        this.requestedTarget = -1;
        this.airborne = false;
        this.takeoffBlend = 0F;
        Quaternionf levelOrientation = levelOrientation(headingDegrees(getSyncedOrientation()));
        setOrientation(levelOrientation);
        setYRot(headingDegrees(levelOrientation));
        this.forcePassengerRemoval = true;
        ejectPassengers();
        this.forcePassengerRemoval = false;
        refreshFuselageBoundingBox(levelOrientation);
        setNoGravity(false);
        setDeltaMovement(0, -0.08, 0);
    }

    /**
     * Each server tick keeps the wreck level and inert. If the box moved 0.08 down collides, the
     * wreck stops. Otherwise it sinks faster by 0.018 per tick, from at least 0.08 up to 0.24 per
     * tick (0.098, 0.116, 0.134 and so on from rest), while horizontal drift is cut to a quarter
     * each tick.
     */
    private void tickWaterDisabled() {
        this.controls = 0;
        this.requestedTarget = -1;
        this.airborne = false;
        this.fallDistance = 0F;
        setNoGravity(false);
        Quaternionf levelOrientation = levelOrientation(headingDegrees(getSyncedOrientation()));
        setOrientation(levelOrientation);
        setYRot(headingDegrees(levelOrientation));
        refreshFuselageBoundingBox(levelOrientation);
        if (!level().noCollision(this, getBoundingBox().move(0, -0.08, 0))) {
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        Vec3 current = getDeltaMovement();
        double nextY = Math.max(-0.24, Math.min(current.y, -0.08) - 0.018);
        Vec3 next = new Vec3(current.x * 0.25, nextY, current.z * 0.25);
        setDeltaMovement(next);
        moveWithFuselageAnchor(next, levelOrientation);
    }
}
