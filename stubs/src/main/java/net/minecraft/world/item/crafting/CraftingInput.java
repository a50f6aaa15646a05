// Stand-in for Minecraft's net.minecraft.world.item.crafting.CraftingInput.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** A crafting grid: width x height stacks, row by row. */
public final class CraftingInput implements RecipeInput {
    public static final CraftingInput EMPTY = new CraftingInput(0, 0, List.of());

    private final int width;
    private final int height;
    private final List<ItemStack> items;

    private CraftingInput(int width, int height, List<ItemStack> items) {
        this.width = width;
        this.height = height;
        this.items = items;
    }

    /** A grid of exactly these stacks (row by row; missing ones are empty). */
    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        List<ItemStack> grid = new ArrayList<>(width * height);
        for (int i = 0; i < width * height; i++) {
            ItemStack stack = i < items.size() ? items.get(i) : null;
            grid.add(stack == null ? ItemStack.EMPTY : stack);
        }
        return new CraftingInput(width, height, List.copyOf(grid));
    }

    /**
     * The smallest part of a grid that holds all its non-empty stacks, as the game hands a crafting table's grid
     * to recipes; {@code left}/{@code top} say where it starts in the full grid.
     */
    public static Positioned ofPositioned(int width, int height, List<ItemStack> items) {
        CraftingInput full = of(width, height, items);
        int minX = width, minY = height, maxX = -1, maxY = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (!full.getItem(x, y).isEmpty()) {
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        if (maxX < 0) {
            return new Positioned(EMPTY, 0, 0);
        }
        List<ItemStack> part = new ArrayList<>();
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                part.add(full.getItem(x, y));
            }
        }
        return new Positioned(new CraftingInput(maxX - minX + 1, maxY - minY + 1, List.copyOf(part)), minX, minY);
    }

    /** A trimmed grid and where it starts in the full grid. */
    public record Positioned(CraftingInput input, int left, int top) {
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public ItemStack getItem(int x, int y) {
        return items.get(x + y * width);
    }

    @Override
    public ItemStack getItem(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
