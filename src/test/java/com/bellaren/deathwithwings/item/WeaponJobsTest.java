/*
 * Exercises the AK-47 and Bellaren items by driving a running game with simulated mouse and key
 * input, then checking ammo, durability, health, stats, effects, advancements, particles, sounds
 * and field of view. One game and its server player are started before all tests and stopped after
 * them, so inventory, cooldowns and effects carry over from test to test. The helpers put a stack
 * in the selected hotbar slot, spawn still mobs at an offset from the player, look for translated
 * chat messages and sum item counts. Most of them then run a tick so the change is processed
 * before the next input.
 */
package com.bellaren.deathwithwings.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.bellaren.deathwithwings.DeathWithWingsMod;
import com.bellaren.deathwithwings.entity.BellarenEntity;
import com.bellaren.deathwithwings.entity.InvaderEntity;
import com.bellaren.deathwithwings.sound.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.Game;
import standin.Input;

/** Weapons: the AK-47 (W1) and the Bellaren (W2), used by the player through the game's input. */
class WeaponJobsTest {
    @TempDir
    static Path dir;
    static Game game;
    /**
     * This is the server-side player; the client's copy is reached through game.minecraft.player.
     */
    static ServerPlayer player;

    @BeforeAll
    static void start() {
        game = Game.start(dir);
        player = game.player;
        game.tick(5);
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /**
     * Replaces whatever is in the selected hotbar slot, which makes the stack the main-hand item,
     * then runs one tick so the change is in place before the next input.
     */
    private static void hold(ItemStack stack) {
        player.getInventory().setItem(player.getInventory().selected, stack);
        game.tick(1);
    }

    /**
     * Places the mob at the player's height, offset by dx and dz, with zero yaw and pitch. setNoAi
     * keeps it from moving, so a later lookAt at its bounding box still aims at it. One tick runs
     * after it is added to the level.
     */
    private static Mob spawn(EntityType<? extends Mob> type, double dx, double dz) {
        Mob mob = type.create(player.level());
        mob.moveTo(player.getX() + dx, player.getY(), player.getZ() + dz, 0.0F, 0.0F);
        mob.setNoAi(true);
        player.level().addFreshEntity(mob);
        game.tick(1);
        return mob;
    }

    /**
     * Builds the same translated text from key and args and compares it with each received message
     * as a whole string, so the args must match exactly; for example, the reload message only
     * matches with the count 4.
     */
    private static boolean saw(Player who, String key, Object... args) {
        String text = Component.translatable(key, args).getString();
        return who.getReceivedMessages().stream().anyMatch(m -> m.message().getString().equals(text));
    }

    /**
     * Sums the counts of every matching stack in the main inventory list, so stacks of 3 and 5
     * bullets count as 8.
     */
    private static int count(Item item) {
        return player.getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    /** W1: a click fires a bullet that hurts the target; cooldowns 20 (single) / 10 (auto); TAB, R, aiming. */
    @Test
    void w1Ak47() {
        hold(Ak47Item.createLoaded(false));
        Mob zombie = spawn(EntityType.ZOMBIE, 0.0, 6.0);
        // Aims at the centre of the zombie's bounding box so the shot fired by the click lands on
        // it.
        Input.lookAt(zombie.getBoundingBox().getCenter());
        Input.clickMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        game.tick(5);
        ItemStack ak = player.getMainHandItem();
        // One shot costs one round and adds one point of damage to the stack, and the zombie loses
        // exactly Ak47Item.DAMAGE, within 0.01.
        assertEquals(Ak47Item.MAX_AMMO - 1, Ak47Item.getAmmo(ak));
        assertEquals(1, ak.getDamageValue()); // the ammo is the gun's durability
        assertEquals(zombie.getMaxHealth() - Ak47Item.DAMAGE, zombie.getHealth(), 0.01F);
        // Removed so that later shots in this test hit nothing.
        zombie.discard();

        Input.clickMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT); // 6 ticks later: single-shot cooldown still runs
        game.tick(10);
        assertEquals(Ak47Item.MAX_AMMO - 1, Ak47Item.getAmmo(player.getMainHandItem()));
        game.tick(6);
        Input.clickMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        game.tick(1);
        assertEquals(Ak47Item.MAX_AMMO - 2, Ak47Item.getAmmo(player.getMainHandItem()));

        Input.tapKey(GLFW.GLFW_KEY_TAB);
        // The 20 ticks let the single-shot cooldown from the last shot run out before automatic
        // fire is tried.
        game.tick(20);
        assertTrue(Ak47Item.isAutomatic(player.getMainHandItem()));
        // The mode message is looked up on the client player, while the reload messages below are
        // checked on the server player.
        assertTrue(saw(game.minecraft.player, "message.deathwithwings.ak47_auto_mode"));
        Input.clickMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        game.tick(10);
        Input.clickMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        game.tick(1);
        // In automatic mode two clicks 10 ticks apart both fire, since the gap matches the 10-tick
        // cooldown: MAX_AMMO - 2 - 2.
        assertEquals(Ak47Item.MAX_AMMO - 4, Ak47Item.getAmmo(player.getMainHandItem()));

        Input.tapKey(GLFW.GLFW_KEY_R);
        game.tick(1);
        assertTrue(saw(player, "message.deathwithwings.ak47_no_bullets"));
        // Two stacks of 3 and 5 give 8 bullets. The magazine is 4 short, so the reload takes 4
        // across the stacks and leaves 4.
        player.getInventory().add(new ItemStack(ModItems.BULLET.get(), 3));
        player.getInventory().add(new ItemStack(ModItems.BULLET.get(), 5));
        game.tick(1);
        Input.tapKey(GLFW.GLFW_KEY_R);
        game.tick(1);
        assertEquals(Ak47Item.MAX_AMMO, Ak47Item.getAmmo(player.getMainHandItem()));
        assertEquals(4, count(ModItems.BULLET.get()));
        assertTrue(saw(player, "message.deathwithwings.ak47_reloaded", 4));
        Input.tapKey(GLFW.GLFW_KEY_R);
        game.tick(1);
        assertTrue(saw(player, "message.deathwithwings.ak47_magazine_full"));

        game.tick(10); // the last shot's cooldown blocks using the gun
        double fov = fov();
        Input.pressMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        game.tick(20);
        // While the right button is held the gun aims and the FOV is divided by 1.5; for example,
        // 70 becomes about 46.67. Releasing it restores the value.
        assertEquals(fov / 1.5, fov(), 0.01);
        Input.releaseMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        game.tick(20);
        assertEquals(fov, fov(), 0.01);
    }

    /** W1 refusals: an empty gun neither fires nor aims; the server's cooldown holds; creative reloads for free. */
    @Test
    void w1Ak47Refusals() {
        ItemStack empty = Ak47Item.createLoaded(false);
        // The ammo is set to zero before the stack is held, so the gun is empty from its first
        // tick in hand.
        Ak47Item.setAmmo(empty, 0);
        hold(empty);
        // The player's ITEM_USED stat for the AK-47 is taken as the count of shots; an unchanged
        // value after the click means nothing was fired.
        int shots = shots();
        Input.clickMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        Input.pressMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        game.tick(2);
        Input.releaseMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertEquals(shots, shots());
        // A right-press that started no item use shows the empty gun refused to aim.
        assertFalse(player.isUsingItem());

        Ak47Item.setAmmo(player.getMainHandItem(), 5);
        // The cooldown is added only to the server player's cooldowns, so the client still sends
        // the shot and the server must refuse it.
        player.getCooldowns().addCooldown(ModItems.AK47.get(), 20);
        game.tick(1);
        Input.clickMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT); // the client is ready, the server is not
        game.tick(1);
        assertEquals(5, Ak47Item.getAmmo(player.getMainHandItem()));

        // instabuild is the creative-mode ability. It is turned on only for this reload and then
        // off again, so later tests use survival rules.
        player.getAbilities().instabuild = true;
        Input.tapKey(GLFW.GLFW_KEY_R);
        game.tick(1);
        player.getAbilities().instabuild = false;
        assertEquals(Ak47Item.MAX_AMMO, Ak47Item.getAmmo(player.getMainHandItem()));
        // Lets the 20-tick cooldown added above run out before another test uses the gun.
        game.tick(20);
    }

