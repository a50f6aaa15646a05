/*
 * Checks the remote-control headgear and the mod's crafting recipes on one game started once for
 * the class. The headgear tests press keys and right-click through Input, then read back what the
 * client drew: HUD strings, vertices drawn with the goggles texture and pixels of the armour bar.
 * The recipe tests hand 3 by 3 grids to the server's recipe manager and inspect the result and the
 * items left in the grid. The test methods carry no order; w3VisorHudScannerAndGoggles clears the
 * head slot and turns the camera back to first person before it ends.
 */
package com.bellaren.deathwithwings.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.bellaren.deathwithwings.DeathWithWingsMod;
import com.bellaren.deathwithwings.client.ClientDroneController;
import com.bellaren.deathwithwings.entity.VampireDroneEntity;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.crafting.RecipeManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.Game;
import standin.Input;

/** Remote-control headgear (W3) and the mod's crafting recipes (W4). */
class HeadgearJobsTest {
    /**
     * Render type for the goggles texture, used as the key when counting drawn vertices; it
     * matches only if the game draws the goggles through a render type equal to this one.
     */
    private static final RenderType GOGGLES = RenderType.entityCutoutNoCull(
            DeathWithWingsMod.id("textures/models/armor/remote_control_helmet_gradient_texture.png"));

    @TempDir
    static Path dir;
    static Game game;
    /**
     * The server player, shared by every test; the client view is read through game.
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
     * Overwrites the selected hotbar slot, losing what it held, then ticks once.
     */
    private static void hold(ItemStack stack) {
        player.getInventory().setItem(player.getInventory().selected, stack);
        game.tick(1);
    }

    /**
     * Renders a frame and lists the text of each drawn string, so a check such as
     * contains("Biome") needs a whole string to match.
     */
    private static List<String> hud() {
        return game.frame().drawnStrings().stream().map(s -> s.text()).toList();
    }

    /**
     * Counts only this frame's vertices: the counts on the shared buffer source are cleared first,
     * and 0 is returned when nothing used the goggles texture.
     */
    private static int gogglesVertices() {
        MultiBufferSource.BufferSource buffers = game.minecraft.renderBuffers().bufferSource();
        buffers.resetCounts();
        game.frame();
        return buffers.drawnVertices().getOrDefault(GOGGLES, 0);
    }

    /** The filled part of the helmet HUD's armour bar, in pixels. */
    private static int armourBarWidth() {
        // Scans one pixel row, 53 pixels above the bottom of the GUI, and counts only pixels of
        // exactly that fill colour; any other shade is not counted.
        GuiGraphics frame = game.frame();
        int width = 0;
        for (int x = 0; x < frame.guiWidth(); x++) {
            width += frame.image().getRGB(x, frame.guiHeight() - 53) == 0xFFB8B9C4 ? 1 : 0;
        }
        return width;
    }

    /** W3: the visor equips by right-click, shows the helmet HUD and scanner, and the goggles on the player. */
    @Test
    void w3VisorHudScannerAndGoggles() {
        // Before the visor is worn, the helmet HUD's Coordinates label must not be drawn.
        assertFalse(hud().contains("Coordinates"));
        hold(new ItemStack(ModItems.REMOTE_CONTROL_VISOR.get()));
        Input.useItem();
        game.tick(2);
        assertTrue(player.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.REMOTE_CONTROL_VISOR.get()));
        assertTrue(player.getMainHandItem().isEmpty());
        List<String> strings = hud();
        assertTrue(strings.contains("Coordinates") && strings.contains("X  0.5") && strings.contains("Biome"), strings::toString);

