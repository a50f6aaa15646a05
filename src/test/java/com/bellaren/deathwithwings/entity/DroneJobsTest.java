/*
 * Exercises the drone items in the overworld of one Game shared by the class. It covers launching
 * and steering an FPV drone, the Vampire drone from placing and pairing through flying, bombing,
 * loading, repairing, pickup and water, and the Tolokas sailing on water and lava, plus the drone
 * game rules. No test order is declared and all tests share one world, so each begins with
 * reset(). reset() takes off the headgear (which ends any control), rebuilds a flat stone floor
 * with air above, removes non-player entities within 64 blocks and restores the player. The
 * helpers hold items in hotbar slot 0, equip the visor by using it, and check chat by translated
 * text, while keys, clicks and entity use go through Input.
 */
package com.bellaren.deathwithwings.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.bellaren.deathwithwings.ModGameRules;
import com.bellaren.deathwithwings.client.ClientDroneController;
import com.bellaren.deathwithwings.item.DroneItemState;
import com.bellaren.deathwithwings.item.ModItems;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.Game;
import standin.Input;

/** Drone jobs D1–D3 and the W6 game rules, driven as a player does. */
class DroneJobsTest {
    /**
     * Static, so one world folder serves all tests.
     */
    @TempDir
    static Path dir;
    static Game game;
    /**
     * The overworld is cached once, and every block edit and entity search below uses it.
     */
    static ServerLevel level;

