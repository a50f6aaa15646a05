/*
 * Client-side glue for the plane: registers its renderers and key mappings on the mod bus, and on
 * each client tick, while the local player rides a Mig29Entity, turns held keys into a control
 * bitmask and picks a missile target. The tick then applies that input to the plane locally and
 * passes it, with the plane's pose and control state, to ModNetwork.sendInput. Targeting state
 * persists between ticks in static fields: the plane being tracked, the retained lock, the Tab
 * edge flag, the view flag and the set of ids already selected. The session is reset whenever the
 * player is not riding a plane or switches to another one, and a target id of -1 means no target.
 */
package cn.bellaren.mig29.client;

import cn.bellaren.mig29.Mig29Mod;
import cn.bellaren.mig29.entity.Mig29Entity;
import cn.bellaren.mig29.network.FlightInputPacket;
import cn.bellaren.mig29.network.ModNetwork;
import cn.bellaren.mig29.registry.ModEntities;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

public final class ClientEvents {
  @Mod.EventBusSubscriber(modid = Mig29Mod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD,
      value = Dist.CLIENT)
  public static final class ModBus {
    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
      event.registerEntityRenderer(ModEntities.MIG29.get(), Mig29Renderer::new);
      event.registerEntityRenderer(ModEntities.MISSILE.get(), MissileRenderer::new);
    }