        // The zombie stands 5 blocks south and cannot move because its AI is off. It has a Speed
        // II effect for 1200 ticks and an iron helmet, so the scanner has effects and armour to
        // show.
        Mob zombie = EntityType.ZOMBIE.create(player.level());
        zombie.moveTo(player.getX(), player.getY(), player.getZ() + 5.0, 0.0F, 0.0F);
        zombie.setNoAi(true);
        zombie.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 1200, 1));
        zombie.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        player.level().addFreshEntity(zombie);
        game.tick(1);
        Input.lookAt(zombie.getBoundingBox().getCenter());
        hud(); // the scanner asks the server for the target's effects
        game.tick(2);
        strings = hud();
        // 1200 ticks are one minute; three ticks later 1197 remain, 59.85 seconds, shown as 0:59.
        assertTrue(strings.contains("Effects") && String.join(" ", strings).contains("effect.minecraft.speed II 0:59"),
                strings::toString);
        assertTrue(zombie.getArmorValue() > 0 && strings.contains("Armor " + zombie.getArmorValue()), strings::toString);
        zombie.discard();

        Input.tapKey(GLFW.GLFW_KEY_F5); // third person: the player is drawn
        game.tick(1);
        int withVisor = gogglesVertices();
        assertTrue(withVisor > 0);
        hold(new ItemStack(ModItems.DIAMOND_REMOTE_CONTROL_HELMET.get())); // integrated helmet swaps in by right-click
        Input.useItem();
        game.tick(2);
        // After the swap, the helmet is worn and the visor it replaced is in the hand.
        assertTrue(player.getMainHandItem().is(ModItems.REMOTE_CONTROL_VISOR.get()));
        assertTrue(player.getArmorValue() > 0);
        // The bar is expected to be 84 pixels wide at 20 armour and to scale linearly. With 3
        // armour it would be round(84 × 3 / 20) = round(12.6) = 13 pixels.
        assertEquals(Math.round(84 * player.getArmorValue() / 20.0F), armourBarWidth());
        hold(ItemStack.EMPTY); // the held visor is drawn with the same texture
        assertTrue(gogglesVertices() > 0);
        assertTrue(hud().contains("Coordinates"));
        // With the head slot cleared and the hand empty, nothing should use the goggles texture.
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        game.tick(2);
        assertEquals(0, gogglesVertices());
        // With the earlier tap these make three presses, which cycle the camera through both
        // third-person views and back to first person.
        Input.tapKey(GLFW.GLFW_KEY_F5);
        Input.tapKey(GLFW.GLFW_KEY_F5);
        game.tick(1);
    }

    /** W3: taking the headgear off ends the control of the drone the player flies. */
    @Test
    void w3RemovingHeadgearEndsDroneControl() {
        // The visor is put on directly, so this test does not depend on the previous one having
        // left it worn.
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.REMOTE_CONTROL_VISOR.get()));
        hold(new ItemStack(ModItems.VAMPIRE.get()));
        // Places the Vampire on the block three south of the one under the player's feet; the
        // drone is then taken over by right-clicking it.
        Input.useOnBlock(player.blockPosition().offset(0, -1, 3), Direction.UP);
        game.tick(2);
        VampireDroneEntity drone = player.level().getEntitiesOfClass(VampireDroneEntity.class,
                player.getBoundingBox().inflate(8.0)).get(0);
        Input.useOnEntity(drone);
        game.tick(3);
        assertTrue(drone.isControlled());
        assertTrue(ClientDroneController.isControlling());

        // Removing the headgear alone must end control on both sides: on the server drone and in
        // the client controller.
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        game.tick(3);
        assertFalse(drone.isControlled());
        assertFalse(ClientDroneController.isControlling());
        drone.discard();
    }

    // ---- W4: recipes, crafted as the crafting table does with the server's recipes ----

    private static ItemStack stack(Item item) {
        return new ItemStack(item);
    }

    /**
     * Matches a 3 by 3 grid in row-major order, with index 4 as the centre, against the server's
     * recipes; null means that no recipe matched.
     */
    private static RecipeManager.CraftResult craft(List<ItemStack> grid) {
        return game.server.getRecipeManager().craft(3, 3, grid, player.level()).orElse(null);
    }

    /**
     * Maps no match to ItemStack.EMPTY so that checks can call isEmpty.
     */
    private static ItemStack result(List<ItemStack> grid) {
        RecipeManager.CraftResult result = craft(grid);
        return result == null ? ItemStack.EMPTY : result.result();
    }

    /** W4: totems around an unused trident over enchanted golden apples make the Bellaren. */
    @Test
    void w4Bellaren() {
        // Rows are totem, totem, totem; totem, trident, totem; apple, apple, apple.
        Item t = Items.TOTEM_OF_UNDYING;
        Item a = Items.ENCHANTED_GOLDEN_APPLE;
        List<ItemStack> grid = new ArrayList<>(List.of(stack(t), stack(t), stack(t), stack(t), stack(Items.TRIDENT),
                stack(t), stack(a), stack(a), stack(a)));
        assertTrue(result(grid).is(ModItems.BELLAREN.get()));
        // One point of damage on the trident is enough to stop the match.
        grid.get(4).setDamageValue(1);
        assertTrue(result(grid).isEmpty());
    }

    /** W4: fire-resistance potions around a Toloka (and a totem) make a Lava Toloka keeping its data. */
    @Test
    void w4LavaToloka() {
        // Each potion carries fire-resistance contents; the plain potion swapped in below breaks
        // the match.
        ItemStack potion = stack(Items.POTION);
        potion.set(DataComponents.POTION_CONTENTS, new PotionContents(Potions.FIRE_RESISTANCE));
        ItemStack toloka = stack(ModItems.TOLOKA.get());
        // TolokaHealth is the custom-data value that must come through the craft unchanged.
        CompoundTag tag = new CompoundTag();
        tag.putFloat("TolokaHealth", 12.0F);
        toloka.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // Seven potions, the Toloka in the centre and a totem at index 7, bottom middle; the craft
        // leaves a glass bottle for each of the seven potions.
        List<ItemStack> grid = List.of(potion.copy(), potion.copy(), potion.copy(), potion.copy(), toloka,
                potion.copy(), potion.copy(), stack(Items.TOTEM_OF_UNDYING), potion.copy());
        RecipeManager.CraftResult result = craft(grid);
        assertTrue(result.result().is(ModItems.LAVA_TOLOKA.get()));
        assertEquals(12.0F, result.result().get(DataComponents.CUSTOM_DATA).copyTag().getFloat("TolokaHealth"));
        assertEquals(7, result.remaining().stream().filter(s -> s.is(Items.GLASS_BOTTLE)).count());

        // grid comes from List.of and is immutable, so the variant is built on a copy.
        List<ItemStack> plainPotions = new ArrayList<>(grid);
        plainPotions.set(0, stack(Items.POTION));
        assertTrue(result(plainPotions).isEmpty());
    }

    /** W3/W4: the visor joins a helmet into a remote-control helmet and splits from it, keeping the wear. */
    @Test
    void w4VisorJoinsAndSplitsAHelmet() {
        // Damage 9 on the helmet is the wear that must survive both the join and the split.
        ItemStack helmet = stack(Items.DIAMOND_HELMET);
        helmet.setDamageValue(9);
        // The helmet goes top-left and the visor bottom-right; the join matches with the two in
        // opposite corners.
        List<ItemStack> grid = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY));
        grid.set(0, helmet);
        grid.set(8, stack(ModItems.REMOTE_CONTROL_VISOR.get()));
        ItemStack joined = result(grid);
        assertTrue(joined.is(ModItems.DIAMOND_REMOTE_CONTROL_HELMET.get()));
        assertEquals(9, joined.getDamageValue());

        List<ItemStack> split = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY));
        // The joined helmet alone in the centre splits: the visor is the result, and the helmet
        // with its damage is left in slot 4.
        split.set(4, joined);
        RecipeManager.CraftResult result = craft(split);
        assertTrue(result.result().is(ModItems.REMOTE_CONTROL_VISOR.get()));
        assertTrue(result.remaining().get(4).is(Items.DIAMOND_HELMET));
        assertEquals(9, result.remaining().get(4).getDamageValue());

        // An extra glass bottle in the centre of the helmet-and-visor grid stops the join.
        grid.set(4, stack(Items.GLASS_BOTTLE));
        assertTrue(result(grid).isEmpty());

        // A dyed leather helmet keeps its colour both ways.
        ItemStack leather = stack(Items.LEATHER_HELMET);
        leather.set(DataComponents.DYED_COLOR, new DyedItemColor(0x3355AA, true));
        // The bottle is cleared first; slot 4 of split is then reused for the joined leather
        // helmet.
        grid.set(4, ItemStack.EMPTY);
        grid.set(0, leather);
        joined = result(grid);
        assertEquals(0x3355AA, joined.get(DataComponents.DYED_COLOR).rgb());
        split.set(4, joined);
        assertEquals(0x3355AA, craft(split).remaining().get(4).get(DataComponents.DYED_COLOR).rgb());
    }
}
