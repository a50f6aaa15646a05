/*
 * Drives the invader and deserter behaviour, and the advancements it awards, through one game that
 * is started once for the class and shared by every test. The tests run in their @Order numbers,
 * not in source order, and each inherits the world left by the ones before it. Advancements stay
 * unlocked, mob spawning stays off after the first test's finally block, and the invincibleDrone
 * rule set in the leaflet test is never cleared. Each test begins with reset, which clears
 * non-player entities near the player and puts both the server and client player back at the
 * origin. Helpers spawn mobs, tick the game until a condition holds, and read advancement progress
 * and chat from the server player.
 */
package com.bellaren.deathwithwings.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.bellaren.deathwithwings.DeathWithWingsMod;
import com.bellaren.deathwithwings.item.Ak47Item;
import com.bellaren.deathwithwings.item.IntercomItem;
import com.bellaren.deathwithwings.item.ModItems;
import com.bellaren.deathwithwings.sound.ModSounds;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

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

/** Invaders and deserters (I1-I5) and the advancements they award (W5), on one game. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class InvaderJobsTest {
    /**
     * The game keeps its files in this temporary directory, which is shared by the whole class
     * because the field is static.
     */
    @TempDir static Path dir;
    static Game game;
    /**
     * Set in start to the player's server level; every spawn, biome change and entity query below
     * goes through it.
     */
    static ServerLevel level;

    @BeforeAll static void start() { game = Game.start(dir); level = game.player.serverLevel(); game.tick(5); }
    @AfterAll static void stop() { game.stop(); }

    /**
     * Returns false, rather than failing, when no advancement with that mod id is loaded;
     * otherwise it reads the server player's progress, which getOrStartProgress creates if the
     * player has none yet.
     */
    static boolean done(String id) {
        var adv = game.server.getAdvancements().get(DeathWithWingsMod.id(id));
        return adv != null && game.player.getAdvancements().getOrStartProgress(adv).isDone();
    }

    /**
     * Searches a box grown by 150 blocks on every side of the player's bounding box, so the
     * queries and reset see nothing farther out; the deserters placed near (70, 70), about 99
     * blocks away, are still inside.
     */
    static <T extends Entity> List<T> all(Class<T> type) {
        return level.getEntitiesOfClass(type, game.player.getBoundingBox().inflate(150));
    }

    /**
     * Overwrites the selected hotbar slot, so whatever it held is lost, then ticks once before the
     * caller's next input.
     */
    static void hold(ItemStack stack) {
        game.player.getInventory().setItem(game.player.getInventory().selected, stack);
        game.tick(1);
    }

    /**
     * Checks the condition before each tick and stops at the first true, so at most max ticks run.
     * The condition is read once more for the result, so one that is already true returns with no
     * ticks. For example, max 3 with a never-true condition runs 3 ticks and returns false.
     */
    static boolean tickUntil(int max, BooleanSupplier condition) {
        for (int i = 0; i < max && !condition.getAsBoolean(); i++) game.tick(1);
        return condition.getAsBoolean();
    }

    /**
     * Moves the server player and the client player to the same spot so that both agree on where
     * the player stands. Only entities, game mode, health and position are reset; gamerules, time
     * of day, biomes, inventory and advancements carry over between tests.
     */
    static void reset(GameType mode) {
        for (Entity e : all(Entity.class)) if (!(e instanceof Player)) e.discard();
        game.player.setGameMode(mode);
        game.player.setHealth(20.0F);
        game.player.moveTo(0.5, 65, 0.5, 0, 0);
        game.minecraft.player.moveTo(0.5, 65, 0.5, 0, 0);
        game.tick(2);
    }

    /** The player places an invader with the spawn egg on the ground block at (x, 64, z). */
    static InvaderEntity egg(int x, int z) {
        // The new invader is the one within sqrt(2), about 1.41 blocks, of the centre of the
        // block's top face, (x + 0.5, 65, z + 0.5); orElseThrow fails the test if the egg placed
        // none there.
        hold(new ItemStack(ModItems.INVADER_SPAWN_EGG.get()));
        Input.useOnBlock(new BlockPos(x, 64, z), Direction.UP);
        game.tick(1);
        return all(InvaderEntity.class).stream().filter(i -> i.distanceToSqr(x + 0.5, 65, z + 0.5) < 2.0)
                .findFirst().orElseThrow();
    }

    /**
     * With owned false, initializeDeserter receives null, and later tests expect the player not to
     * be able to command that deserter; initialization happens before addFreshEntity puts it in
     * the world.
     */
    static DeserterEntity deserter(double x, double z, boolean owned) {
        DeserterEntity d = ModEntities.DESERTER.get().create(level);
        d.moveTo(x, 65, z, 0, 0);
        d.initializeDeserter(owned ? game.player : null);
        level.addFreshEntity(d);
        return d;
    }

    /**
     * Places a mob at ground height 65 with yaw and pitch 0; nothing is done to it beyond create
     * and moveTo before it joins the level.
     */
    static <T extends Mob> T spawn(EntityType<T> type, double x, double z) {
        T mob = type.create(level);
        mob.moveTo(x, 65, z, 0, 0);
        level.addFreshEntity(mob);
        return mob;
    }

    /**
     * Covers every column with x and z from -90 to 90. Any point up to 75 blocks from the origin
     * has |x| and |z| at most 75, so the whole ring where day groups are expected lies inside.
     */
    static void biome(ResourceKey<Biome> biome) {
        for (int x = -90; x <= 90; x++) for (int z = -90; z <= 90; z++) level.setBiome(x, z, biome);
    }

    /**
     * Renders a client frame and returns the text drawn in it; the intercom's mode label is read
     * this way.
     */
    static String frameText() {
        return game.frame().drawnText();
    }

    /** Stands for a world whose own spawn lists give no monsters: only the mod's day spawner places invaders. */
    public static final class NoNaturalSpawns {
        /**
         * Registered at the lowest priority, so it gets the list after higher-priority listeners
         * have run. It removes entries from a copy because each removal changes the event's own
         * list.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public void on(LevelEvent.PotentialSpawns event) {
            List.copyOf(event.getSpawnerDataList()).forEach(event::removeSpawnerData);
        }
    }

    @Test @Order(1)
    void i1_invadersSpawnOnlyOnceUnlockedInTheirBiomesAndByDayInGroups() {
        game.tick(200);
        assertTrue(done("root"));
        assertTrue(all(InvaderEntity.class).isEmpty(), "locked: no natural invaders");
        InvaderEntity byEgg = egg(0, 6);
        assertEquals(ModEntities.INVADER.get(), byEgg.getType());
        assertTrue(byEgg.getMainHandItem().is(ModItems.AK47.get()));
        assertEquals(30, byEgg.getAkAmmo());
        assertTrue(game.player.getMainHandItem().isEmpty(), "egg used up in survival");
        assertFalse(done("control_death"));

        // The visor is only added to the inventory, not worn; having it is what the control_death
        // check and the natural spawns in plains are tested against.
        game.player.getInventory().add(new ItemStack(ModItems.REMOTE_CONTROL_VISOR.get()));
        game.tick(20);
        assertTrue(done("control_death"));
        // The egg invader from above is still in range, so a count above 2 means at least two
        // natural invaders besides it.
        assertTrue(tickUntil(100, () -> all(InvaderEntity.class).size() > 2), "natural invaders in plains once unlocked");
        for (InvaderEntity i : all(InvaderEntity.class)) assertFalse(i.isDeserter());

        reset(GameType.CREATIVE);
        biome(Biomes.DESERT);
        // The player is in creative and the columns from -90 to 90 are desert, and 200 ticks must
        // then pass with no invader.
        game.tick(200);
        assertTrue(all(InvaderEntity.class).isEmpty(), "none in the desert");

        NoNaturalSpawns noLists = new NoNaturalSpawns();
        MinecraftForge.EVENT_BUS.register(noLists);
        try {
            biome(Biomes.SUNFLOWER_PLAINS);
            game.command("time set 1000");
            // Waits until game time is one past a multiple of 600, for at most one 600-tick
            // period. Starting from game time 1234, for example, it stops at 1801, and the group
            // of four is expected at that tick.
            tickUntil(600, () -> level.getGameTime() % 600 == 1);
            List<InvaderEntity> group = all(InvaderEntity.class);
            assertEquals(4, group.size(), "a day group of 4 in sunflower plains");
            for (InvaderEntity i : group) {
                // Measures horizontal distance only: the invader's own Y replaces the player's, so
                // height differences do not count against the 20 to 75 block range.
                double d = Math.sqrt(i.distanceToSqr(game.player.getX(), i.getY(), game.player.getZ()));
                assertTrue(d >= 20 && d <= 75, "group spawned away from the player: " + d);
            }
            reset(GameType.CREATIVE);
            game.command("time set 13000");
            // 600 ticks take in at least one game time that is a multiple of 600, here at night
            // time 13000.
            game.tick(600);
            assertTrue(all(InvaderEntity.class).isEmpty(), "no day groups at night");
        } finally {
            MinecraftForge.EVENT_BUS.unregister(noLists);
            biome(Biomes.PLAINS);
            game.command("time set 1000");
            game.command("gamerule doMobSpawning false");
        }
    }

    /**
     * Two rounds, against the 30 the egg gives, let the invader empty its rifle within the
     * 200-tick limit.
     */
    @Test @Order(2)
    void i2_invaderShootsThePlayerThenDropsItsEmptyAkAndFlees() {
        reset(GameType.SURVIVAL);
        InvaderEntity invader = egg(0, 8);
        Ak47Item.setAmmo(invader.getMainHandItem(), 2);
        assertTrue(tickUntil(200, () -> invader.getMainHandItem().isEmpty()), "ran out of ammo");
        assertTrue(game.player.getHealth() < 20.0F, "the player was shot");
        ItemEntity dropped = all(ItemEntity.class).stream().filter(e -> e.getItem().is(ModItems.AK47.get())).findFirst().orElseThrow();
        assertEquals(0, Ak47Item.getAmmo(dropped.getItem()));
        // Position at the moment the rifle is dropped; moving more than 1.5 blocks from it counts
        // as running off.
        var spot = invader.position();
        assertTrue(tickUntil(200, () -> invader.position().distanceTo(spot) > 1.5), "runs off"); // to random spots away

        // creative players are left alone; a villager is shot instead
        reset(GameType.CREATIVE);
        // Same spot as before, with the villager 8 blocks east of it. In creative the player must
        // stay at full health while the invader's ammo falls below the egg's 30.
        InvaderEntity second = egg(0, 8);
        var villager = spawn(EntityType.VILLAGER, 8, 8);
        assertTrue(tickUntil(200, () -> villager.getHealth() < villager.getMaxHealth()), "villager shot");
        assertEquals(20.0F, game.player.getHealth());
        assertTrue(second.getAkAmmo() < 30);
    }

    /**
     * Runs fourth, after the kill-advancement test. The nine owned deserters on guard, about 99
     * blocks away, plus the invader turned here make the ten that freedom_legion expects.
     * invincibleDrone stays true for all later tests, and infiniteBombs is switched back off only
     * at the very end of this test.
     */
    @Test @Order(4)
    void i3_leafletFromAVampireTurnsALoneInvaderIntoTheDroppersDeserter() {
        reset(GameType.CREATIVE);
        game.command("gamerule invincibleDrone true");
        game.command("gamerule infiniteBombs true");
        for (int k = 0; k < 9; k++) deserter(70 + k, 70, true).setDeserterCommand(InvaderEntity.DeserterCommand.GUARD);
        InvaderEntity invader = egg(0, 8);
        // The visor is used from the hand, which puts it on the head. The drone is then placed 3
        // blocks south and taken over by right-clicking it with an empty hand.
        hold(new ItemStack(ModItems.REMOTE_CONTROL_VISOR.get()));
        Input.useItem();
        hold(new ItemStack(ModItems.VAMPIRE.get()));
        Input.useOnBlock(new BlockPos(0, 64, 3), Direction.UP);
        game.tick(2);
        VampireDroneEntity drone = all(VampireDroneEntity.class).get(0);
        hold(ItemStack.EMPTY);
        Input.useOnEntity(drone);
        game.tick(25);
        assertTrue(drone.isControlled());
        Input.tapKey(GLFW.GLFW_KEY_TAB);
        Input.pressKey(GLFW.GLFW_KEY_SPACE);
        game.tick(15);
        Input.releaseKey(GLFW.GLFW_KEY_SPACE);
        assertFalse(done("turn_to_freedom"));
        for (int i = 0; i < 150 && !invader.isRemoved(); i++) { // each leaflet: a 10% chance for a lone invader
            // At the stated 10%, the chance that all 150 clicks fail is 0.9^150, about 1.4 in ten
            // million; clicks are 12 ticks apart.
            Input.clickMouse(0);
            game.tick(12);
        }
        assertTrue(invader.isRemoved(), "the invader deserted");
        // The 30-block limit picks the new deserter out from the nine guards, which stand about 99
        // blocks away.
        DeserterEntity turned = all(DeserterEntity.class).stream().filter(d -> d.distanceTo(game.player) < 30).findFirst().orElseThrow();
        assertTrue(turned.canReceiveDeserterCommand(game.player));
        assertEquals(InvaderEntity.DeserterCommand.FOLLOW, turned.getDeserterCommand());
        assertTrue(done("turn_to_freedom"));
        assertTrue(done("freedom_legion"), "10 deserters");

        // W5: one real bomb killing two invaders
        turned.setDeserterCommand(InvaderEntity.DeserterCommand.GUARD);
        Input.tapKey(GLFW.GLFW_KEY_TAB);
        Input.pressKey(GLFW.GLFW_KEY_W);
        tickUntil(200, () -> drone.getZ() > 40);
        Input.releaseKey(GLFW.GLFW_KEY_W);
        game.tick(40);
        assertFalse(done("two_birds_one_stone"));
        // Places the two invaders at the drone's own X and Z at that moment, 0.8 blocks either
        // side of it and 1.6 blocks apart, so that one bomb from above can reach both.
        List<InvaderEntity> pair = List.of(spawn(ModEntities.INVADER.get(), drone.getX() + 0.8, drone.getZ()),
                spawn(ModEntities.INVADER.get(), drone.getX() - 0.8, drone.getZ()));
        Input.clickMouse(0);
        assertTrue(tickUntil(100, () -> pair.stream().noneMatch(InvaderEntity::isAlive)), "the bomb killed both");
        assertTrue(done("two_birds_one_stone"));
        game.command("gamerule infiniteBombs false");
    }

    /**
     * Runs fifth. The deserter starts 18 blocks south of the player and must close to within 7.
     * The invader is then placed at z 12, between the player's spot and the deserter's starting
     * point.
     */
    @Test @Order(5)
    void i4_deserterFollowsFightsInvadersAndHostilesRanksUpAndGolemsLeaveItAlone() {
        reset(GameType.CREATIVE);
        DeserterEntity d = deserter(0.5, 18, true);
        IronGolem golem = spawn(EntityType.IRON_GOLEM, 4, 18);
        assertTrue(tickUntil(200, () -> d.distanceTo(game.player) < 7), "follows its owner");
        assertNull(golem.getTarget());
        InvaderEntity invader = egg(0, 12);
        invader.setHealth(1.0F); // the deserter's first hit wins the fight, whoever shoots first
        // Counts the "+1 point" messages before the fight, so the later equality shows that the
        // deserter's kill added none.
        long points = game.player.getReceivedMessages().stream().filter(m -> m.message().getString().equals("+1 point")).count();
        assertTrue(tickUntil(400, () -> !invader.isAlive()), "shoots the invader");
        assertEquals(points, game.player.getReceivedMessages().stream().filter(m -> m.message().getString().equals("+1 point")).count(),
                "a deserter's kill earns the player nothing");
        for (int k = 0; k < 9; k++) {
            // k % 3 - 1 cycles each zombie's Z offset through -1, 0, 1, all 8 blocks east of the
            // deserter; each zombie has 1 health and must die before the next one spawns.
            Mob zombie = spawn(EntityType.ZOMBIE, d.getX() + 8, d.getZ() + (k % 3) - 1);
            zombie.setHealth(1.0F);
            assertTrue(tickUntil(300, () -> !zombie.isAlive()),
                    "shoots hostile " + k + ": " + d + " health " + d.getHealth());
        }
        assertEquals(1, d.getCombatLevel());
        assertTrue(d.hasEffect(MobEffects.MOVEMENT_SPEED));
        assertTrue(level.playedSounds().stream().anyMatch(p -> p.sound() == ModSounds.DESERTER_PROMOTE.get()));
        assertNotEquals(d, golem.getTarget());

        game.player.setGameMode(GameType.SURVIVAL);
        d.setDeserterCommand(InvaderEntity.DeserterCommand.GUARD); // holds its spot, with its owner out of its line of fire
        // Horizontal unit vector from the player to the deserter, lengthened to 6, so the fox
        // stands on the far side of the deserter from its owner. With the player at (0.5, 0.5) and
        // the deserter at (0.5, 18), the vector would be (0, 0, 6) and the fox would stand at z
        // 24.
        var away = d.position().subtract(game.player.position()).multiply(1, 0, 1).normalize().scale(6);
        Mob fox = spawn(EntityType.FOX, d.getX() + away.x, d.getZ() + away.z);
        game.tick(40);
        assertEquals(fox.getMaxHealth(), fox.getHealth(), "a harmless mob is left alone");
        // Survival mode, set above, lets this 1-point hit land. Its source names the fox as a mob
        // attacker, and the test then expects the deserter to shoot the fox.
        game.player.hurt(level.damageSources().source(net.minecraft.world.damagesource.DamageTypes.MOB_ATTACK, fox), 1.0F);
        assertTrue(tickUntil(200, () -> fox.getHealth() < fox.getMaxHealth()), "shoots its owner's attacker");
    }

    /**
     * Runs sixth. One owned deserter is punched by its owner and another is hit by a round from an
     * unowned deserter, and each must then still kill a zombie 8 blocks east of it.
     */
    @Test @Order(6)
    void i4_deserterHitByItsOwnerOrAnotherDeserterStillShootsAZombie() {
        reset(GameType.SURVIVAL);
        DeserterEntity punched = deserter(0.5, 2.5, true);
        DeserterEntity shot = deserter(0.5, 60.5, true);
        DeserterEntity shooter = deserter(-17.5, 60.5, false); // in its range, out of reach of the zombie's
        for (DeserterEntity d : List.of(punched, shot, shooter)) d.setDeserterCommand(InvaderEntity.DeserterCommand.GUARD);
        game.tick(2);
        hold(ItemStack.EMPTY);
        Input.attackEntity(punched);
        // The shooter deserter fires the round from 1.5 blocks west of the target's centre and 1.2
        // above its feet, straight along +x at speed 3 with no spread.
        AkBulletEntity round = new AkBulletEntity(level, shooter, -1.0, 66.2, 60.5);
        round.shoot(1.0, 0.0, 0.0, 3.0F, 0.0F);
        level.addFreshEntity(round);
        assertTrue(tickUntil(20, () -> shot.getHealth() < shot.getMaxHealth()), "a stray round");
        for (DeserterEntity d : List.of(punched, shot)) {
            Mob zombie = spawn(EntityType.ZOMBIE, d.getX() + 8, d.getZ());
            zombie.setHealth(1.0F);
            assertTrue(tickUntil(300, () -> !zombie.isAlive()), "shoots the zombie: " + d);
        }
    }

    /**
     * Runs seventh. A right-click with a helmet gives it to the deserter, and a second
     * right-click, now empty-handed, returns it to the inventory. The golden apples are refused
     * while the deserter is fresh and taken only after it has been hurt.
     */
    @Test @Order(7)
    void i4_deserterTakesAndReturnsArmourAndEatsWhenHungry() {
        reset(GameType.SURVIVAL);
        DeserterEntity d = deserter(0.5, 2.5, true);
        d.setDeserterCommand(InvaderEntity.DeserterCommand.GUARD);
        hold(new ItemStack(Items.IRON_HELMET));
        Input.useOnEntity(d);
        game.tick(2);
        assertTrue(d.getItemBySlot(EquipmentSlot.HEAD).is(Items.IRON_HELMET));
        assertTrue(game.player.getMainHandItem().isEmpty());
        Input.useOnEntity(d);
        game.tick(2);
        assertTrue(d.getItemBySlot(EquipmentSlot.HEAD).isEmpty());
        assertTrue(game.player.getInventory().contains(new ItemStack(Items.IRON_HELMET)), "armour returned");

        hold(new ItemStack(Items.ENCHANTED_GOLDEN_APPLE, 2));
        Input.useOnEntity(d);
        game.tick(2);
        assertEquals(2, game.player.getMainHandItem().getCount(), "not hungry: nothing eaten");
        // Deals 12 damage; then, within 300 ticks, health must rise by more than 3 without the
        // player feeding it.
        d.hurt(level.damageSources().generic(), 12.0F);
        float hurt = d.getHealth();
        game.tick(300);
        assertTrue(d.getHealth() > hurt + 3, "heals from its food");
        Input.useOnEntity(d);
        game.tick(2);
        assertEquals(1, game.player.getMainHandItem().getCount(), "eats when hungry");
    }

    /**
     * Runs eighth. TAB cycles the intercom label through Follow me, Guard position and March. A
     * right-click gives the current mode to an owned deserter and is refused by one with no owner,
     * whose command stays FOLLOW.
     */
    @Test @Order(8)
    void i5_intercomTabCyclesTheModeAndRightClickCommandsOwnDesertersOnly() {
        reset(GameType.SURVIVAL);
        game.command("gamerule doMobSpawning false");
        DeserterEntity d = deserter(0.5, 3.5, true);
        hold(new ItemStack(ModItems.INTERCOM.get()));
        game.tick(2);
        assertTrue(frameText().contains("Intercom: Follow me"));
        Input.tapKey(GLFW.GLFW_KEY_TAB);
        game.tick(2);
        assertTrue(frameText().contains("Intercom: Guard position"));
        // Checks the mode on the server's copy of the held stack, not only the client HUD text.
        assertEquals("screen.deathwithwings.intercom_hud.guard", IntercomItem.getHudKey(game.player.getMainHandItem()), "server copy");
        Input.useOnEntity(d);
        game.tick(2);
        assertEquals(InvaderEntity.DeserterCommand.GUARD, d.getDeserterCommand());
        assertTrue(lastMessage().equals("Deserter: guarding this position"));
        BlockPos post = d.blockPosition();
        // Both players move 15 blocks north; a squared distance under 4 means the deserter stays
        // within 2 blocks of its post's block centre.
        game.player.moveTo(0.5, 65, -14.5, 0, 0);
        game.minecraft.player.moveTo(0.5, 65, -14.5, 0, 0);
        game.tick(80);
        assertTrue(d.distanceToSqr(post.getX() + 0.5, post.getY(), post.getZ() + 0.5) < 4.0, "guards its post while the owner walks off");
        game.player.moveTo(0.5, 65, 0.5, 0, 0);
        game.minecraft.player.moveTo(0.5, 65, 0.5, 0, 0);
        game.tick(2);
        Input.tapKey(GLFW.GLFW_KEY_TAB);
        game.tick(2);
        assertTrue(frameText().contains("Intercom: March"));
        Input.useOnEntity(d);
        game.tick(2);
        assertEquals(InvaderEntity.DeserterCommand.MARCH, d.getDeserterCommand());
        assertTrue(lastMessage().startsWith("Deserter: marching to"), lastMessage());
        // After 200 ticks the deserter must be at least 3 blocks south of the post, toward +z, the
        // direction that yaw 0 faces.
        game.tick(200);
        assertTrue(d.getZ() > post.getZ() + 3, "marched ahead: " + d.position());

        DeserterEntity stranger = deserter(2.5, 3.5, false);
        game.tick(2);
        Input.useOnEntity(stranger);
        game.tick(2);
        assertEquals("This deserter does not answer to you", lastMessage());
        assertEquals(InvaderEntity.DeserterCommand.FOLLOW, stranger.getDeserterCommand());
    }

    /**
     * Text of the newest chat message the server player received; throws if none has been
     * received.
     */
    static String lastMessage() {
        var messages = game.player.getReceivedMessages();
        return messages.get(messages.size() - 1).message().getString();
    }

    /**
     * Runs third, before the leaflet test. At 0.5 health, one empty-handed punch from the survival
     * player kills the invader, which must give cargo_200 and a "+1 point" message. Having the
     * Vampire, FPV and Bellaren in the inventory must give their three advancements within 20
     * ticks.
     */
    @Test @Order(3)
    void w5_killsAndItemsAwardTheirAdvancements() {
        reset(GameType.SURVIVAL);
        InvaderEntity invader = egg(0, 2);
        invader.setHealth(0.5F);
        hold(ItemStack.EMPTY);
        assertFalse(done("cargo_200"));
        Input.attackEntity(invader);
        game.tick(2);
        assertFalse(invader.isAlive());
        assertTrue(done("cargo_200"));
        assertEquals("+1 point", lastMessage());
        for (var item : List.of(ModItems.VAMPIRE, ModItems.FPV, ModItems.BELLAREN)) {
            game.player.getInventory().add(new ItemStack(item.get()));
        }
        game.tick(20);
        assertTrue(done("heavy_bomber") && done("death_scream") && done("glory_forever"));
    }

    /**
     * Runs last. Four invaders with 1 health stand in a 2 by 2 square, 7 to 8 blocks south. The
     * FPV is launched at yaw 0 and pitch 10, looking south and slightly down, and flown forward
     * with W held.
     */
    @Test @Order(9)
    void w5_oneFpvKillingFourInvaders() {
        reset(GameType.CREATIVE);
        hold(new ItemStack(ModItems.REMOTE_CONTROL_VISOR.get()));
        Input.useItem();
        List<InvaderEntity> four = List.of(spawn(ModEntities.INVADER.get(), 0.0, 7.0), spawn(ModEntities.INVADER.get(), 1.0, 7.0),
                spawn(ModEntities.INVADER.get(), 0.0, 8.0), spawn(ModEntities.INVADER.get(), 1.0, 8.0));
        four.forEach(invader -> invader.setHealth(1.0F)); // wherever they walk, the one blast kills them
        hold(new ItemStack(ModItems.FPV.get()));
        Input.setRotation(0.0F, 10.0F);
        Input.useItem();
        assertFalse(done("four_generations"));
        Input.pressKey(GLFW.GLFW_KEY_W);
        assertTrue(tickUntil(200, () -> four.stream().noneMatch(InvaderEntity::isAlive)), "the FPV killed all four");
        Input.releaseKey(GLFW.GLFW_KEY_W);
        assertTrue(done("four_generations"));
    }
}
