/*
 * Orders the four strikes from the atlas's strike target screen and by direct network requests,
 * then checks messages, point costs, forced chunks, HUD text, blast positions and dropped items.
 * The methods run in a fixed order because they share one game, the player's point balance and the
 * BLASTS list. At start a Forge listener records the centre of each explosion whose direct source
 * is a DroneBombEntity, so blasts can be counted and located. order() opens the atlas, picks the
 * block under the cursor, right-clicks it and presses a button, and tickUntilIdle waits for
 * StrikeCoordinator to report the player idle.
 */
package com.bellaren.deathwithwings.strike;

import static org.junit.jupiter.api.Assertions.*;

import cn.bellaren.mig29.entity.Mig29Entity;

import com.bellaren.deathwithwings.client.EconomyClientState;
import com.bellaren.deathwithwings.entity.DroneBombEntity;
import com.bellaren.deathwithwings.network.ModNetworking;
import com.bellaren.isometricatlas.client.render.WorldSceneRenderer;
import com.bellaren.isometricatlas.client.screen.AtlasScreen;
import com.bellaren.isometricatlas.client.screen.StrikeTargetScreen;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.options.VideoSettingsScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.level.ExplosionEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.Game;
import standin.Input;

/** Strikes K1-K4, ordered from the atlas's strike target screen, and the rules they rest on. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StrikeJobsTest {
    /**
     * The screen area passed to pickDisplayedBlock to turn a cursor position into the block shown
     * there.
     */
    private static final WorldSceneRenderer.Area MAP = new WorldSceneRenderer.Area(12, 30, 403, 192);
    /**
     * Indexes into BUTTONS, one for each strike.
     */
    private static final int ARTILLERY = 0, MISSILE = 1, ROCKET = 2, MIG29 = 3;
    /**
     * Screen positions of the four strike buttons on the strike target screen, in the order of the
     * index constants above.
     */
    private static final int[][] BUTTONS = {{176, 112}, {213, 112}, {250, 112}, {213, 145}};
    /**
     * Shared by all tests. Tests that count blasts clear it first, and k2 relies on test 1 having
     * added none.
     */
    private static final List<Vec3> BLASTS = new ArrayList<>();

    @TempDir
    static Path dir;
    static Game game;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        game = Game.start(dir);
        level = game.player.serverLevel();
        // Detonate is posted for each explosion; only those set off directly by a drone bomb are
        // recorded.
        MinecraftForge.EVENT_BUS.addListener((ExplosionEvent.Detonate event) -> {
            if (event.getExplosion().getDirectSourceEntity() instanceof DroneBombEntity) {
                BLASTS.add(event.getExplosion().center());
            }
        });
        game.tick(60);
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /** Opens the atlas with I, right-clicks a live block south-east of the player and presses a strike button. */
    private static BlockPos order(int button) {
        return order(button, 300);
    }

    /**
     * The frame is drawn before the pick, so the block returned is the one displayed under the
     * cursor at y 126, which the right click then targets. In clickAt the last argument is the
     * button: 1 is right and 0 is left.
     */
    private static BlockPos order(int button, int mouseX) {
        Input.tapKey(GLFW.GLFW_KEY_I);
        game.tick(1);
        assertInstanceOf(AtlasScreen.class, game.minecraft.screen);
        game.frame();
        BlockPos target = WorldSceneRenderer.INSTANCE.pickDisplayedBlock(mouseX, 126, MAP);
        Input.clickAt(mouseX, 126, 1);
        assertInstanceOf(StrikeTargetScreen.class, game.minecraft.screen);
        Input.clickAt(BUTTONS[button][0], BUTTONS[button][1], 0);
        // Two ticks give the server time to act on the request and send its reply.
        game.tick(2);
        return target;
    }

    private static String lastMessage() {
        var messages = game.player.getReceivedMessages();
        // Takes the newest message the server player received; this throws if there are none.
        return messages.get(messages.size() - 1).message().getString();
    }

    private static String hud() {
        // Renders a frame and joins every drawn string with "|" so tests can search the on-screen
        // text.
        return String.join("|", game.frame().drawnStrings().stream().map(s -> s.text()).toList());
    }

    private static void tickUntilIdle(int max) {
        // Stops as soon as the coordinator reports no strike, then asserts idle, so a strike that
        // outlasts max ticks fails the test.
        for (int i = 0; i < max && StrikeCoordinator.isActive(game.player.getUUID()); i++) {
            game.tick(1);
        }
        assertFalse(StrikeCoordinator.isActive(game.player.getUUID()));
    }

    @Test
    @Order(1)
    void k1to4RefusedWithoutUnlockOrPoints() {
        ModNetworking.requestArtilleryStrike(20.5, 64, 20.5);
        game.tick(2);
        assertEquals("Reconnaissance must be unlocked first", lastMessage());
        // 25 points followed by purchaseEconomy(7, true) unlocks reconnaissance, and the balance
        // afterwards is 0 tenths, so the unlock used all 25.
        game.command("economy points add @s 25");
        ModNetworking.purchaseEconomy(7, true);
        game.tick(2);
        assertEquals("Reconnaissance unlocked", lastMessage());
        assertEquals(0, EconomyClientState.pointTenths());
        // With 0 points left, the missile (5) and the MiG-29 deployment (20) are both refused with
        // their costs in the message.
        ModNetworking.requestMissileStrike(20.5, 64, 20.5);
        game.tick(2);
        assertEquals("Not enough points: the strike costs 5", lastMessage());
        ModNetworking.requestMig29Deployment(20.5, 64, 20.5);
        game.tick(2);
        assertEquals("Not enough points: the strike costs 20", lastMessage());
        assertFalse(StrikeCoordinator.isActive(game.player.getUUID()));
        game.tick(40);
    }

    @Test
    @Order(2)
    void k2MissileStrike() {
        game.command("economy points add @s 100");
        BlockPos target = order(MISSILE);
        assertEquals("Missile strike confirmed", lastMessage());
        // pointTenths holds tenths of a point: 100 points is 1000, minus the missile's 5 points
        // (50 tenths) gives 950.
        assertEquals(950, EconomyClientState.pointTenths());
        // Chunks are force-loaded while the missile is in flight and released once the strike
        // ends.
        assertFalse(ForgeChunkManager.forcedChunks(level).isEmpty());
        assertTrue(hud().contains("Missile: impact in"), hud());
        tickUntilIdle(200);
        assertEquals(1, BLASTS.size());
        // Exactly one blast, within one block of the bottom centre of the block above the picked
        // target.
        assertTrue(BLASTS.get(0).distanceTo(Vec3.atBottomCenterOf(target.above())) < 1.0, BLASTS.toString());
        assertTrue(level.getBlockState(target).isAir());
        // strike block drops are on by default: the crater drops items
        assertFalse(level.getEntitiesOfClass(ItemEntity.class, new AABB(target).inflate(30)).isEmpty());
        assertTrue(ForgeChunkManager.forcedChunks(level).isEmpty());
        assertFalse(hud().contains("Missile"));
    }

    @Test
    @Order(3)
    void k1ArtilleryStrikeAndRefusalsWhileItRuns() {
        BLASTS.clear();
        int points = EconomyClientState.pointTenths();
        // Mouse x 126 picks a different block from the default 300.
        BlockPos target = order(ARTILLERY, 126);
        assertEquals("Artillery strike confirmed", lastMessage());
        assertEquals(points - 50, EconomyClientState.pointTenths());
        assertTrue(hud().contains("Artillery: first impact in"), hud());
        // While the artillery runs, a rocket request is refused as already under way, but the
        // MiG-29 request gets its own "unavailable here" refusal. The unchanged balance shows
        // neither refusal cost points.
        ModNetworking.requestRocketStrike(20.5, 64, 20.5);
        game.tick(2);
        assertEquals("A strike is already under way", lastMessage());
        ModNetworking.requestMig29Deployment(20.5, 64, 20.5);
        game.tick(2);
        assertEquals("MiG-29 deployment is unavailable here", lastMessage());
        assertEquals(points - 50, EconomyClientState.pointTenths());
        tickUntilIdle(1000);
        // The artillery strike fires 20 shells, each recorded as one drone-bomb blast.
        assertEquals(20, BLASTS.size());
        Vec3 centre = Vec3.atBottomCenterOf(target);
        for (Vec3 blast : BLASTS) {
            // impact radius 14.7; a shell hitting an earlier crater's rim bursts a little short
            assertTrue(Math.hypot(blast.x - centre.x, blast.z - centre.z) < 20.0, blast + " far from " + centre);
        }
        assertTrue(ForgeChunkManager.forcedChunks(level).isEmpty());
        // No drone bombs are left within 300 blocks once the strike is idle.
        assertTrue(level.getEntitiesOfClass(DroneBombEntity.class, new AABB(target).inflate(300)).isEmpty());
        assertFalse(hud().contains("Artillery"));
    }

    @Test
    @Order(4)
    void k3RocketStrikeWithBlockDropsOff() {
        // Video Settings: the mod's "Strike Block Drops" toggle (second added row) set to OFF
        game.minecraft.setScreen(new VideoSettingsScreen(null));
        // The click flips the drops toggle, and the HUD text confirms it reads OFF.
        Input.clickAt(133, 71, 0);
        assertTrue(hud().contains("Strike Block Drops: OFF"), hud());
        Input.tapKey(GLFW.GLFW_KEY_ESCAPE);
        // Items left from k2's crater are removed, so the check below only sees drops from this
        // strike.
        level.getEntitiesOfClass(ItemEntity.class, new AABB(BlockPos.ZERO).inflate(300)).forEach(e -> e.discard());
        BLASTS.clear();
        int points = EconomyClientState.pointTenths();
        BlockPos target = order(ROCKET);
        assertEquals("MLRS strike confirmed", lastMessage());
        // The MLRS costs 60 tenths (6 points) and lands 6 blasts.
        assertEquals(points - 60, EconomyClientState.pointTenths());
        assertTrue(hud().contains("MLRS: first impact in"), hud());
        tickUntilIdle(600);
        assertEquals(6, BLASTS.size());
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(target).inflate(40)).isEmpty());
        assertTrue(ForgeChunkManager.forcedChunks(level).isEmpty());
    }

    @Test
    @Order(5)
    void k4Mig29Deployment() {
        int points = EconomyClientState.pointTenths();
        BlockPos target = order(MIG29);
        assertEquals("MiG-29 deployed", lastMessage());
        assertEquals(points - 200, EconomyClientState.pointTenths());
        List<Mig29Entity> planes = level.getEntitiesOfClass(Mig29Entity.class, new AABB(target).inflate(3));
        assertEquals(1, planes.size());
        // The plane is placed 1.05 blocks above the target block's Y.
        assertEquals(target.getY() + 1.05, planes.get(0).getY(), 0.01);
        // The client level holds an entity with the same id, so the plane reached the client.
        assertNotNull(game.minecraft.level.getEntity(planes.get(0).getId()));
    }

    @Test
    @Order(6)
    void k1to3RefusedUndergroundOrForUnloadedTargets() {
        // x 3000 is far outside the loaded area, so the target itself is refused.
        ModNetworking.requestArtilleryStrike(3000.5, 64, 0.5);
        game.tick(2);
        assertEquals("The target area is not loaded", lastMessage());
        // At 200, 200 the target passes the load check, but the artillery also needs its firing
        // path loaded.
        ModNetworking.requestArtilleryStrike(200.5, 64, 200.5);
        game.tick(2);
        assertEquals("Artillery: the firing path is not loaded", lastMessage());
        // A stone block 15 above the player makes missile and rocket strikes unavailable. It is
        // removed afterwards so later tests start with open sky.
        BlockPos roof = game.player.blockPosition().above(15);
        level.setBlock(roof, Blocks.STONE.defaultBlockState(), 3);
        ModNetworking.requestMissileStrike(20.5, 64, 20.5);
        game.tick(2);
        assertEquals("Missile strikes are unavailable here", lastMessage());
        ModNetworking.requestRocketStrike(20.5, 64, 20.5);
        game.tick(2);
        assertEquals("MLRS strikes are unavailable here", lastMessage());
        level.setBlock(roof, Blocks.AIR.defaultBlockState(), 3);
        assertFalse(StrikeCoordinator.isActive(game.player.getUUID()));
    }

    @Test
    @Order(7)
    void k3PathChunksReleasedOnLogout() {
        order(ROCKET);
        assertEquals("MLRS strike confirmed", lastMessage());
        assertFalse(ForgeChunkManager.forcedChunks(level).isEmpty());
        // Removing the player from the player list logs them out. One server tick is then enough
        // to release the strike's forced chunks and end the strike.
        game.server.getPlayerList().remove(game.player);
        game.server.tickServer();
        assertTrue(ForgeChunkManager.forcedChunks(level).isEmpty());
        assertFalse(StrikeCoordinator.isActive(game.player.getUUID()));
    }
}
