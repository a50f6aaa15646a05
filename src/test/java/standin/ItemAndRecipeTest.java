package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.bellaren.deathwithwings.DeathWithWingsMod;
import com.bellaren.deathwithwings.item.Ak47Item;
import com.bellaren.deathwithwings.item.ModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.RecipeManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Item stacks as the mod keeps its state on them, the creative tab, and the three recipes (job W4). */
class ItemAndRecipeTest {
    @TempDir
    static Path dir;
    static RecipeManager recipes;

    @BeforeAll
    static void load() {
        Loader.load(dir);
        recipes = RecipeManager.loadFromClasspath(ItemAndRecipeTest.class.getClassLoader());
    }

    private static ItemStack stack(Item item) {
        return new ItemStack(item);
    }

    private static ItemStack craft(List<ItemStack> grid) {
        return recipes.craft(3, 3, grid, null).map(RecipeManager.CraftResult::result).orElse(ItemStack.EMPTY);
    }

    @Test
    void stackStateSurvivesCopyAndNbt() {
        ItemStack ak = Ak47Item.createLoaded(true);
        assertEquals(Ak47Item.MAX_AMMO, Ak47Item.getAmmo(ak));
        assertTrue(Ak47Item.consumeAmmo(ak));
        ItemStack copy = ItemStack.parseOptional(null, (CompoundTag) ak.save(null));
        assertTrue(ItemStack.matches(ak, copy));
        assertEquals(Ak47Item.MAX_AMMO - 1, Ak47Item.getAmmo(copy));
        assertTrue(Ak47Item.isAutomatic(copy));
        assertEquals(0, new ItemStack(ModItems.AK47.get()).getDamageValue());

        CompoundTag tag = new CompoundTag();
        tag.putInt("VampireAmmo", 2);
        ItemStack drone = stack(ModItems.VAMPIRE.get());
        drone.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        tag.putInt("VampireAmmo", 3);
        assertEquals(2, drone.get(DataComponents.CUSTOM_DATA).copyTag().getInt("VampireAmmo"));
    }

    @Test
    void creativeTabListsTheModsItems() {
        List<ItemStack> entries = DeathWithWingsMod.MAIN_TAB.get().getDisplayItems();
        assertEquals(22, entries.size());
        assertTrue(entries.stream().anyMatch(e -> e.is(ModItems.AK47.get()) && Ak47Item.getAmmo(e) == Ak47Item.MAX_AMMO));
    }

    @Test
    void bellarenNeedsTotemsAnUnusedTridentAndGoldenApples() {
        Item t = Items.TOTEM_OF_UNDYING;
        Item a = Items.ENCHANTED_GOLDEN_APPLE;
        List<ItemStack> grid = new ArrayList<>(List.of(stack(t), stack(t), stack(t), stack(t), stack(Items.TRIDENT),
                stack(t), stack(a), stack(a), stack(a)));
        assertTrue(craft(grid).is(ModItems.BELLAREN.get()));
        grid.get(4).setDamageValue(1);
        assertTrue(craft(grid).isEmpty());
    }

    @Test
    void lavaTolokaKeepsDataAndReturnsBottles() {
        ItemStack potion = stack(Items.POTION);
        potion.set(DataComponents.POTION_CONTENTS, new PotionContents(Potions.FIRE_RESISTANCE));
        ItemStack toloka = stack(ModItems.TOLOKA.get());
        CompoundTag tag = new CompoundTag();
        tag.putFloat("TolokaHealth", 12.0F);
        toloka.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        List<ItemStack> grid = List.of(potion.copy(), potion.copy(), potion.copy(), potion.copy(), toloka,
                potion.copy(), potion.copy(), stack(Items.TOTEM_OF_UNDYING), potion.copy());
        RecipeManager.CraftResult result = recipes.craft(3, 3, grid, null).orElseThrow();
        assertTrue(result.result().is(ModItems.LAVA_TOLOKA.get()));
        assertEquals(12.0F, result.result().get(DataComponents.CUSTOM_DATA).copyTag().getFloat("TolokaHealth"));
        assertEquals(7, result.remaining().stream().filter(s -> s.is(Items.GLASS_BOTTLE)).count());

        List<ItemStack> plainPotions = new ArrayList<>(grid);
        plainPotions.set(0, stack(Items.POTION));
        assertTrue(craft(plainPotions).isEmpty());
    }

    @Test
    void visorJoinsAndSplitsAHelmetKeepingItsWear() {
        ItemStack helmet = stack(Items.DIAMOND_HELMET);
        helmet.setDamageValue(9);
        List<ItemStack> grid = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY));
        grid.set(0, helmet);
        grid.set(8, stack(ModItems.REMOTE_CONTROL_VISOR.get()));
        ItemStack joined = craft(grid);
        assertTrue(joined.is(ModItems.DIAMOND_REMOTE_CONTROL_HELMET.get()));
        assertEquals(9, joined.getDamageValue());

        List<ItemStack> split = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY));
        split.set(4, joined);
        RecipeManager.CraftResult result = recipes.craft(3, 3, split, null).orElseThrow();
        assertTrue(result.result().is(ModItems.REMOTE_CONTROL_VISOR.get()));
        assertTrue(result.remaining().get(4).is(Items.DIAMOND_HELMET));
        assertEquals(9, result.remaining().get(4).getDamageValue());

        grid.set(4, stack(Items.GLASS_BOTTLE));
        assertFalse(craft(grid).is(ModItems.DIAMOND_REMOTE_CONTROL_HELMET.get()));
    }
}