    /**
     * Reads the server-side ITEM_USED statistic for the AK-47 item.
     */
    private static int shots() {
        return player.getStats().getValue(Stats.ITEM_USED.get(ModItems.AK47.get()));
    }

    /** W1: an invader's shot sends the muzzle effect to the client (sound and a flame at the muzzle). */
    @Test
    void w1InvaderShotSendsMuzzleEffect() {
        hold(new ItemStack(ModItems.INVADER_SPAWN_EGG.get()));
        // Uses the spawn egg on the top face of the block 8 east of the player and one below their
        // feet, which places an invader there.
        Input.useOnBlock(player.blockPosition().offset(8, -1, 0), Direction.UP);
        game.tick(1);
        // Takes the first invader within 16 blocks of the player; get(0) throws if none was
        // spawned.
        InvaderEntity invader = player.level().getEntitiesOfClass(InvaderEntity.class,
                player.getBoundingBox().inflate(16.0)).get(0);
        boolean flame = false;
        // Polls for up to 200 ticks, stopping early once the client level has emitted a
        // SMALL_FLAME particle.
        for (int i = 0; i < 200 && !flame; i++) {
            game.tick(1);
            flame = game.minecraft.level.emittedParticles().stream()
                    .anyMatch(p -> p.particle() == ParticleTypes.SMALL_FLAME);
        }
        game.tick(5);
        // Discarded before the asserts, so the invader is gone even if one of them fails.
        invader.discard();
        assertTrue(flame);
        // The client's sound history must hold the AK-47 shot sound played at exactly volume 1.15.
        assertTrue(game.minecraft.getSoundManager().getHistory().stream()
                .anyMatch(s -> s.getLocation().equals(ModSounds.AK47_SHOOT.get().getLocation()) && s.getVolume() == 1.15F));
        // Health is set back to full so the next test does not start with the invader's damage.
        player.setHealth(player.getMaxHealth());
    }

