/*
 * Runs MiG-29 jobs M1 to M5 end to end in one started game, driving the plane through simulated
 * key presses and clicks, the way the pilot would. All tests share the static game and level, and
 * they run in @Order order. Each test works in its own x column (0, 40, 80 and on), so planes left
 * behind do not meet. clearPlanes releases every key and removes planes after each test.
 * Assertions compare the server entity with its client copy, fetched by twin. The crash test runs
 * last because the explosion kills the pilot and would break any test after it.
 */
package cn.bellaren.mig29;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.bellaren.mig29.client.FlightViewController;
import cn.bellaren.mig29.entity.Mig29Entity;
import cn.bellaren.mig29.entity.MissileEntity;
import cn.bellaren.mig29.registry.ModItems;
import cn.bellaren.mig29.registry.ModSounds;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.Game;
import standin.Input;

/** MiG-29 jobs M1-M5, flown from the pilot's keys; the crash (which kills the pilot) runs last. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class Mig29JobsTest {
    /**
     * Static, so one temporary game directory serves the whole class.
     */
    @TempDir static Path dir;
    static Game game;
    static ServerLevel level;

    @BeforeAll static void start() {
        // The game starts once for all tests. The level is the server overworld, where entities
        // are checked on the server side.
        game = Game.start(dir);
        level = game.server.overworld();
        game.tick(5);
    }

    @AfterAll static void stop() {
        game.stop();
    }

    /** Host cleanup: lets go of the keys and removes the planes left over, which frees their rider. */
    @AfterEach void clearPlanes() {
        // Keys are released first, so a key still held cannot carry over into the next test.
        Input.releaseAll();
        // 600 blocks covers every column the tests use, up to x = 280.
        level.getEntitiesOfClass(Mig29Entity.class, game.player.getBoundingBox().inflate(600)).forEach(Entity::discard);
        // A few ticks let the removals reach the client and unseat the pilot.
        game.tick(3);
    }

    // ---- the player's hands ----

    static void hold(Item item, int count) {
        // Replaces whatever is in the selected hotbar slot.
        game.player.getInventory().setItem(game.player.getInventory().selected, new ItemStack(item, count));
        game.tick(1);
    }

    /** Stands at (x, z) facing south (+z) and uses the deployer on the ground three blocks ahead. */
    static Mig29Entity deploy(int x, int z) {
        // Moves the client player. The ticks that follow carry the position to the server player.
        game.minecraft.player.setPos(x + 0.5, 65, z + 0.5);
        game.tick(2);
        hold(ModItems.MIG29_DEPLOYER.get(), 1);
        // Clicks the top face of the ground block three blocks south, so the plane spawns at z +
        // 3.
        Input.useOnBlock(new BlockPos(x, 64, z + 3), Direction.UP);
        game.tick(2);
        // Takes the first plane within 8 blocks. This relies on earlier planes in this column
        // having been cleared.
        return level.getEntitiesOfClass(Mig29Entity.class, game.player.getBoundingBox().inflate(8)).getFirst();
    }

    static Mig29Entity board(int x, int z) {
        Mig29Entity plane = deploy(x, z);
        // Empties the hand, because a click made while holding a missile reloads instead of
        // boarding (see M2).
        game.player.getInventory().setItem(game.player.getInventory().selected, ItemStack.EMPTY);
        Input.useOnEntity(plane);
        // Draws two frames so the flight camera gets set up.
        fly(2);
        return plane;
    }

    /** Ticks the game, drawing a frame after each tick as the game does between ticks (the camera is set there). */
    static void fly(int ticks) {
        // Draws one frame per tick, because some client state, the camera among it, changes only
        // while a frame is drawn.
        for (int i = 0; i < ticks; i++) {
            game.tick(1);
            game.frame();
        }
    }

    static void key(int key, int ticks) {
        // Presses the key, holds it for the given ticks, releases it, then runs one more tick so
        // the release is seen.
        Input.pressKey(key);
        fly(ticks);
        Input.releaseKey(key);
        fly(1);
    }

    static List<String> hud() {
        // Draws a frame and returns only the text of every string the HUD drew in it.
        return game.frame().drawnStrings().stream().map(s -> s.text()).toList();
    }

    static Mig29Entity twin(Mig29Entity plane) {
        // Looks up the client copy of a server entity by their shared network id.
        return (Mig29Entity) game.minecraft.level.getEntity(plane.getId());
    }

    static float pitch(Mig29Entity plane) {
        // Turns the plane's forward axis (0,0,-1) by its orientation. The asin of the resulting y
        // gives the pitch: level flight is 0, and a nose with y = -0.5 reads -30 degrees.
        Vector3f nose = plane.getOrientation().transform(new Vector3f(0, 0, -1));
        return (float) Math.toDegrees(Math.asin(nose.y));
    }

    static boolean said(String key) {
        // A substring match against every chat message the server player has received.
        return game.player.getReceivedMessages().stream().anyMatch(m -> m.message().getString().contains(key));
    }

    /** Full throttle down the field, then nose up (numpad 5) until the wheels leave the ground. */
    static void takeOff(Mig29Entity plane) {
        // W and numpad 5 are left held afterwards. Callers release them.
        Input.pressKey(GLFW.GLFW_KEY_W);
        fly(60);
        Input.pressKey(GLFW.GLFW_KEY_KP_5);
        // Waits up to 100 frames for the client copy to report being airborne.
        for (int i = 0; i < 100 && !twin(plane).isAirborne(); i++) {
            fly(1);
        }
        assertTrue(twin(plane).isAirborne(), "took off");
    }

    // ---- M1 ----

    @Test @Order(1)
    void m1DeployerPlacesAPlaneFacingThePlayer() {
        Mig29Entity plane = deploy(0, 0);
        // The plane sits at the centre of the clicked block's column, three blocks south of the
        // player, with yaw 0 and the nose along +z.
        assertEquals(0.5, plane.getX(), 1e-6);
        assertEquals(65.05, plane.getY(), 1e-6);
        assertEquals(3.5, plane.getZ(), 1e-6);
        assertEquals(0F, plane.getYRot(), 0.01F);
        assertTrue(plane.getOrientation().transform(new Vector3f(0, 0, -1)).z > 0.99F, "nose south");
        assertTrue(game.player.getMainHandItem().isEmpty(), "deployer used up");
        assertInstanceOf(Mig29Entity.class, game.minecraft.level.getEntity(plane.getId()));
        // A full plane: m2 later shows that this value means "4 of 4" pylons loaded, and that one
        // shot leaves 14.
        assertEquals(15, plane.getMissileMask());

        // Looking at the sky: nothing to place it on, the item stays.
        hold(ModItems.MIG29_DEPLOYER.get(), 1);
        // Pitch -90 looks straight up, so the use finds no block to place on.
        Input.setRotation(0, -90);
        Input.useItem();
        game.tick(2);
        assertEquals(1, game.player.getMainHandItem().getCount());
        // Still exactly the one plane from the first deploy.
        assertEquals(1, level.getEntitiesOfClass(Mig29Entity.class, game.player.getBoundingBox().inflate(50)).size());
    }

    // ---- M2 ----

    @Test @Order(2)
    void m2BoardByRightClickAndReloadWithAMissile() {
        // A freshly deployed plane is already full, so clicking it with missiles should only print
        // the message.
        Mig29Entity parked = deploy(40, 0);
        hold(ModItems.MISSILE.get(), 3);
        Input.useOnEntity(parked);
        game.tick(2);
        assertTrue(said("All missile pylons are loaded"));
        assertEquals(3, game.player.getMainHandItem().getCount(), "full plane takes no missile");
        assertNull(game.player.getVehicle(), "a missile in hand reloads, it does not board");

        // A second plane, at z = 20, for the flying part of the test.
        Mig29Entity plane = board(40, 20);
        assertSame(plane, game.player.getVehicle());
        assertSame(twin(plane), game.minecraft.player.getVehicle());
        assertTrue(FlightViewController.isActive());
        // A second server player, with an offline-style UUID built from its name, tries the seat
        // that is already taken.
        ServerPlayer alex = new ServerPlayer(game.server, level, UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes()), "Alex");
        game.server.getPlayerList().placeNewPlayer(alex);
        plane.interact(alex, InteractionHand.MAIN_HAND);
        assertEquals(List.of(game.player), plane.getPassengers(), "a second player finds the one seat taken");
        // Removed again, so it does not stay for the later tests.
        game.server.getPlayerList().remove(alex);

        // U starts the engine and Space fires one missile, clearing one pylon: 15 becomes 14.
        key(GLFW.GLFW_KEY_U, 1);
        key(GLFW.GLFW_KEY_SPACE, 1);
        assertEquals(14, plane.getMissileMask(), "one pylon fired");
        key(GLFW.GLFW_KEY_LEFT_SHIFT, 2);
        assertSame(plane, game.player.getVehicle(), "no getting out while the engine runs");

        // U pressed again turns the engine off, which lets sneaking dismount.
        key(GLFW.GLFW_KEY_U, 1);
        assertFalse(plane.isEngineRunning());
        key(GLFW.GLFW_KEY_LEFT_SHIFT, 2);
        assertNull(game.player.getVehicle(), "sneak gets out once the engine is off");

        // The reload takes one missile for the one empty pylon: 3 in hand becomes 2, and the mask
        // is back at 15.
        hold(ModItems.MISSILE.get(), 3);
        Input.useOnEntity(plane);
        game.tick(2);
        assertEquals(15, plane.getMissileMask());
        assertEquals(2, game.player.getMainHandItem().getCount());
        assertTrue(said("Missiles reloaded: 4 of 4"));
        assertNull(game.player.getVehicle());
    }

    // ---- M3 ----

    @Test @Order(3)
    void m3FlyTakeOffAndGearUpLanding() {
        Mig29Entity plane = board(80, 0);
        // W is pressed before the engine starts, to show that throttle needs a running engine.
        key(GLFW.GLFW_KEY_W, 10);
        assertEquals(0F, plane.getThrottle(), "no throttle before the engine runs");
        key(GLFW.GLFW_KEY_U, 1);
        assertTrue(plane.isEngineRunning());

        // D and numpad 6 are held across ten ticks of W, so rudder, aileron and throttle all rise
        // together.
        Input.pressKey(GLFW.GLFW_KEY_D);
        Input.pressKey(GLFW.GLFW_KEY_KP_6);
        key(GLFW.GLFW_KEY_W, 10);
        Input.releaseKey(GLFW.GLFW_KEY_D);
        Input.releaseKey(GLFW.GLFW_KEY_KP_6);
        assertTrue(plane.getThrottle() > 0.1F && plane.getRudder() > 0.5F && plane.getAileron() > 0.5F,
                "throttle, rudder and aileron reach the server from the pilot's snapshot");
        assertNotEquals(0F, plane.getYRot(), 0.01F, "the rudder steers on the ground");
        // A 0.02 tolerance allows for the server being one input snapshot behind the pilot.
        assertEquals(twin(plane).getThrottle(), plane.getThrottle(), 0.02F, "server one snapshot behind the pilot");
        // G is pressed on the ground, where it must not raise the gear.
        key(GLFW.GLFW_KEY_G, 1);
        fly(10);
        assertEquals(0F, plane.getGearProgress(), "the gear stays down on the ground");

        takeOff(plane);
        fly(10);
        // The nose-up key is released only after ten more frames of climbing.
        Input.releaseKey(GLFW.GLFW_KEY_KP_5);
        assertTrue(plane.isAirborne() && plane.getY() > 65.5, "airborne on the server too");
        assertEquals(twin(plane).getY(), plane.getY(), 1e-6);
        // G in the air starts raising the gear for the belly landing.
        key(GLFW.GLFW_KEY_G, 1);

        // Off the throttle, the nose held a little below the horizon until the belly touches down.
        Input.releaseKey(GLFW.GLFW_KEY_W);
        // Up to 300 frames holding the pitch between -2.5 and -1.5 degrees. Both keys are released
        // each frame, then at most one is pressed: at p = -1, numpad 8 lowers the nose; at p = -3,
        // numpad 5 raises it.
        for (int i = 0; i < 300 && !plane.isFlightDisabled() && !plane.isRemoved(); i++) {
            float p = pitch(twin(plane));
            Input.releaseKey(GLFW.GLFW_KEY_KP_5);
            Input.releaseKey(GLFW.GLFW_KEY_KP_8);
            if (p > -1.5F) {
                Input.pressKey(GLFW.GLFW_KEY_KP_8);
            } else if (p < -2.5F) {
                Input.pressKey(GLFW.GLFW_KEY_KP_5);
            }
            fly(1);
        }
        Input.releaseAll();
        assertFalse(plane.isRemoved(), "a level belly landing is no crash");
        // Gear progress of at least 0.78 shows that the gear was up at touchdown.
        assertTrue(plane.getGearProgress() >= 0.78F, "gear was up");
        assertTrue(plane.isFlightDisabled(), "gear-up landing disables the airframe");
        fly(2);
        assertTrue(hud().contains("AIRFRAME  DISABLED"));
    }

    @Test @Order(4)
    void m3StallAndWater() {
        Mig29Entity plane = board(120, 0);
        key(GLFW.GLFW_KEY_U, 1);
        takeOff(plane);
        fly(20);
        Input.releaseKey(GLFW.GLFW_KEY_W);
        // With the throttle off and S held, the plane slows until the HUD warns. The warning is
        // polled for up to 120 ticks.
        Input.pressKey(GLFW.GLFW_KEY_S);
        boolean warned = false;
        for (int i = 0; i < 120 && !warned; i++) {
            game.tick(1);
            warned = hud().contains("STALL  -  INCREASE THROTTLE / LOWER NOSE");
        }
        assertTrue(warned, "stall warning on the HUD");
        game.tick(2);
        // The server must agree that the plane stalled, with speed below 0.52.
        assertTrue(plane.isStalled() && plane.getSpeed() < 0.52F, "the server knows the plane stalled");
        // Cleans up by hand partway through, so the water plane is the only one in its column.
        clearPlanes();

        // A plane taxiing into water is disabled and throws its pilot out; it can't be boarded again.
        plane = board(160, 0);
        // A water patch at y = 65 covering x 156 to 164 and z 12 to 29, lying across the plane's
        // path south from z = 3.
        for (int x = 156; x < 165; x++) {
            for (int z = 12; z < 30; z++) {
                level.setBlock(new BlockPos(x, 65, z), Blocks.WATER.defaultBlockState(), 3);
            }
        }
        key(GLFW.GLFW_KEY_U, 1);
        Input.pressKey(GLFW.GLFW_KEY_W);
        // Taxis at full throttle for up to 100 frames until the server reports the plane as
        // water-disabled.
        for (int i = 0; i < 100 && !plane.isWaterDisabled(); i++) {
            fly(1);
        }
        fly(2);
        assertTrue(plane.isWaterDisabled() && plane.isFlightDisabled());
        assertFalse(plane.isEngineRunning());
        assertNull(game.player.getVehicle());
        assertNull(game.minecraft.player.getVehicle());
        assertFalse(FlightViewController.isActive());
        // The client camera is back on the player after the forced dismount.
        assertSame(game.minecraft.player, game.minecraft.getCameraEntity());
        Input.releaseAll();
        // Keys are released before the boarding attempt, so nothing else is held during the click.
        Input.useOnEntity(plane);
        game.tick(2);
        assertNull(game.player.getVehicle(), "a drowned plane can't be boarded");
    }

    // ---- M4 ----

    @Test @Order(5)
    void m4LockCyclesWithTabAndSpaceFiresAHomingMissile() {
        Mig29Entity plane = board(200, 0);
        key(GLFW.GLFW_KEY_U, 1);
        // Both zombies stand ahead along +z. The far one is 6 blocks off to the side and 5 blocks
        // further on.
        Monster near = spawnZombie(200.5, 90);
        Monster far = spawnZombie(206.5, 95);
        fly(5);
        assertEquals(near.getId(), plane.getLockTargetId(), "the best placed enemy is locked first");
        assertTrue(hud().contains("LOCKING"));

        // TAB, followed by one extra frame so the new lock reaches the server.
        key(GLFW.GLFW_KEY_TAB, 1);
        fly(1);
        assertEquals(far.getId(), plane.getLockTargetId(), "TAB cycles to the next enemy");
        fly(20);
        // Twenty frames of holding the same lock bring progress to 20, a full lock.
        assertEquals(20, plane.getLockProgress());

        key(GLFW.GLFW_KEY_SPACE, 1);
        assertEquals(14, plane.getMissileMask());
        assertEquals(1, missiles().size());
        // Gives the homing missile up to 40 frames to kill the locked zombie.
        for (int i = 0; i < 40 && far.isAlive(); i++) {
            fly(1);
        }
        assertFalse(far.isAlive(), "the homing missile hit the locked zombie");
        assertTrue(missiles().isEmpty(), "it exploded");

        // Three more pylons, then the trigger does nothing; infiniteMissiles fires without using pylons.
        key(GLFW.GLFW_KEY_SPACE, 20);
        assertEquals(0, plane.getMissileMask());
        // Forty frames let the missiles fired so far leave the list, so the empty check below only
        // sees new shots.
        fly(40);
        key(GLFW.GLFW_KEY_SPACE, 1);
        assertTrue(missiles().isEmpty(), "no missile left");
        // The command returns 1 when the gamerule is set.
        assertEquals(1, game.command("gamerule infiniteMissiles true"));
        fly(10);
        key(GLFW.GLFW_KEY_SPACE, 1);
        assertEquals(1, missiles().size());
        // Under infiniteMissiles a shot is fired while the mask stays at 0.
        assertEquals(0, plane.getMissileMask());
    }

    static Monster spawnZombie(double x, double z) {
        Monster zombie = EntityType.ZOMBIE.create(level);
        zombie.setPos(x, 65, z);
        // Disabling AI keeps the zombie in place as a fixed target.
        zombie.setNoAi(true); // a standing target
        level.addFreshEntity(zombie);
        return zombie;
    }

    static List<MissileEntity> missiles() {
        // Searches 300 blocks around the player so fast missiles are still counted.
        return level.getEntitiesOfClass(MissileEntity.class, game.player.getBoundingBox().inflate(300));
    }

    // ---- M5 ----

    @Test @Order(6)
    void m5ChaseCameraHudAndEngineSound() {
        Mig29Entity plane = board(240, 0);
        Entity camera = game.minecraft.getCameraEntity();
        // The chase camera is an armour stand. With the plane facing south, its z offset from the
        // plane equals CAMERA_DISTANCE, and it sits more than 4 blocks higher.
        assertInstanceOf(ArmorStand.class, camera);
        assertEquals(FlightViewController.CAMERA_DISTANCE, Math.abs(camera.getZ() - plane.getZ()), 0.01,
                "the camera trails the tail");
        assertTrue(camera.getY() > plane.getY() + 4);
        assertTrue(hud().contains("ENGINE    OFF  [U]"));

        key(GLFW.GLFW_KEY_U, 1);
        key(GLFW.GLFW_KEY_W, 20);
        List<String> hud = hud();
        // The HUD lines are passed as the failure message, so a mismatch shows what was actually
        // drawn.
        assertTrue(hud.containsAll(List.of("ENGINE    RUNNING", "ALTITUDE", "AIRSPEED", "GEAR      DOWN", "PITCH 0")), hud::toString);
        assertTrue(hud.stream().anyMatch(s -> s.startsWith("THROTTLE ") && !s.endsWith(" 0%")), hud::toString);
        // Exactly one instance of the engine loop is playing, not stacked copies.
        assertTrue(engineSounds() == 1, "engine loop playing");

        // S held for 60 ticks pulls the throttle back, and 60 more frames let it settle before the
        // engine is switched off.
        key(GLFW.GLFW_KEY_S, 60);
        fly(60);
        key(GLFW.GLFW_KEY_U, 1);
        assertFalse(plane.isEngineRunning());
        fly(2);
        assertEquals(0, engineSounds(), "engine loop stopped");
    }

    static long engineSounds() {
        // Counts playing sounds whose location is the engine loop's.
        return game.minecraft.getSoundManager().getPlaying().stream()
                .filter(s -> s.getLocation().equals(ModSounds.ENGINE_LOOP.get().getLocation())).count();
    }

    // ---- M3: crash (last: the blast kills the pilot) ----

    @Test @Order(9)
    void m3NoseDiveCrashExplodes() {
        Mig29Entity plane = board(280, 0);
        key(GLFW.GLFW_KEY_U, 1);
        takeOff(plane);
        fly(20);
        Input.releaseKey(GLFW.GLFW_KEY_KP_5);
        Input.pressKey(GLFW.GLFW_KEY_KP_8);
        // Numpad 8 held after takeoff drives the nose down, for up to 200 frames, until the plane
        // is removed.
        for (int i = 0; i < 200 && !plane.isRemoved(); i++) {
            fly(1);
        }
        assertTrue(plane.isRemoved(), "the plane is destroyed");
        assertNull(game.player.getVehicle());
        assertFalse(FlightViewController.isActive());
        // The explosion must appear among the sounds already played, looked up by path.
        assertTrue(game.minecraft.getSoundManager().getHistory().stream()
                .anyMatch(s -> s.getLocation().getPath().equals("entity.generic.explode")), "explosion heard");
        // Read after removal, this is the plane's last position. An air block below it is taken as
        // the crater.
        BlockPos crash = plane.blockPosition();
        assertTrue(level.getBlockState(crash.below()).isAir(), "crater");
    }
}
