/*
 * Tests the atlas and minimap client features through keys, screens and the mouse, with methods
 * run in a fixed order because they share one game, its config files, points and screen state.
 * Before start, two client property files set the live feed to Low and strike block drops to off.
 * After start, a waypoint archive is saved under the file name hashed from the world key without a
 * world id and dated an hour ahead, and a3 later finds it under the key that includes the id. A
 * column of obsidian near spawn gives the minimap dark pixels to count. Atlas pan, zoom and
 * rotation are measured by which block pickDisplayedBlock reports under fixed screen points.
 */
package com.bellaren.isometricatlas.client;

import static org.junit.jupiter.api.Assertions.*;

import cn.bellaren.mig29.entity.Mig29Entity;
import cn.bellaren.mig29.registry.ModItems;

import com.bellaren.deathwithwings.network.ModNetworking;
import com.bellaren.isometricatlas.client.render.WorldSceneRenderer;
import com.bellaren.isometricatlas.client.screen.AtlasScreen;
import com.bellaren.isometricatlas.client.screen.StrikeTargetScreen;

import com.bellaren.isometricatlas.client.data.MapArchive;
import com.bellaren.isometricatlas.client.data.Waypoint;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.options.VideoSettingsScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelResource;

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

/** Atlas / UAV reconnaissance jobs A1-A4, driven through keys, screens and the mouse. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AtlasJobsTest {
    /**
     * The screen area passed to pickDisplayedBlock to map a cursor position to the block displayed
     * there.
     */
    private static final WorldSceneRenderer.Area MAP = new WorldSceneRenderer.Area(12, 30, 403, 192);

    /**
     * A fixed UUID keeps the waypoint equal to the one loaded back, which a3 compares with equals.
     */
    private static final Waypoint DEPOT = new Waypoint(new UUID(1, 2), "Depot", 40.5, 64, -20.5, 0xFF0000, 1, false);

    @TempDir
    static Path dir;
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        // The config files are written before Game.start so they are in place when the game
        // starts.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/deathwithwings-live-image.properties"), "mode=LOW\n");
        Files.writeString(dir.resolve("config/deathwithwings-client.properties"), "strikeDestroyedBlocksDrop=false\n");
        game = Game.start(dir);
        // The file name is the SHA-256 hex of the world key with an empty id suffix, the form
        // without the world id.
        Path legacy = dir.resolve("config/isometricatlas/maps").resolve(sha256(worldKey("")) + ".iatlas");
        // saveAsync writes in the background, so the loop polls every 20 ms, up to 100 times (2
        // seconds), for the file to appear.
        MapArchive.saveAsync(legacy, new MapArchive.ArchiveData(Map.of(), List.of(DEPOT)));
        for (int i = 0; i < 100 && !Files.exists(legacy); i++) {
            Thread.sleep(20);
        }
        // The archive's modification time is set one hour after now.
        Files.setLastModifiedTime(legacy, FileTime.fromMillis(System.currentTimeMillis() + 3_600_000L));
        // Seven obsidian blocks, y 65 to 71, at x 4 and z 4.
        for (int y = 65; y < 72; y++) {
            game.player.serverLevel().setBlock(new BlockPos(4, y, 4), Blocks.OBSIDIAN.defaultBlockState(), 3);
        }
        game.tick(5);
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    private static String text(GuiGraphics frame) {
        return String.join("|", frame.drawnStrings().stream().map(s -> s.text()).toList());
    }

    private static String settings() {
        return text(game.frame());
    }

    /** Dark (obsidian) pixels inside the minimap's map area, or -1 when no minimap is drawn there. */
    private static int minimapObsidianPixels() {
        BufferedImage image = game.frame().image();
        // If the sampled pixel's green channel is not above its red channel, the method treats the
        // minimap as not drawn and returns -1.
        int centre = image.getRGB(30, 80);
        if (((centre >> 8) & 0xFF) <= ((centre >> 16) & 0xFF)) {
            return -1;
        }
        int dark = 0;
        // Counts pixels in the 85-by-85 square from 13 to 97 whose red, green and blue are all
        // below 0x40.
        for (int x = 13; x < 98; x++) {
            for (int y = 13; y < 98; y++) {
                int rgb = image.getRGB(x, y);
                dark += ((rgb >> 16) & 0xFF) < 0x40 && ((rgb >> 8) & 0xFF) < 0x40 && (rgb & 0xFF) < 0x40 ? 1 : 0;
            }
        }
        return dark;
    }

    /**
     * Each Z press moves the minimap to the next zoom level. The level is asserted before the dark
     * pixels are counted.
     */
    private static int zoomTo(int level) throws InterruptedException {
        Input.tapKey(GLFW.GLFW_KEY_Z);
        game.tick(1);
        assertEquals(level, MapManager.INSTANCE.minimapZoomLevel());
        Thread.sleep(60); // the minimap is redrawn at most every 50 ms
        return minimapObsidianPixels();
    }

    @Test
    @Order(1)
    void a1LiveFeedAndStrikeDropsSettings() throws Exception {
        game.tick(60);
        Input.tapKey(GLFW.GLFW_KEY_I);
        game.tick(1);
        assertNull(game.minecraft.screen, "no atlas before the reconnaissance unlock");
        assertEquals(-1, minimapObsidianPixels());
        game.command("economy points add @s 25");
        // Same unlock as in the strike tests: 25 points spent on purchase 7.
        ModNetworking.purchaseEconomy(7, true);
        game.tick(60);
        assertTrue(minimapObsidianPixels() > 0, "minimap with the saved Low setting");
        game.minecraft.setScreen(new VideoSettingsScreen(null));
        assertTrue(settings().contains("UAV Live Feed: Low"), settings());
        assertTrue(settings().contains("Strike Block Drops: OFF"), settings());
        // The first added video-settings row toggles strike drops, and the new value is written to
        // the client properties file at once.
        Input.clickAt(133, 71, 0);
        assertTrue(settings().contains("Strike Block Drops: ON"), settings());
        assertTrue(Files.readString(dir.resolve("config/deathwithwings-client.properties"))
                .contains("strikeDestroyedBlocksDrop=true"));
        // The row above cycles the live feed. From Low one click gives Off, and a later click
        // gives On, each saved to its properties file.
        Input.clickAt(133, 46, 0);
        assertTrue(settings().contains("UAV Live Feed: Off"), settings());
        assertTrue(Files.readString(dir.resolve("config/deathwithwings-live-image.properties")).contains("mode=OFF"));
        Input.tapKey(GLFW.GLFW_KEY_ESCAPE);
        // With the feed off, neither the minimap nor the atlas is shown.
        assertEquals(-1, minimapObsidianPixels());
        Input.tapKey(GLFW.GLFW_KEY_I);
        game.tick(1);
        assertNull(game.minecraft.screen, "the atlas stays closed while the live feed is off");
        game.minecraft.setScreen(new VideoSettingsScreen(null));
        Input.clickAt(133, 46, 0);
        assertTrue(settings().contains("UAV Live Feed: On"), settings());
        assertTrue(Files.readString(dir.resolve("config/deathwithwings-live-image.properties")).contains("mode=ON"));
        Input.tapKey(GLFW.GLFW_KEY_ESCAPE);
    }

    @Test
    @Order(2)
    void a2MinimapShowsLiveChunksAndZCyclesZoom() throws Exception {
        game.tick(60);
        int near = minimapObsidianPixels();
        int middle = zoomTo(1);
        int far = zoomTo(2);
        int nearAgain = zoomTo(0);
        // Wider zoom levels shrink the obsidian column, so the dark count falls or holds. Three
        // presses cycle 0, 1, 2 and back to 0, which must give the same count as before.
        assertTrue(near > middle && middle >= far, near + " " + middle + " " + far);
        assertEquals(near, nearAgain);
    }

    @Test
    @Order(3)
    void a3AtlasPanRotateZoomHoverReset() throws Exception {
        Input.tapKey(GLFW.GLFW_KEY_I);
        game.tick(1);
        assertInstanceOf(AtlasScreen.class, game.minecraft.screen);
        assertTrue(text(game.frame()).contains("UAV Reconnaissance: live feed"));
        BlockPos east = WorldSceneRenderer.INSTANCE.pickDisplayedBlock(300, 126, MAP);
        // hover: the block under the cursor is outlined in white
        assertEquals(0, whitePixelsAround(300, 126));
        Input.moveMouseTo(300, 126);
        assertTrue(whitePixelsAround(300, 126) > 0);
        // pan: drag with the left button, the block follows the cursor
        Input.pressMouse(0);
        Input.moveMouseTo(280, 126);
        Input.moveMouseTo(260, 126);
        Input.releaseMouse(0);
        game.frame();
        BlockPos dragged = WorldSceneRenderer.INSTANCE.pickDisplayedBlock(260, 126, MAP);
        assertTrue(distance(dragged, east) <= 2, dragged + " vs " + east);
        // zoom: the wheel brings a far point nearer the centre on screen
        BlockPos middle = WorldSceneRenderer.INSTANCE.pickDisplayedBlock(213, 126, MAP);
        BlockPos far = WorldSceneRenderer.INSTANCE.pickDisplayedBlock(300, 126, MAP);
        Input.moveMouseTo(213, 126);
        // Three wheel steps at the centre zoom in, so the block now at x 300 is less than 70
        // percent as far from the centre block as before.
        Input.scroll(3);
        BlockPos zoomed = pickAfterRedraw(300, 126);
        assertTrue(distance(zoomed, middle) < 0.7 * distance(far, middle), zoomed + " " + far + " " + middle);
        // rotate: a middle-button drag turns the map around the player; Reset view turns it back
        Input.pressMouse(2);
        Input.moveMouseTo(233, 126);
        Input.moveMouseTo(263, 126);
        Input.releaseMouse(2);
        BlockPos turned = pickAfterRedraw(300, 126);
        assertTrue(distance(turned, zoomed) > 6, turned + " " + zoomed);
        // This point is the Reset view button. After the reset the yaw is 45 degrees and the pick
        // again matches the zoomed view, so the zoom stays while the rotation is undone.
        Input.clickAt(396, 15, 0);
        assertEquals(45.0F, MapManager.INSTANCE.mapYawDegrees(), 0.01F);
        BlockPos back = pickAfterRedraw(300, 126);
        assertTrue(distance(back, zoomed) <= 2, back + " " + zoomed);
        Input.tapKey(GLFW.GLFW_KEY_I);
        assertNull(game.minecraft.screen);
        // this world's own waypoint archive (an older one without the world id, migrated) is loaded
        String id = Files.readString(game.server.getWorldPath(LevelResource.ROOT).resolve("data/isometricatlas-world-id.txt"));
        Path archive = dir.resolve("config/isometricatlas/maps").resolve(sha256(worldKey("|id:" + UUID.fromString(id))) + ".iatlas");
        assertEquals("Depot", MapArchive.loadWaypoints(archive).get(0).name());
        // Reads MapManager's private waypoints field by reflection to check that it holds exactly
        // the saved waypoint.
        Field waypoints = MapManager.class.getDeclaredField("waypoints");
        waypoints.setAccessible(true);
        assertEquals(List.of(DEPOT), waypoints.get(MapManager.INSTANCE));
    }

    /**
     * Counts exactly opaque white pixels in the 20-by-20 square from x-10 to x+9 and y-10 to y+9.
     */
    private static int whitePixelsAround(int mouseX, int mouseY) {
        BufferedImage image = game.frame().image();
        int white = 0;
        for (int x = mouseX - 10; x < mouseX + 10; x++) {
            for (int y = mouseY - 10; y < mouseY + 10; y++) {
                white += image.getRGB(x, y) == 0xFFFFFFFF ? 1 : 0;
            }
        }
        return white;
    }

    private static double distance(BlockPos a, BlockPos b) {
        // Horizontal distance only; Y is ignored.
        return Math.hypot(a.getX() - b.getX(), a.getZ() - b.getZ());
    }

    private static BlockPos pickAfterRedraw(int x, int y) throws InterruptedException {
        Thread.sleep(80); // the atlas is redrawn at most every 67 ms
        game.frame();
        return WorldSceneRenderer.INSTANCE.pickDisplayedBlock(x, y, MAP);
    }

    private static String worldKey(String id) {
        // The world key joins the absolute, normalized world path, the optional id suffix and the
        // overworld dimension.
        return "singleplayer:" + game.server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize() + id
                + "|dimension:minecraft:overworld";
    }

    private static String sha256(String value) throws Exception {
        // Hashes the UTF-8 bytes with SHA-256 and writes them as lowercase hex, the archive file
        // name.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Moving the cursor before rendering lets the returned text include any tooltip for that
     * point.
     */
    private static String hover(int x, int y) {
        Input.moveMouseTo(x, y);
        return text(game.frame());
    }

    private static void openStrikeScreen() {
        // The atlas is opened only when no screen is up, so a strike screen can follow an atlas
        // that is already open.
        if (game.minecraft.screen == null) {
            Input.tapKey(GLFW.GLFW_KEY_I);
            game.tick(1);
            game.frame();
        }
        assertInstanceOf(AtlasScreen.class, game.minecraft.screen);
        // A right click on the map at x 300 opens the strike target screen for that block.
        Input.clickAt(300, 126, 1);
        assertInstanceOf(StrikeTargetScreen.class, game.minecraft.screen);
    }

    @Test
    @Order(4)
    void a4StrikeTargetScreenButtons() {
        openStrikeScreen();
        // With 0 points, artillery shows as Unavailable. Clicking it leaves the screen open and
        // sends no message.
        assertTrue(hover(176, 112).contains("Unavailable"));
        int messages = game.player.getReceivedMessages().size();
        Input.clickAt(176, 112, 0);
        game.tick(2);
        assertInstanceOf(StrikeTargetScreen.class, game.minecraft.screen);
        assertEquals(messages, game.player.getReceivedMessages().size());
        Input.tapKey(GLFW.GLFW_KEY_ESCAPE);
        // With 5 points, artillery and the missile (5 each) are offered, but not the MLRS (6) or
        // the MiG-29 (20). Adding 20 more makes 25 and enables all four.
        game.command("economy points add @s 5");
        game.tick(2);
        openStrikeScreen();
        assertTrue(hover(176, 112).contains("Artillery (5 P)"));
        assertTrue(hover(213, 112).contains("Cruise missile (5 P)"));
        assertTrue(hover(250, 112).contains("Unavailable"));
        assertTrue(hover(213, 145).contains("Unavailable"));
        Input.tapKey(GLFW.GLFW_KEY_ESCAPE);
        game.command("economy points add @s 20");
        game.tick(2);
        openStrikeScreen();
        assertTrue(hover(250, 112).contains("MLRS (6 P)"));
        assertTrue(hover(213, 145).contains("MiG-29 (20 P)"));
        // Ordering the missile closes the screen.
        Input.clickAt(213, 112, 0);
        assertNull(game.minecraft.screen);
        game.tick(2);
        // while the missile flies: countdown on the atlas, every button unavailable
        openStrikeScreen();
        // While the missile flies, the screen shows its countdown and the buttons read
        // Unavailable.
        assertTrue(hover(213, 145).contains("Missile: impact in"));
        assertTrue(hover(213, 145).contains("Unavailable"));
        Input.tapKey(GLFW.GLFW_KEY_ESCAPE);
        Input.tapKey(GLFW.GLFW_KEY_I);
    }

    @Test
    @Order(5)
    void a4StrikesOfferedAgainAfterLeavingDuringAnMlrsStrike() {
        // After the missile the balance is 25 - 5 = 20 points, and the MLRS below takes 6, leaving
        // 14.
        game.tick(400); // the missile lands
        openStrikeScreen();
        Input.clickAt(250, 112, 0);
        game.tick(2);
        assertTrue(text(game.frame()).contains("MLRS: first impact in"));
        // The game is restarted from the same directory while the MLRS strike runs. Afterwards no
        // MLRS countdown shows, and with 14 points the MLRS is offered again.
        game.stop();
        game = Game.start(dir);
        game.tick(60);
        assertFalse(text(game.frame()).contains("MLRS"));
        openStrikeScreen();
        assertTrue(hover(250, 112).contains("MLRS (6 P)"));
        Input.tapKey(GLFW.GLFW_KEY_ESCAPE);
        Input.tapKey(GLFW.GLFW_KEY_I);
    }

    @Test
    @Order(6)
    void a2a3BlockedAboardTheMig29() {
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MIG29_DEPLOYER.get()));
        game.tick(2);
        // A pitch of 60 degrees looks down, so using the deployer places a plane near the player.
        Input.setRotation(0.0F, 60.0F);
        Input.useItem();
        game.tick(2);
        Mig29Entity plane = game.player.serverLevel()
                .getEntitiesOfClass(Mig29Entity.class, game.player.getBoundingBox().inflate(30)).get(0);
        // Using the plane mounts it, which the vehicle check confirms.
        Input.useOnEntity(plane);
        game.tick(2);
        assertSame(plane, game.player.getVehicle());
        assertEquals(-1, minimapObsidianPixels());
        Input.tapKey(GLFW.GLFW_KEY_I);
        game.tick(1);
        assertNull(game.minecraft.screen);
    }
}