    @SubscribeEvent
    public static void keyMappings(RegisterKeyMappingsEvent event) {
      Mig29KeyMappings.register(event);
    }
  }

  @Mod.EventBusSubscriber(modid = Mig29Mod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE,
      value = Dist.CLIENT)
  public static final class ForgeBus {
    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent.Post event) {
      Minecraft minecraft = Minecraft.getInstance();
      // Leaving the plane clears every targeting field, so a later mount starts with no lock or
      // history.
      if (minecraft.player == null
          || !(minecraft.player.getVehicle() instanceof Mig29Entity plane)) {
        resetTargetingSession();
        return;
      }
      // Only resets state when the ridden plane's id differs from the tracked one, so the lock
      // survives across ticks on the same plane.
      beginTargetingSession(plane);
      // With a screen open no keys are read: the plane gets zero controls and target -1, but the
      // impact and landing flags are still drained and forwarded. Tab is still sampled so closing
      // a screen while Tab is held does not count as a new press.
      if (minecraft.screen != null) {
        targetingViewActive = false;
        tabWasDown = isTabDown(minecraft);
        boolean blockImpact = plane.consumeClientHighSpeedBlockImpact();
        boolean unsafeLanding = plane.consumeClientUnsafeLandingAttitude();
        plane.acceptPilotInput(0, -1, plane.onGround(), blockImpact, unsafeLanding);
        sendFlightInput(plane, 0, -1, blockImpact, unsafeLanding);
        return;
      }
      int controls = 0;
      boolean tabDown = isTabDown(minecraft);
      // True only on the tick Tab goes from up to down, so holding Tab cycles exactly once.
      boolean cycleTarget = tabDown && !tabWasDown;
      tabWasDown = tabDown;
      // The engine bit is sampled even with the engine off; every other control below needs a
      // running engine.
      if (Mig29KeyMappings.TOGGLE_ENGINE.isDown()) {
        controls |= Mig29Entity.ENGINE;
      }
      if (plane.isEngineRunning()) {
        long window = minecraft.getWindow().getWindow();
        if (InputConstants.isKeyDown(window, GLFW.GLFW_KEY_W)) {
          controls |= Mig29Entity.FORWARD;
        }
        if (InputConstants.isKeyDown(window, GLFW.GLFW_KEY_S)) {
          controls |= Mig29Entity.BACK;
        }
        if (InputConstants.isKeyDown(window, GLFW.GLFW_KEY_A)) {
          controls |= Mig29Entity.LEFT;
        }
        if (InputConstants.isKeyDown(window, GLFW.GLFW_KEY_D)) {
          controls |= Mig29Entity.RIGHT;
        }
        if (InputConstants.isKeyDown(window, GLFW.GLFW_KEY_KP_5)) {
          controls |= Mig29Entity.PITCH_UP;
        }
        if (InputConstants.isKeyDown(window, GLFW.GLFW_KEY_KP_8)) {
          controls |= Mig29Entity.PITCH_DOWN;
        }
        if (InputConstants.isKeyDown(window, GLFW.GLFW_KEY_KP_4)) {
          controls |= Mig29Entity.ROLL_LEFT;
        }
        if (InputConstants.isKeyDown(window, GLFW.GLFW_KEY_KP_6)) {
          controls |= Mig29Entity.ROLL_RIGHT;
        }
        if (Mig29KeyMappings.TOGGLE_GEAR.isDown()) {
          controls |= Mig29Entity.GEAR;
        }
        if (InputConstants.isKeyDown(window, GLFW.GLFW_KEY_SPACE)) {
          controls |= Mig29Entity.FIRE;
        }
      }
      // With the engine off there is no targeting, and the lock, view flag and history are all
      // dropped.
      int targetId = plane.isEngineRunning() ? updateTargeting(plane, cycleTarget) : -1;
      if (!plane.isEngineRunning()) {
        targetingViewActive = false;
        retainedTargetId = -1;
        TARGET_HISTORY.clear();
      }
      // Each flag is consumed once per tick so the local call and the packet carry the same
      // values.
      boolean blockImpact = plane.consumeClientHighSpeedBlockImpact();
      boolean unsafeLanding = plane.consumeClientUnsafeLandingAttitude();
      plane.acceptPilotInput(controls, targetId, plane.onGround(), blockImpact, unsafeLanding);
      sendFlightInput(plane, controls, targetId, blockImpact, unsafeLanding);
    }
  }

  private static void sendFlightInput(Mig29Entity plane, int controls, int targetId,
      boolean blockImpact, boolean unsafeLanding) {
    var orientation = plane.getOrientation();
    ModNetwork.sendInput(new FlightInputPacket(plane.getId(), controls, targetId,
        plane.onGround(), blockImpact, unsafeLanding, plane.getX(), plane.getY(), plane.getZ(),
        orientation.x, orientation.y, orientation.z, orientation.w, plane.getSpeed(),
        plane.getThrottle(), plane.getRudder(),
        plane.getStabilator(), plane.getAileron(), plane.isAirborne(), plane.isStalled()));
  }

  /**
   * Comparing plane ids keeps a stale view flag from applying to a different plane.
   */
  public static boolean isTargetingViewActive(Mig29Entity plane) {
    return targetingViewActive && plane.getId() == targetingPlaneId;
  }

  private static void beginTargetingSession(Mig29Entity plane) {
    if (targetingPlaneId == plane.getId()) {
      return;
    }
    resetTargetingSession();
    targetingPlaneId = plane.getId();
  }

  private static void resetTargetingSession() {
    targetingPlaneId = -1;
    retainedTargetId = -1;
    targetingViewActive = false;
    tabWasDown = false;
    TARGET_HISTORY.clear();
  }

  private static boolean isTabDown(Minecraft minecraft) {
    return InputConstants.isKeyDown(minecraft.getWindow().getWindow(), GLFW.GLFW_KEY_TAB);
  }

  /**
   * Returns -1 while the level or player is missing, or while the HUD anchor (plane position
   * raised by ATTITUDE_PIVOT_Y) lies outside a viewport widened by the 1.12 margin.
   */
  private static int updateTargeting(Mig29Entity plane, boolean cycleRequested) {
    Minecraft minecraft = Minecraft.getInstance();
    if (minecraft.level == null || minecraft.player == null) {
      return -1;
    }
    Vec3 hudAnchor = new Vec3(plane.getX(), plane.getY() + Mig29Entity.ATTITUDE_PIVOT_Y, plane.getZ());
    if (!insideCameraViewport(minecraft, hudAnchor, 1.12D)) {
      targetingViewActive = false;
      return -1;
    }
    targetingViewActive = true;
    // Keep the current lock while it remains eligible; otherwise prefer a
    // candidate that has not been selected yet.
    List<LivingEntity> candidates = eligibleTargets(minecraft, plane);
    if (cycleRequested) {
      return cycleTarget(candidates);
    }
    // Candidates are sorted best first, so the retained lock wins whenever it is still eligible,
    // regardless of score.
    for (LivingEntity candidate : candidates) {
      if (candidate.getId() == retainedTargetId) {
        return retainedTargetId;
      }
    }
    // Falls back to the best-scored candidate once every candidate is in the history; an empty
    // list gives null and so -1.
    LivingEntity target = candidates.stream()
        .filter(candidate -> !TARGET_HISTORY.contains(candidate.getId()))
        .findFirst()
        .orElse(candidates.isEmpty() ? null : candidates.getFirst());
    return selectTarget(target);
  }

  /**
   * Picks the best candidate that is neither the current lock nor already visited. Example:
   * candidates A, B, C, lock A, history {A, B, C}: the first pass finds nothing, history becomes
   * {A}, B is chosen, and history becomes {A, B}. If no other candidate exists, the current lock
   * is returned unchanged.
   */
  private static int cycleTarget(List<LivingEntity> candidates) {
    LivingEntity next = candidates.stream()
        .filter(candidate -> candidate.getId() != retainedTargetId)
        .filter(candidate -> !TARGET_HISTORY.contains(candidate.getId()))
        .findFirst()
        .orElse(null);
    if (next == null && candidates.stream().anyMatch(candidate -> candidate.getId() != retainedTargetId)) {
      TARGET_HISTORY.clear();
      if (retainedTargetId >= 0) {
        TARGET_HISTORY.add(retainedTargetId);
      }
      next = candidates.stream()
          .filter(candidate -> candidate.getId() != retainedTargetId)
          .findFirst()
          .orElse(null);
    }
    return next == null ? retainedTargetId : selectTarget(next);
  }

  /**
   * Stores the choice as the retained lock and records it so later cycles skip it; null yields -1.
   */
  private static int selectTarget(LivingEntity target) {
    retainedTargetId = target == null ? -1 : target.getId();
    if (retainedTargetId >= 0) {
      TARGET_HISTORY.add(retainedTargetId);
    }
    return retainedTargetId;
  }

  /**
   * Keeps living Enemy entities inside the lock box that pass the plane's missile envelope, sit
   * inside a viewport narrowed to 0.98 of its size and are visible to the player, sorted ascending
   * by score so the first entry is best.
   */
  private static List<LivingEntity> eligibleTargets(Minecraft minecraft, Mig29Entity plane) {
    // Nose direction: local -Z rotated by the plane's orientation.
    Vector3f forward = plane.getOrientation().transform(new Vector3f(0, 0, -1)).normalize();
    List<LivingEntity> candidates = new ArrayList<>();
    for (LivingEntity target : minecraft.level.getEntitiesOfClass(LivingEntity.class,
        plane.getBoundingBox().inflate(Mig29Entity.MAX_MISSILE_LOCK_DISTANCE),
        entity -> entity instanceof Enemy && entity.isAlive())) {
      if (!plane.isWithinMissileLockEnvelope(target)) {
        continue;
      }
      if (!insideCameraViewport(minecraft, target.getEyePosition(), 0.98D)
          || !minecraft.player.hasLineOfSight(target)) {
        continue;
      }
      candidates.add(target);
    }
    candidates.sort(Comparator.comparingDouble(
        target -> targetScore(minecraft, plane, forward, target)));
    return candidates;
  }

  private static double targetScore(Minecraft minecraft, Mig29Entity plane, Vector3f forward,
      LivingEntity target) {
    // Lower is better: weighs camera alignment, nose alignment and distance.
    Vec3 relative = target.getEyePosition().subtract(plane.position());
    Vec3 toTarget = relative.normalize();
    double forwardDot = forward.x * toTarget.x + forward.y * toTarget.y
        + forward.z * toTarget.z;
    Camera camera = minecraft.gameRenderer.getMainCamera();
    Vec3 toCamera = target.getEyePosition().subtract(camera.getPosition()).normalize();
    Vector3f look = camera.getLookVector();
    double cameraDot = toCamera.x * look.x + toCamera.y * look.y + toCamera.z * look.z;
    // Example: a target centred on screen and on the nose at 100 blocks scores 0 + 0 + 2 = 2. Ten
    // degrees off the camera axis alone adds (1 - 0.985) * 500 ≈ 7.6, so camera alignment
    // dominates and distance only breaks near ties.
    return (1.0 - cameraDot) * 500.0
        + (1.0 - forwardDot) * 250.0 + relative.length() * 0.02;
  }

  /**
   * Projects the point onto the camera's look, left and up axes and compares the slopes x/depth
   * and y/depth with the half-FOV tangent, widened horizontally by the GUI aspect ratio. Points at
   * depth 0.05 or less, behind or at the camera, are rejected. Example: FOV 70 gives tan 35° ≈
   * 0.700, so a margin of 1.12 allows a vertical slope up to about 0.784. Max(1, height) keeps the
   * aspect finite when the scaled height is 0.
   */
  private static boolean insideCameraViewport(Minecraft minecraft, Vec3 point, double marginScale) {
    Camera camera = minecraft.gameRenderer.getMainCamera();
    Vec3 relative = point.subtract(camera.getPosition());
    Vector3f look = camera.getLookVector();
    Vector3f up = camera.getUpVector();
    Vector3f left = camera.getLeftVector();
    double depth = relative.x * look.x + relative.y * look.y + relative.z * look.z;
    if (depth <= 0.05) {
      return false;
    }
    double x = relative.x * left.x + relative.y * left.y + relative.z * left.z;
    double y = relative.x * up.x + relative.y * up.y + relative.z * up.z;
    double tanVertical = Math.tan(Math.toRadians(
        minecraft.options.fov().get() * 0.5D));
    double aspect = (double) minecraft.getWindow().getGuiScaledWidth()
        / Math.max(1, minecraft.getWindow().getGuiScaledHeight());
    return Math.abs(y / depth) <= tanVertical * marginScale
        && Math.abs(x / depth) <= tanVertical * aspect * marginScale;
  }

  /**
   * Ids selected since the last reset or wrap-around, used so automatic choice and cycling prefer
   * unvisited targets.
   */
  private static final Set<Integer> TARGET_HISTORY = new HashSet<>();
  /**
   * Id of the plane the current targeting session belongs to, or -1 when none.
   */
  private static int targetingPlaneId = -1;
  /**
   * Id of the locked target, or -1 when none.
   */
  private static int retainedTargetId = -1;
  /**
   * Whether the targeting view was usable on the last tick, read by isTargetingViewActive.
   */
  private static boolean targetingViewActive;
  /**
   * Tab state on the previous tick, used for edge detection.
   */
  private static boolean tabWasDown;

  /**
   * Holds only static state and handlers, so no instances are made.
   */
  private ClientEvents() {
  }
}
