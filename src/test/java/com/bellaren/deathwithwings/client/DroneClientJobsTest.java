/*
 * Checks what the drone pilot's client shows and plays: HUD text, damage flash, distant explosion
 * volume, battery readout, lava fog, engine sounds and silence while paused. Both tests share one
 * game. The game is started once with mob spawning off and the remote-control visor put on,
 * because launching and pairing ask for the headgear. The tests carry no order, so each one starts
 * with clear(). The first test takes the visor off to end the FPV flight and puts it back on
 * before it returns, so the other test can still pair.
 */
package com.bellaren.deathwithwings.client;

import static org.junit.jupiter.api.Assertions.*;

import com.bellaren.deathwithwings.entity.FpvDroneEntity;
import com.bellaren.deathwithwings.entity.LavaTolokaEntity;
import com.bellaren.deathwithwings.entity.VampireDroneEntity;
import com.bellaren.deathwithwings.item.ModItems;
import com.bellaren.deathwithwings.sound.ModSounds;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.Game;
import standin.Input;

/** D4: what the drone pilot's client shows and plays. */
class DroneClientJobsTest {
    @TempDir
    static Path dir;
    static Game game;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        game = Game.start(dir);
        level = game.server.overworld();
        game.command("/gamerule doMobSpawning false");   // no invader groups (I1) shooting at the drones
        hold(ModItems.REMOTE_CONTROL_VISOR.get(), 1);
        Input.useItem();
        game.tick(1);
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    static void hold(Item item, int count) {
        // Forces slot 0 to be the selected slot, so later uses and clicks act on this stack.
        game.player.getInventory().selected = 0;
        game.player.getInventory().setItem(0, new ItemStack(item, count));
        game.tick(1);
    }

    static <T extends Entity> T placeAndPair(Item item, BlockPos on, Class<T> type) {
        hold(item, 1);
        // Places the drone on the top face of the block, finds it within 4 blocks of that block,
        // then right-clicks it to pair. Eight ticks are given for control to be confirmed on the
        // client.
        Input.useOnBlock(on, Direction.UP);
        game.tick(2);
        T drone = level.getEntitiesOfClass(type, new AABB(on).inflate(4)).get(0);
        Input.useOnEntity(drone);
        game.tick(8);
        assertTrue(ClientDroneController.isControlling());
        return drone;
    }

    static void holdKey(int key, int ticks) {
        // No tick follows the release. The release takes effect on whatever tick the caller runs
        // next.
        Input.pressKey(key);
        game.tick(ticks);
        Input.releaseKey(key);
    }

    static boolean heard(SoundEvent sound, List<SoundInstance> sounds) {
        // Sound instances are matched by location only, ignoring volume and pitch.
        return sounds.stream().anyMatch(s -> s.getLocation().equals(sound.getLocation()));
    }

    /** Nothing but the player about. */
    static void clear() {
        // Removes every entity except the player within 64 blocks, so each test starts from a bare
        // area.
        for (Entity e : level.getEntitiesOfClass(Entity.class, new AABB(game.player.blockPosition()).inflate(64)))
            if (e != game.player) e.discard();
        game.tick(1);
    }

