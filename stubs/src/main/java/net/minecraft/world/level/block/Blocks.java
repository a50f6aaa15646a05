// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

/** The blocks of the flat world, the fluids, and the ones the mod names. */
public final class Blocks {
    private static final Map<String, Block> BY_NAME = new LinkedHashMap<>();

    public static final Block AIR = register(new Block(id("air"), false, 0.0F, 0.0F, MapColor.NONE, null));
    public static final Block STONE = register(new Block(id("stone"), true, 1.5F, 6.0F, MapColor.STONE, "cobblestone"));
    public static final Block COBBLESTONE = register(new Block(id("cobblestone"), true, 2.0F, 6.0F, MapColor.STONE, "cobblestone"));
    public static final Block DIRT = register(new Block(id("dirt"), true, 0.5F, 0.5F, MapColor.DIRT, "dirt"));
    public static final Block GRASS_BLOCK = register(new Block(id("grass_block"), true, 0.6F, 0.6F, MapColor.GRASS, "dirt"));
    public static final Block SAND = register(new Block(id("sand"), true, 0.5F, 0.5F, MapColor.SAND, "sand"));
    public static final Block OAK_PLANKS = register(new Block(id("oak_planks"), true, 2.0F, 3.0F, MapColor.WOOD, "oak_planks"));
    public static final Block OBSIDIAN = register(new Block(id("obsidian"), true, 50.0F, 1200.0F, MapColor.COLOR_BLACK, "obsidian"));
    public static final Block BEDROCK = register(new Block(id("bedrock"), true, -1.0F, 3600000.0F, MapColor.STONE, null));
    public static final Block BARRIER = register(new Block(id("barrier"), true, -1.0F, 3600000.8F, MapColor.NONE, null));
    public static final Block NETHERRACK = register(new Block(id("netherrack"), true, 0.4F, 0.4F, MapColor.NETHER, "netherrack"));
    public static final Block END_STONE = register(new Block(id("end_stone"), true, 3.0F, 9.0F, MapColor.SAND, "end_stone"));
    public static final Block WATER = register(new LiquidBlock(id("water"), Fluids.WATER, MapColor.WATER));
    public static final Block LAVA = register(new LiquidBlock(id("lava"), Fluids.LAVA, MapColor.FIRE));

    private Blocks() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }

    private static Block register(Block block) {
        BY_NAME.put(block.getId().getPath(), block);
        return block;
    }

    /** The block of that vanilla name (path), for the generator, drops and a driver. */
    public static Block byName(String name) {
        // The game's Blocks has no lookup by name, since blocks are found through the block
        // registry, while this one accepts a path with or without the minecraft: prefix and throws
        // for names it did not register.
        Block block = BY_NAME.get(name.startsWith("minecraft:") ? name.substring("minecraft:".length()) : name);
        if (block == null) {
            throw new IllegalArgumentException("No stand-in block " + name);
        }
        return block;
    }
}