    @BeforeAll
    static void start() {
        game = Game.start(dir);
        level = game.server.overworld();
        game.command("/gamerule doMobSpawning false");   // no invader groups (I1) shooting at the drones
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    static void hold(Item item, int count) {
        // Selecting slot 0 makes the given stack the main-hand item. Items.AIR with a count of 0
        // leaves the hand empty.
        game.player.getInventory().selected = 0;
        game.player.getInventory().setItem(0, new ItemStack(item, count));
        game.tick(1);
    }

    static void wearHeadgear() {
        // The visor goes onto the head when it is used from the hand.
        hold(ModItems.REMOTE_CONTROL_VISOR.get(), 1);
        Input.useItem();
        game.tick(1);
    }

    static <T extends Entity> List<T> near(Class<T> type) {
        // Searches 64 blocks around the player's block, which is the same range reset() clears.
        return level.getEntitiesOfClass(type, new AABB(game.player.blockPosition()).inflate(64));
    }

    static boolean told(Player player, String key) {
        // Only an exact match counts, so this suits messages without arguments. Any received
        // message may match, not just the last one.
        String text = Component.translatable(key).getString();
        return player.getReceivedMessages().stream().anyMatch(m -> m.message().getString().equals(text));
    }

    /** No headgear (which ends any control), no drones about, full health, flat ground. */
    static void reset() {
        // Control ends first, before the entities around the player are removed.
        takeOffHeadgear();
        // Stone fills y 58–64 over x −6..6 and z −14..14, with air up to y 80, so the player set
        // at y 65 stands on the top layer.
        fill(-6, 6, 58, 64, -14, 14, Blocks.STONE);
        fill(-6, 6, 65, 80, -14, 14, Blocks.AIR);
        for (Entity e : near(Entity.class)) if (!(e instanceof Player)) e.discard();
        game.player.setHealth(game.player.getMaxHealth());
        game.player.setPos(0.5, 65.0, 0.5);
        // Clears any leftover velocity so the player does not drift after being moved.
        game.player.setDeltaMovement(Vec3.ZERO);
        game.tick(2);
    }

    static void takeOffHeadgear() {
        game.player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        game.tick(1);
    }

    static void flyTicks(int key, int ticks) {
        // The key stays held for the given number of ticks and is then released.
        Input.pressKey(key);
        game.tick(ticks);
        Input.releaseKey(key);
    }

    static void fill(int x0, int x1, int y0, int y1, int z0, int z1, Block block) {
        // Flag 3 updates neighbours and sends the change to clients.
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++)
            level.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 3);
    }

    static boolean rule(GameRules.Key<GameRules.BooleanValue> key) {
        // Reads the boolean game rule from the cached level.
        return level.getGameRules().getBoolean(key);
    }

    @Test
    void d1FpvLaunchFlyExplode() {
        reset();
        // Two drones are held, so the launch can be checked by one being left in hand.
        hold(ModItems.FPV.get(), 2);
        Input.setRotation(0, 0);
        Input.useItem();
        game.tick(2);
        assertTrue(near(FpvDroneEntity.class).isEmpty(), "no launch without headgear");

        wearHeadgear();
        assertTrue(game.player.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.REMOTE_CONTROL_VISOR.get()));
        hold(ModItems.FPV.get(), 2);
        // Yaw 0 faces south (+Z), so stone at head height one block south blocks the launch path.
        BlockPos wall = game.player.blockPosition().south();
        level.setBlock(wall.above(), Blocks.STONE.defaultBlockState(), 3);
        game.tick(1);
        Input.setRotation(0, 0);
        Input.useItem();
        game.tick(2);
        assertTrue(told(game.player, "message.deathwithwings.fpv_no_launch_space"));
        assertTrue(near(FpvDroneEntity.class).isEmpty());
        level.setBlock(wall.above(), Blocks.AIR.defaultBlockState(), 3);

        // a wall further ahead to fly into
        BlockPos target = game.player.blockPosition().offset(0, 0, 12);
        for (int x = -3; x <= 3; x++) for (int y = 0; y < 6; y++)
            level.setBlock(target.offset(x, y, 0), Blocks.STONE.defaultBlockState(), 3);
        game.tick(1);
        Input.useItem();
        game.tick(2);
        // The refused attempt used nothing, so this launch takes the count from 2 to 1.
        FpvDroneEntity fpv = near(FpvDroneEntity.class).get(0);
        assertEquals(1, game.player.getMainHandItem().getCount());
        assertTrue(ClientDroneController.isControlling());
        // While controlling, the camera is on the drone rather than the player.
        assertNotSame(game.minecraft.player, game.minecraft.getCameraEntity());
        Input.pressKey(GLFW.GLFW_KEY_W);
        game.tick(3);
        assertTrue(fpv.isBoosting());
        // Up to 40 ticks for the drone to reach the wall and explode.
        for (int i = 0; i < 40 && !fpv.isRemoved(); i++) game.tick(1);
        Input.releaseKey(GLFW.GLFW_KEY_W);
        assertTrue(fpv.isRemoved());
        assertTrue(fpv.getBatteryTicks() < FpvDroneEntity.MAX_BATTERY_TICKS);
        assertTrue(level.getBlockState(target.above()).isAir(), "explosion broke the wall");
        game.tick(2);
        assertFalse(ClientDroneController.isControlling());
        assertSame(game.minecraft.player, game.minecraft.getCameraEntity());
        // The loss message goes to the client player.
        assertTrue(told(game.minecraft.player, "message.deathwithwings.fpv_signal_lost"));

        // One with no pilot, as a drone saved in flight loads again, waits with its battery kept for a pilot.
        Input.setRotation(0, -30);
        Input.useItem();
        game.tick(3);
        fpv = near(FpvDroneEntity.class).get(0);
        // Saving, discarding and loading into a fresh entity gives a drone with no pilot, as after
        // a world reload.
        CompoundTag saved = fpv.saveWithoutId(new CompoundTag());
        fpv.discard();
        game.tick(1);
        fpv = ModEntities.FPV.get().create(level);
        fpv.load(saved);
        level.addFreshEntity(fpv);
        // After 20 ticks it is still there and its battery has not drained.
        game.tick(20);
        assertFalse(fpv.isRemoved());
        assertEquals(saved.getInt("Battery"), fpv.getBatteryTicks());
        // Using the drone reconnects control.
        Input.useOnEntity(fpv);
        game.tick(2);
        assertTrue(fpv.isControlled() && ClientDroneController.isControlling());
    }

    @Test
    void d2VampirePlacePairFlyBombLoadStopPickUpRepairWater() {
        reset();
        // The top stone block in front of the player.
        BlockPos ground = new BlockPos(0, 64, 4);
        hold(ModItems.VAMPIRE.get(), 1);
        Input.useOnBlock(ground, Direction.UP);
        game.tick(2);
        VampireDroneEntity drone = near(VampireDroneEntity.class).get(0);
        assertTrue(game.player.getMainHandItem().isEmpty());
        // A newly placed Vampire carries 4 bombs.
        assertEquals(4, drone.getAmmo());
        assertTrue(drone.isParkedOnGround());

        wearHeadgear();
        // An empty hand is used to pair with the drone.
        hold(Items.AIR, 0);
        Input.useOnEntity(drone);
        game.tick(8);
        assertTrue(told(game.player, "message.deathwithwings.pair_success"));
        assertTrue(drone.isControlled());
        assertTrue(ClientDroneController.isControlling());

        double y0 = drone.getY();
        flyTicks(GLFW.GLFW_KEY_SPACE, 70);     // high enough to be out of its bomb's reach
        assertTrue(drone.getY() > y0 + 2, "climbs: " + drone.getY());
        double z0 = drone.getZ();
        flyTicks(GLFW.GLFW_KEY_W, 20);
        assertTrue(Math.abs(drone.getZ() - z0) > 1, "flies forward");

        Input.tapKey(GLFW.GLFW_KEY_O);          // O does nothing in the air
        game.tick(2);
        assertTrue(drone.isControlled());

        // A left click drops one bomb, taking the ammo from 4 to 3, and the bomb entity appears.
        Input.clickMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        game.tick(2);
        assertEquals(3, drone.getAmmo());
        assertEquals(1, near(DroneBombEntity.class).size());
        Input.tapKey(GLFW.GLFW_KEY_TAB);        // leaflets selected: none loaded
        Input.clickMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        game.tick(2);
        assertTrue(told(game.minecraft.player, "message.deathwithwings.selected_blank_bomb"));
        // The server answers with the reload_ammo message.
        assertTrue(told(game.player, "message.deathwithwings.reload_ammo"));
        assertEquals(3, drone.getAmmo());

        // Descends one tick at a time for up to 300 ticks until the drone parks, then waits 60
        // ticks before O.
        for (int i = 0; i < 300 && !drone.isParkedOnGround(); i++) flyTicks(GLFW.GLFW_KEY_LEFT_SHIFT, 1);
        game.tick(60);
        Input.tapKey(GLFW.GLFW_KEY_O);
        game.tick(3);
        assertFalse(drone.isControlled());
        assertFalse(ClientDroneController.isControlling());

        // The first bomb refills the drone to 4. The second is refused with ammo_full and stays in
        // hand.
        hold(ModItems.BOMB.get(), 2);
        Input.useOnEntity(drone);
        game.tick(1);
        Input.useOnEntity(drone);
        game.tick(1);
        assertEquals(4, drone.getAmmo());
        assertEquals(1, game.player.getMainHandItem().getCount());
        assertTrue(told(game.player, "message.deathwithwings.ammo_full"));
        // Leaflet bombs fill a separate count.
        hold(ModItems.BLANK_BOMB.get(), 1);
        Input.useOnEntity(drone);
        game.tick(1);
        assertEquals(1, drone.getBlankAmmo());

        // Twelve damage, then the kit restores MAX_HEALTH.
        drone.hurt(level.damageSources().generic(), 12.0F);
        hold(ModItems.DRONE_REPAIR_KIT.get(), 1);
        Input.useOnEntity(drone);
        game.tick(1);
        assertEquals(VampireDroneEntity.MAX_HEALTH, drone.getDroneHealth());
        assertTrue(told(game.player, "message.deathwithwings.drone_repaired"));

        // Five damage that must survive the pickup. With no headgear and an empty hand, using the
        // drone picks it up.
        drone.hurt(level.damageSources().generic(), 5.0F);
        takeOffHeadgear();
        hold(Items.AIR, 0);
        Input.useOnEntity(drone);
        game.tick(1);
        assertTrue(drone.isRemoved());
        ItemStack picked = game.player.getInventory().items.stream()
                .filter(s -> s.is(ModItems.VAMPIRE.get())).findFirst().orElseThrow();
        // The bomb count is stored on the picked-up stack.
        assertEquals(4, DroneItemState.getAmmo(picked));

        // placed again (ammo and health kept), paired, then dropped into water
        game.player.getInventory().selected = game.player.getInventory().items.indexOf(picked);
        game.tick(1);
        Input.useOnBlock(ground, Direction.UP);
        game.tick(2);
        drone = near(VampireDroneEntity.class).get(0);
        assertEquals(1, drone.getBlankAmmo());
        // Health and leaflets come back from the stack.
        assertEquals(VampireDroneEntity.MAX_HEALTH - 5, drone.getDroneHealth());
        wearHeadgear();
        Input.useOnEntity(drone);
        game.tick(8);
        assertTrue(ClientDroneController.isControlling());
        // Water is placed in the drone's own block, which ends the control.
        level.setBlock(drone.blockPosition(), Blocks.WATER.defaultBlockState(), 3);
        game.tick(3);
        assertTrue(drone.isWaterDisabled());
        assertFalse(drone.isControlled());
        assertFalse(ClientDroneController.isControlling());
        Input.useOnEntity(drone);
        game.tick(2);
        assertFalse(drone.isControlled(), "a drowned drone can't be paired");
    }

    @Test
    void d3TolokaAndLavaToloka() {
        reset();
        // Water fills z 2..14 and lava fills z −14..−2, so the stone strip at z −1..1 stays under
        // the player.
        fill(-5, 5, 58, 64, 2, 14, Blocks.WATER);
        fill(-5, 5, 58, 64, -14, -2, Blocks.LAVA);
        game.tick(1);
        // Surface blocks inside each pool.
        BlockPos water = new BlockPos(0, 64, 3);
        BlockPos lava = new BlockPos(0, 64, -3);

        hold(ModItems.TOLOKA.get(), 1);
        Input.useOnBlock(lava, Direction.UP);   // a plain Toloka is refused on lava
        game.tick(2);
        assertTrue(near(TolokaEntity.class).isEmpty());
        Input.useOnBlock(water, Direction.UP);
        game.tick(2);
        TolokaEntity toloka = near(TolokaEntity.class).get(0);
        assertTrue(game.player.getMainHandItem().isEmpty());

        // damaged, repaired, picked up keeping its health, placed again
        toloka.hurt(level.damageSources().generic(), 10.0F);
        hold(ModItems.DRONE_REPAIR_KIT.get(), 1);
        Input.useOnEntity(toloka);
        game.tick(1);
        assertEquals(TolokaEntity.MAX_HEALTH, toloka.getDroneHealth());
        // Four damage kept through the pickup, checked after placing again.
        toloka.hurt(level.damageSources().generic(), 4.0F);
        hold(Items.AIR, 0);
        Input.useOnEntity(toloka);
        game.tick(1);
        assertTrue(toloka.isRemoved());
        assertTrue(game.player.getMainHandItem().is(ModItems.TOLOKA.get()));
        Input.useOnBlock(water, Direction.UP);
        game.tick(2);
        toloka = near(TolokaEntity.class).get(0);
        assertEquals(TolokaEntity.MAX_HEALTH - 4, toloka.getDroneHealth());

        wearHeadgear();
        Input.useOnEntity(toloka);
        game.tick(8);
        assertTrue(toloka.isControlled());
        assertTrue(ClientDroneController.isControlling());
        double y0 = toloka.getY();
        double z0 = toloka.getZ();
        flyTicks(GLFW.GLFW_KEY_W, 20);
        // Measured from the start with X ignored, so only Y and Z travel count.
        assertTrue(toloka.position().distanceTo(new Vec3(toloka.getX(), y0, z0)) > 1.5, "sails forward");
        flyTicks(GLFW.GLFW_KEY_LEFT_SHIFT, 15);
        assertTrue(toloka.getY() < y0 - 0.5, "dives");
        double dived = toloka.getY();
        flyTicks(GLFW.GLFW_KEY_SPACE, 15);
        assertTrue(toloka.getY() > dived + 0.5, "surfaces");

        // the attack button held briefly does nothing, held 20 ticks blows up
        Input.pressMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        game.tick(5);
        Input.releaseMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        game.tick(3);
        assertFalse(toloka.isRemoved());
        assertEquals(0, toloka.getDetonationProgress());
        flyTicks(GLFW.GLFW_KEY_LEFT_SHIFT, 10);
        // A stone wall at z 1 stands between the player and the water.
        fill(-3, 3, 65, 67, 1, 1, Blocks.STONE);     // the pilot takes cover
        // The target is a 3×3 stone layer 2 blocks below the body centre, where
        // BODY_CENTER_FROM_BASE is added to the base height.
        BlockPos under = BlockPos.containing(toloka.getX(), toloka.getY() + TolokaEntity.BODY_CENTER_FROM_BASE - 2, toloka.getZ());
        fill(under.getX() - 1, under.getX() + 1, under.getY(), under.getY(), under.getZ() - 1, under.getZ() + 1, Blocks.STONE);
        Input.pressMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        // Twenty-five ticks, past the 20 the detonation needs.
        game.tick(25);
        Input.releaseMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertTrue(toloka.isRemoved());
        int broken = 0;
        // Counts how many of the 9 target blocks are now air.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++)
            if (level.getBlockState(under.offset(x, 0, z)).isAir()) broken++;
        assertTrue(broken >= 3, "wet blocks broken: " + broken);
        game.tick(2);
        assertFalse(ClientDroneController.isControlling());
        assertTrue(game.player.isAlive());

        // The visor is still worn from before, so the Lava Toloka pairs at once.
        hold(ModItems.LAVA_TOLOKA.get(), 1);
        Input.useOnBlock(lava, Direction.UP);
        game.tick(2);
        LavaTolokaEntity lavaToloka = near(LavaTolokaEntity.class).get(0);
        Input.useOnEntity(lavaToloka);
        game.tick(8);
        double lz = lavaToloka.getZ();
        flyTicks(GLFW.GLFW_KEY_W, 20);
        assertTrue(Math.abs(lavaToloka.getZ() - lz) > 1.5, "sails on lava");
        Input.tapKey(GLFW.GLFW_KEY_O);
        game.tick(3);
        assertFalse(lavaToloka.isControlled());
        assertFalse(ClientDroneController.isControlling());
    }

    @Test
    void w6GameRules() {
        reset();
        // fasterFPV only with infinitePower; turning power off turns it off
        game.command("/gamerule fasterFPV true");
        // Refused while infinitePower is off.
        assertFalse(rule(ModGameRules.FASTER_FPV));
        game.command("/gamerule infinitePower true");
        game.command("/gamerule fasterFPV true");
        assertTrue(rule(ModGameRules.FASTER_FPV));

        wearHeadgear();
        hold(ModItems.FPV.get(), 1);
        // Pitch −40 launches upward so the 40-tick boost meets nothing.
        Input.setRotation(0, -40);
        Input.useItem();
        game.tick(2);
        FpvDroneEntity fpv = near(FpvDroneEntity.class).get(0);
        Input.pressKey(GLFW.GLFW_KEY_W);
        game.tick(40);
        Input.releaseKey(GLFW.GLFW_KEY_W);
        // Under infinitePower the battery stays full.
        assertEquals(FpvDroneEntity.MAX_BATTERY_TICKS, fpv.getBatteryTicks());
        assertTrue(fpv.hasInfinitePower() && fpv.hasFasterFpv());
        // Faster than the normal boost speed by more than 0.1.
        assertTrue(fpv.getDeltaMovement().length() > FpvDroneEntity.BASE_SPEED * FpvDroneEntity.BOOST_MULTIPLIER + 0.1,
                "faster boost: " + fpv.getDeltaMovement().length());
        game.command("/gamerule infinitePower false");
        // Turning infinitePower off also turns fasterFPV off.
        assertFalse(rule(ModGameRules.FASTER_FPV));
        game.tick(2);
        assertFalse(fpv.hasFasterFpv());
        // Without infinite power the battery drains again.
        assertTrue(fpv.getBatteryTicks() < FpvDroneEntity.MAX_BATTERY_TICKS);
        // Clears the FPV and the headgear before the Vampire checks.
        reset();

        // infiniteBombs refills bombs and leaflets
        hold(ModItems.VAMPIRE.get(), 1);
        Input.useOnBlock(new BlockPos(0, 64, 4), Direction.UP);
        game.tick(2);
        VampireDroneEntity drone = near(VampireDroneEntity.class).get(0);
        // A newly placed Vampire has no leaflets.
        assertEquals(0, drone.getBlankAmmo());
        game.command("/gamerule infiniteBombs true");
        game.tick(2);
        assertTrue(drone.hasInfiniteBombs());
        // With the rule on, the drone is refilled to MAX_PROPAGANDA within two ticks.
        assertEquals(VampireDroneEntity.MAX_PROPAGANDA, drone.getBlankAmmo());
        game.command("/gamerule infiniteBombs false");

        // invincibleDrone: hits are felt but cost no health
        hold(Items.AIR, 0);
        // A punch with an empty hand lowers the health.
        Input.attackEntity(drone);
        game.tick(2);
        float hit = drone.getDroneHealth();
        assertTrue(hit < VampireDroneEntity.MAX_HEALTH);
        game.command("/gamerule invincibleDrone true");
        Input.attackEntity(drone);
        game.tick(2);
        // Under invincibleDrone the second punch leaves the health unchanged.
        assertEquals(hit, drone.getDroneHealth());
        game.command("/gamerule invincibleDrone false");
    }
}