    @Test
    void d4HudDamageFeedbackAndDistantExplosion() {
        clear();
        // A villager with no AI, standing 3 blocks south of the drone's spot, gives the HUD a
        // fixed target whose name it should show.
        Villager villager = EntityType.VILLAGER.create(level);
        villager.setNoAi(true);
        villager.moveTo(0.5, 65, 7.0, 0, 0);
        level.addFreshEntity(villager);
        VampireDroneEntity drone = placeAndPair(ModItems.VAMPIRE.get(), new BlockPos(0, 64, 4), VampireDroneEntity.class);
        game.tick(20);
        GuiGraphics hud = game.frame();
        // Locale.ROOT keeps the decimal point the same on every system, so the X coordinate text
        // matches the HUD's.
        assertTrue(hud.hasDrawnText(String.format(java.util.Locale.ROOT, "X   %.2f", drone.getX())), hud.drawnText());
        assertTrue(hud.hasDrawnText("> " + I18n.get("screen.deathwithwings.drone_hud.bombs", 4)));
        assertTrue(hud.hasDrawnText(I18n.get("screen.deathwithwings.drone_hud.damage", "0")));
        assertTrue(hud.hasDrawnText(villager.getDisplayName().getString()), "target name");
        assertTrue(hud.drawnStrings().stream().anyMatch(s -> s.text().equals("S")), "compass");

        // Three points of generic damage should start the red flash, play the damage sound and
        // move the HUD damage figure from "0" to "10".
        drone.hurt(level.damageSources().generic(), 3.0F);
        game.tick(2);
        assertTrue(ClientDroneController.getDamageFlashAlpha() > 0);
        assertTrue(heard(ModSounds.DRONE_DAMAGE.get(), game.minecraft.getSoundManager().getHistory()));
        assertTrue(game.frame().hasDrawnText(I18n.get("screen.deathwithwings.drone_hud.damage", "10")));

        // flown out of earshot and shot down: the pilot still hears the blast
        villager.discard();
        // Fifteen ticks of Space and 160 of W fly the drone more than 64 blocks away before it is
        // shot down.
        holdKey(GLFW.GLFW_KEY_SPACE, 15);
        holdKey(GLFW.GLFW_KEY_W, 160);
        assertTrue(drone.distanceTo(game.player) > 64, "far: " + drone.distanceTo(game.player));
        drone.hurt(level.damageSources().generic(), 100.0F);
        game.tick(2);
        assertTrue(drone.isRemoved());
        // The explosion must be heard with volume 1.2 + 4.5 × 0.45 = 3.225, within 0.01, even at
        // that distance.
        assertTrue(game.minecraft.getSoundManager().getHistory().stream().anyMatch(s ->
                s.getLocation().equals(SoundEvents.GENERIC_EXPLODE.value().getLocation())
                        && Math.abs(s.getVolume() - (1.2F + 4.5F * 0.45F)) < 0.01F));
        assertFalse(ClientDroneController.isControlling());
        String lost = Component.translatable("message.deathwithwings.drone_signal_lost").getString();
        // The lost-signal message is compared in its translated form, as the client received it.
        assertTrue(game.minecraft.player.getReceivedMessages().stream().anyMatch(m -> m.message().getString().equals(lost)));

        // the FPV's HUD shows its battery
        hold(ModItems.FPV.get(), 1);
        Input.setRotation(0, -30);
        Input.useItem();
        // Using the FPV while looking 30 degrees up launches it. Twelve ticks later it is the
        // active controlled entity.
        game.tick(12);
        FpvDroneEntity fpv = (FpvDroneEntity) ClientDroneController.getActiveEntity();
        // The battery HUD line is formatted with no decimals, the same way.
        assertTrue(game.frame().hasDrawnText(I18n.get("screen.deathwithwings.drone_hud.battery",
                String.format(java.util.Locale.ROOT, "%.0f", fpv.getBatteryPercent()))));
        // Emptying the head slot fires the equipment-change handler that ends the FPV flight and
        // discards it.
        game.player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);   // ends the flight
        game.tick(2);
        // The visor goes back on, because the other test needs it to pair.
        hold(ModItems.REMOTE_CONTROL_VISOR.get(), 1);
        Input.useItem();
        game.tick(1);
    }

    @Test
    void d4LavaVisionEngineSoundsAndSilenceWhilePaused() {
        clear();
        // A lava block 7 × 7 × 11: x from -3 to 3, y from 58 to 64, z from -12 to -2.
        for (int x = -3; x <= 3; x++) for (int y = 58; y <= 64; y++) for (int z = -12; z <= -2; z++)
            level.setBlock(new BlockPos(x, y, z), Blocks.LAVA.defaultBlockState(), 3);
        hold(ModItems.VAMPIRE.get(), 1);
        // A second drone is placed and left unpaired. The test then expects both the lava toloka
        // engine and the drone flight sound to be playing.
        Input.useOnBlock(new BlockPos(2, 64, 1), Direction.UP);   // a parked drone nearby
        LavaTolokaEntity toloka = placeAndPair(ModItems.LAVA_TOLOKA.get(), new BlockPos(0, 64, -3), LavaTolokaEntity.class);
        game.tick(5);
        List<SoundInstance> playing = game.minecraft.getSoundManager().getPlaying();
        assertTrue(heard(ModSounds.LAVA_TOLOKA_ENGINE.get(), playing), playing.toString());
        assertTrue(heard(ModSounds.DRONE_FLIGHT.get(), playing), playing.toString());

        // Shift is held for 30 ticks, then one frame is drawn so the fog distances and colour are
        // computed for the check.
        holdKey(GLFW.GLFW_KEY_LEFT_SHIFT, 30);
        game.frame();
        float[] fog = game.minecraft.gameRenderer.getFogDistances();
        assertEquals(96.0F, fog[1], "lava fog pushed away");
        assertEquals(0.34F, game.minecraft.gameRenderer.getFogColor()[0], 0.001F);

        // Escape pauses the client. Every sound stops, and a local sound played while paused does
        // not enter the history.
        Input.tapKey(GLFW.GLFW_KEY_ESCAPE);
        game.tick(2);
        assertTrue(game.minecraft.isPaused());
        assertTrue(game.minecraft.getSoundManager().getPlaying().isEmpty());
        int heardBefore = game.minecraft.getSoundManager().getHistory().size();
        game.minecraft.level.playLocalSound(0, 65, 0, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 1, 1, false);
        assertEquals(heardBefore, game.minecraft.getSoundManager().getHistory().size(), "silent while paused");
        // The second Escape resumes play. The engine loop must start again and the toloka must
        // still be controlled.
        Input.tapKey(GLFW.GLFW_KEY_ESCAPE);
        game.tick(3);
        assertTrue(heard(ModSounds.LAVA_TOLOKA_ENGINE.get(), game.minecraft.getSoundManager().getPlaying()));
        assertTrue(toloka.isControlled());
        // O ends control from the client side.
        Input.tapKey(GLFW.GLFW_KEY_O);
        game.tick(3);
        assertFalse(ClientDroneController.isControlling());
        clear();
    }
}
