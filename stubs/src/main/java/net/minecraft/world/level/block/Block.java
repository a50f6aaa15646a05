// Stand-in for Minecraft's net.minecraft.world.level.block.Block.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

/**
 * A kind of block. The stand-in's blocks are full cubes or nothing: {@code solid} ones collide, stop motion and
 * rays; the others (air, fluids) do not. Each has one state.
 */
public class Block implements ItemLike {
    private final ResourceLocation id;
    private final boolean solid;
    private final float explosionResistance;
    private final float destroySpeed;
    private final MapColor mapColor;
    @Nullable
    private final String dropId;
    private final BlockState defaultState;
    private Item item;

    public Block(ResourceLocation id, boolean solid, float destroySpeed, float explosionResistance, MapColor mapColor,
                 @Nullable String dropId) {
        this(id, solid, destroySpeed, explosionResistance, mapColor, dropId, Fluids.EMPTY.defaultFluidState());
    }

    protected Block(ResourceLocation id, boolean solid, float destroySpeed, float explosionResistance, MapColor mapColor,
                    @Nullable String dropId, FluidState fluidState) {
        this.id = id;
        this.solid = solid;
        this.destroySpeed = destroySpeed;
        this.explosionResistance = explosionResistance;
        this.mapColor = mapColor;
        this.dropId = dropId;
        this.defaultState = new BlockState(this, fluidState);
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public ResourceLocation getId() {
        return id;
    }

    public boolean isSolid() {
        return solid;
    }

    public float getExplosionResistance() {
        return explosionResistance;
    }

    /** Negative for unbreakable blocks. */
    public float defaultDestroyTime() {
        return destroySpeed;
    }

    public MapColor defaultMapColor() {
        return mapColor;
    }

    /** The block's item (a plain item under the block's id, made on first use). */
    @Override
    public synchronized Item asItem() {
        if (id.getPath().equals("air")) {
            return Items.AIR;
        }
        if (item == null) {
            item = Items.register(id, new Item(new Item.Properties()));
        }
        return item;
    }

    /** What breaking it drops (nothing for air, fluids and unbreakable blocks). */
    public ItemStack getDropStack() {
        if (dropId == null) {
            return ItemStack.EMPTY;
        }
        Block drop = dropId.equals(id.getPath()) ? this : Blocks.byName(dropId);
        return new ItemStack(drop.asItem());
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