    /** W2: a held Bellaren revives its holder (a charge, effects, still_alive); melee floor; thrown, it returns. */
    @Test
    void w2Bellaren() {
        hold(new ItemStack(ModItems.BELLAREN.get()));
        // 100 damage is far beyond a player's health, so only the held Bellaren can keep the
        // player alive.
        player.hurt(player.damageSources().generic(), 100.0F);
        game.tick(1);
        assertTrue(player.isAlive());
        assertEquals(player.getMaxHealth(), player.getHealth());
        // The revival used one charge, which shows as one point of damage on the stack.
        assertEquals(1, player.getMainHandItem().getDamageValue());
        for (var effect : List.of(MobEffects.FIRE_RESISTANCE, MobEffects.REGENERATION, MobEffects.ABSORPTION,
                MobEffects.DAMAGE_RESISTANCE, MobEffects.MOVEMENT_SPEED)) {
            assertTrue(player.hasEffect(effect));
        }
        var stillAlive = player.server.getAdvancements().get(DeathWithWingsMod.id("still_alive"));
        assertTrue(player.getAdvancements().getOrStartProgress(stillAlive).isDone());
        ItemStack last = player.getMainHandItem().copy();
        last.setDamageValue(4); // the last charge, held in the off hand: used up, the Bellaren breaks
        // With the main hand empty, only the off-hand Bellaren can trigger the second revival.
        // Clearing the effects keeps Absorption or Resistance from soaking up the hit in its
        // place.
        hold(ItemStack.EMPTY);
        player.setItemSlot(EquipmentSlot.OFFHAND, last);
        player.removeAllEffects();
        game.tick(20);
        player.hurt(player.damageSources().generic(), 100.0F);
        game.tick(1);
        assertTrue(player.isAlive());
        // An empty off hand shows the last charge broke the item.
        assertTrue(player.getOffhandItem().isEmpty());
        player.removeAllEffects();

        // melee: a blow is never less than the Bellaren's damage, even against a resistant target
        hold(new ItemStack(ModItems.BELLAREN.get()));
        Mob zombie = spawn(EntityType.ZOMBIE, 0.0, 2.0);
        // Resistance at amplifier 2 (level III) cuts damage by 60 percent. The zombie still loses
        // exactly 12, so the blow was raised back to the floor.
        zombie.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 1000, 2));
        Input.attackEntity(zombie);
        game.tick(1);
        assertEquals(zombie.getMaxHealth() - 12.0F, zombie.getHealth(), 0.01F);
        zombie.discard();

        // thrown: held use then release throws it; it hits (no floor), comes back into the inventory
        Mob target = spawn(EntityType.ZOMBIE, 0.0, 6.0);
        target.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 1000, 2));
        game.tick(20);
        Input.lookAt(target.getBoundingBox().getCenter());
        Input.pressMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        // The right button is held for 15 ticks before release, the hold the item needs before it
        // is thrown.
        game.tick(15);
        Input.releaseMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        game.tick(1);
        assertTrue(player.getMainHandItem().isEmpty());
        // Right after release, the item has left the hand and exactly one thrown Bellaren entity
        // is within 20 blocks.
        assertEquals(1, player.level().getEntitiesOfClass(BellarenEntity.class, player.getBoundingBox().inflate(20)).size());
        game.tick(40);
        // The thrown hit gets no floor, so Resistance III leaves 40 percent: for example,
        // THROWN_DAMAGE 10 takes off 4.
        assertEquals(target.getMaxHealth() - BellarenItem.THROWN_DAMAGE * 0.4F, target.getHealth(), 0.01F);
        // After 40 ticks the Bellaren is back in the inventory and no thrown entity remains
        // nearby.
        assertEquals(1, count(ModItems.BELLAREN.get()));
        assertTrue(player.level().getEntitiesOfClass(BellarenEntity.class, player.getBoundingBox().inflate(20)).isEmpty());
        target.discard();
    }

    /**
     * Renders a frame before reading the renderer's FOV so the value reflects the current aiming
     * state.
     */
    private static double fov() {
        game.frame();
        return Minecraft.getInstance().gameRenderer.getFov();
    }
}
