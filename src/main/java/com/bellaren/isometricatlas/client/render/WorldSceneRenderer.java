/*
 * Draws an oblique block map of the loaded chunks into a screen rectangle, tilted 30 degrees and
 * turned by the map yaw, and converts mouse positions back to blocks and world points. build turns
 * each visible cell into a Column of two filled rectangles, sorts them back to front and stores
 * them with their Projection in a Frame. renderAndBlit caches one Frame for the minimap and one
 * for the atlas and draws from it. pickDisplayedBlock reads those cached frames, so it answers
 * only for an area that has been rendered. panDelta and unproject apply the same projection math
 * in reverse.
 */
package com.bellaren.isometricatlas.client.render;

import com.bellaren.isometricatlas.client.MapManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

public final class WorldSceneRenderer {
    public static final WorldSceneRenderer INSTANCE = new WorldSceneRenderer();
    private static final double ELEVATION_DEGREES = 30.0;
    /**
     * At 30 degrees, ground depth is squashed to sin 30 = 0.5 of its length on screen and height
     * to cos 30, about 0.866.
     */
    private static final double DEPTH_FACTOR = Math.sin(Math.toRadians(ELEVATION_DEGREES));
    private static final double HEIGHT_FACTOR = Math.cos(Math.toRadians(ELEVATION_DEGREES));
    /**
     * columnStep doubles the block step until one quad spans at least this many pixels.
     */
    private static final double MIN_QUAD_PIXELS = 3.0;
    /**
     * Extra blocks of rise above focusY allowed when culling chunks vertically, so tall terrain
     * near the top edge is still drawn.
     */
    private static final int HEIGHT_MARGIN = 64;
    private static final int SLICE_HEADROOM = 1;
    /**
     * In slice mode the slice top sits one block above the focus height, and column scans and side
     * strips reach 24 blocks below it.
     */
    private static final int SLICE_DEPTH = 24;
    /**
     * Spacing in blocks between the nine height samples taken by focusHeight.
     */
    private static final int FOCUS_SAMPLE_STEP = 4;
    private static final int HOVER_COLOR = 0xFFFFFFFF;

    /**
     * Cached frames, one per view. Each is reused until its area changes or it reaches the
     * interval passed to renderAndBlit.
     */
    private Frame minimapFrame;
    private Frame atlasFrame;

    private WorldSceneRenderer() {
    }

    /**
     * Screen rectangle in GUI pixels; right and bottom are exclusive, as contains shows.
     */
    public record Area(int x, int y, int width, int height) {
        public int right() {
            return x + width;
        }

        public int bottom() {
            return y + height;
        }

        public boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < right() && mouseY >= y && mouseY < bottom();
        }
    }

    /**
     * A world X/Z offset in blocks, not in screen pixels.
     */
    public record PanDelta(double x, double z) {
    }

    public record WorldPoint(double x, double z) {
    }

    /**
     * Drops both cached frames, so the next renderAndBlit for each view rebuilds it.
     */
    public void close() {
        minimapFrame = null;
        atlasFrame = null;
    }

    /**
     * Returns the halfSpan at which the whole live square fits the area. The square's half size is
     * (liveRadius + 1) * 16 blocks, and turning it by yaw widens it by |cos| + |sin|, up to about
     * 1.414 at 45 degrees. The max picks the tighter screen axis, with height squeezed by
     * DEPTH_FACTOR. Example: radius 4, yaw 0, area 200x100 gives half size 80 and max(0.5, 0.5) =
     * 0.5, so 40. scale then becomes 100 / 80 = 1.25, fitting exactly 200 by 100 pixels.
     */
    public double fitLiveHalfSpan(MapManager manager, Area area) {
        double liveHalfSize = (manager.liveRadius() + 1.0) * 16.0;
        double yaw = Math.toRadians(manager.mapYawDegrees());
        double turnedExtent = liveHalfSize * (Math.abs(Math.cos(yaw)) + Math.abs(Math.sin(yaw)));
        double side = Math.min(area.width(), area.height());
        return turnedExtent * Math.max(side / area.width(), side * DEPTH_FACTOR / area.height());
    }

    /**
     * Maps a mouse point to the block drawn under it, using whichever cached frame was last built
     * for this exact area, atlas first. Returns null when no frame matches, the point is outside
     * the area, or no column covers it.
     */
    @Nullable
    public BlockPos pickDisplayedBlock(double mouseX, double mouseY, Area area) {
        Frame frame = atlasFrame != null && atlasFrame.projection().area().equals(area) ? atlasFrame
                : minimapFrame != null && minimapFrame.projection().area().equals(area) ? minimapFrame : null;
        if (frame == null || !area.contains(mouseX, mouseY)) return null;
        Projection projection = frame.projection();
        List<Column> columns = frame.columns();
        // Front-most first: the first column whose drawn quads cover the point is the one shown there.
        for (int index = columns.size() - 1; index >= 0; index--) {
            Column column = columns.get(index);
            if (mouseX < column.left() || mouseX >= column.right() || mouseY < column.top() || mouseY >= column.sideBottom()) {
                continue;
            }
            // Unprojecting at the top-face height y + 1 gives the world X/Z under the cursor if
            // the cursor lies on this column's top face.
            WorldPoint onTop = projection.unproject(mouseX, mouseY, column.y() + 1.0);
            int blockX = Mth.floor(onTop.x());
            int blockZ = Mth.floor(onTop.z());
            // A coarse column covers step by step blocks, so the hit is tested against its whole
            // footprint.
            boolean onTopFace = blockX >= column.x() && blockX < column.x() + column.step()
                    && blockZ >= column.z() && blockZ < column.z() + column.step();
            if (onTopFace) {
                if (column.step() == 1) return new BlockPos(column.x(), column.y(), column.z());
                // For a merged column, the exact block under the cursor is looked up again; if
                // none is found, the column's corner block is returned instead.
                int topY = columnTop(Minecraft.getInstance().level, MapManager.INSTANCE, blockX, blockZ, frame);
                return topY == Integer.MIN_VALUE ? new BlockPos(column.x(), column.y(), column.z())
                        : new BlockPos(blockX, topY, blockZ);
            }
            // The cursor is inside this column's rectangle but below its top face, so it is on the
            // side strip, which belongs to this column. Otherwise the search moves on to columns
            // further back.
            if (mouseY >= column.topBottom()) return new BlockPos(column.x(), column.y(), column.z());
        }
        return null;
    }

    /**
     * Draws the cached frame for the chosen view. It rebuilds the frame when there is none, when
     * the area changed, or when the frame is at least frameIntervalNanos old, so a zero interval
     * rebuilds on every call. Centre, halfSpan and manager are read only on a rebuild, so a
     * changed centre shows only after the next rebuild.
     */
    public void renderAndBlit(GuiGraphics graphics, Area area, MapManager manager, double centerX, double centerZ,
                              double halfSpan, long frameIntervalNanos, boolean atlas, @Nullable BlockPos hovered) {
        long now = System.nanoTime();
        Frame frame = atlas ? atlasFrame : minimapFrame;
        if (frame == null || !frame.projection().area().equals(area) || now - frame.builtAtNanos() >= frameIntervalNanos) {
            frame = build(area, manager, centerX, centerZ, halfSpan, now);
            if (atlas) atlasFrame = frame;
            else minimapFrame = frame;
        }
        // The scissor clips columns that overhang the area edge, since culling keeps partly
        // visible ones.
        graphics.enableScissor(area.x(), area.y(), area.right(), area.bottom());
        // Columns arrive in back-to-front order from build, so later fills paint over earlier
        // ones.
        for (Column column : frame.columns()) {
            // The side strip sits directly below the top face and is skipped when it has no
            // height.
            if (column.sideBottom() > column.topBottom()) {
                graphics.fill(column.left(), column.topBottom(), column.right(), column.sideBottom(), column.sideColor());
            }
            graphics.fill(column.left(), column.top(), column.right(), column.topBottom(), column.topColor());
        }
        // The hover outline is drawn only on the atlas, centred on the hovered block's top face
        // and at least 4 by 4 pixels.
        if (atlas && hovered != null) {
            Projection projection = frame.projection();
            double centreX = hovered.getX() + 0.5;
            double centreZ = hovered.getZ() + 0.5;
            double screenX = projection.screenX(centreX, centreZ);
            double screenY = projection.screenY(centreX, hovered.getY() + 1.0, centreZ);
            int halfWidth = Math.max(2, (int) Math.ceil(projection.footprintWidth(1) / 2.0));
            int halfHeight = Math.max(2, (int) Math.ceil(projection.footprintHeight(1) / 2.0));
            graphics.renderOutline((int) Math.floor(screenX) - halfWidth, (int) Math.floor(screenY) - halfHeight,
                    halfWidth * 2, halfHeight * 2, HOVER_COLOR);
        }
        graphics.disableScissor();
    }

    /**
     * Turns a mouse drag into a world move. Screen x is divided by scale, and screen y is also
     * divided by DEPTH_FACTOR because depth was squashed; both are then rotated by yaw into world
     * axes and negated so the map follows the drag. Example: yaw 0, scale 2, a 10 px drag down
     * gives viewDepth -10 / (2 * 0.5) = -10, a Z change of -10 blocks.
     */
    public PanDelta panDelta(double screenDx, double screenDy, Area area, double halfSpan) {
        double scale = Projection.scale(area, halfSpan);
        double yaw = Math.toRadians(MapManager.INSTANCE.mapYawDegrees());
        double viewX = -screenDx / scale;
        double viewDepth = -screenDy / (scale * DEPTH_FACTOR);
        return new PanDelta(viewX * Math.cos(yaw) - viewDepth * Math.sin(yaw),
                viewX * Math.sin(yaw) + viewDepth * Math.cos(yaw));
    }

    /**
     * The height the projection pivots around. Underground it is the floor of the player's Y, or
     * playerSurfaceY with no player. Otherwise it is the mean of a 3 by 3 grid of heights 4 blocks
     * apart around (x, z), plus one; nine heights of 64 give 65.
     */
    public float focusHeight(MapManager manager, double x, double z) {
        if (manager.isUnderground()) {
            Minecraft minecraft = Minecraft.getInstance();
            return minecraft.player != null ? Mth.floor(minecraft.player.getY()) : manager.playerSurfaceY();
        }
        int total = 0;
        for (int dz = -1; dz <= 1; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                total += manager.heightAt(x + dx * FOCUS_SAMPLE_STEP, z + dz * FOCUS_SAMPLE_STEP);
            }
        }
        return total / 9.0F + 1.0F;
    }

    /**
     * Builds a fresh projection instead of reading a cached frame, so the result follows the given
     * centre and focus even before the next rebuild. The ground point is taken at height focusY.
     */
    public WorldPoint unproject(double mouseX, double mouseY, MapManager manager, Area area, double centerX,
                                double centerZ, float focusY, double halfSpan) {
        return Projection.of(area, centerX, centerZ, focusY, manager.mapYawDegrees(), halfSpan)
                .unproject(mouseX, mouseY, focusY);
    }

    /**
     * Builds the projection, then one column per visible step-sized cell of each live chunk,
     * sorted back to front. With no level it returns an empty frame, which is still cached and
     * draws nothing until the interval runs out.
     */
    private Frame build(Area area, MapManager manager, double centerX, double centerZ, double halfSpan, long now) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        float focusY = focusHeight(manager, centerX, centerZ);
        Projection projection = Projection.of(area, centerX, centerZ, focusY, manager.mapYawDegrees(), halfSpan);
        boolean slice = manager.isUnderground();
        int sliceTop = Mth.floor(focusY) + SLICE_HEADROOM;
        List<Column> columns = new ArrayList<>();
        Frame frame = new Frame(projection, columns, now, slice, sliceTop);
        if (level == null) return frame;

        int step = columnStep(projection.scale());
        // A chunk corner lies at most about 11.3 blocks from its centre at any yaw, so 12 covers
        // it; the Y margin also allows HEIGHT_MARGIN blocks of rise. At scale 2 this gives 24 px
        // across and (6 + 55.4) * 2, about 123 px, down.
        double chunkMarginX = 12.0 * projection.scale();
        double chunkMarginY = (12.0 * DEPTH_FACTOR + HEIGHT_MARGIN * HEIGHT_FACTOR) * projection.scale();
        for (long key : manager.liveChunks()) {
            // The key holds chunk X in its low 32 bits and Z in its high 32 bits; the int casts
            // unpack them and keep their sign.
            int chunkX = (int) key;
            int chunkZ = (int) (key >>> 32);
            double chunkCentreX = chunkX * 16 + 8.0;
            double chunkCentreZ = chunkZ * 16 + 8.0;
            double screenX = projection.screenX(chunkCentreX, chunkCentreZ);
            double screenY = projection.screenY(chunkCentreX, focusY, chunkCentreZ);
            if (screenX < area.x() - chunkMarginX || screenX > area.right() + chunkMarginX
                    || screenY < area.y() - chunkMarginY || screenY > area.bottom() + chunkMarginY) {
                continue;
            }
            // The floor sets where side strips end: a fixed 24 blocks below sliceTop underground,
            // otherwise a per-chunk value from the manager.
            int floorY = slice ? sliceTop - SLICE_DEPTH : manager.surfaceRenderFloorY(chunkX, chunkZ);
            // step is a power of two of at most 16, so it divides 16 and cells never cross a chunk
            // edge.
            for (int localZ = 0; localZ < 16; localZ += step) {
                for (int localX = 0; localX < 16; localX += step) {
                    Column column = column(level, manager, projection, frame, chunkX * 16 + localX,
                            chunkZ * 16 + localZ, step, floorY);
                    if (column != null) columns.add(column);
                }
            }
        }
        // Sorting by view depth ascending puts nearer columns later in the list. Ties go to lower
        // Y first, so higher columns paint over them, and pickDisplayedBlock scans from the end.
        columns.sort(Comparator.comparingDouble(Column::depth).thenComparingInt(Column::y));
        return frame;
    }

    /**
     * Builds one drawable column for a cell, or null when the cell has no top block, is air, has
     * map colour 0, or lies wholly outside the area. Only the cell's corner block at (x, z) is
     * sampled for colour and height, even when step covers many blocks.
     */
    @Nullable
    private static Column column(ClientLevel level, MapManager manager, Projection projection, Frame frame,
                                 int x, int z, int step, int floorY) {
        int topY = columnTop(level, manager, x, z, frame);
        if (topY == Integer.MIN_VALUE) return null;
        BlockPos pos = new BlockPos(x, topY, z);
        BlockState state = level.getBlockState(pos);
        int color = state.getMapColor(level, pos).col;
        if (state.isAir() || color == 0) return null;
        boolean cut = frame.slice() && topY >= frame.sliceTop();
        // In slice mode, blocks at or above sliceTop form the cut face and are drawn darker: top
        // at 45% and sides at 30%, against 100% and 65% otherwise.
        int topColor = 0xFF000000 | shade(color, cut ? 0.45 : 1.0);
        int sideColor = 0xFF000000 | shade(color, cut ? 0.3 : 0.65);

        double centreX = x + step / 2.0;
        double centreZ = z + step / 2.0;
        double screenX = projection.screenX(centreX, centreZ);
        double screenY = projection.screenY(centreX, topY + 1.0, centreZ);
        double halfWidth = projection.footprintWidth(step) / 2.0;
        double halfHeight = projection.footprintHeight(step) / 2.0;
        int left = (int) Math.floor(screenX - halfWidth);
        // Each rectangle is kept at least one pixel wide and tall, so distant small columns do not
        // vanish.
        int right = Math.max(left + 1, (int) Math.ceil(screenX + halfWidth));
        int top = (int) Math.floor(screenY - halfHeight);
        int topBottom = Math.max(top + 1, (int) Math.ceil(screenY + halfHeight));
        // The side strip runs down to the projected floor, or to topY when the top is below the
        // floor, and never ends above topBottom.
        int sideBottom = Math.max(topBottom,
                (int) Math.ceil(projection.screenY(centreX, Math.min(floorY, topY), centreZ) + halfHeight));
        Area area = projection.area();
        // Drops columns that miss the area entirely; partly visible ones are kept for the scissor
        // to clip.
        if (right < area.x() || left > area.right() || top > area.bottom() || sideBottom < area.y()) return null;
        return new Column(x, topY, z, step, projection.viewDepth(centreX, centreZ), left, top, right, topBottom,
                sideBottom, topColor, sideColor);
    }

    /**
     * Returns the top block Y at (x, z) for the frame's mode, with Integer.MIN_VALUE meaning no
     * block. Surface mode reads the manager's height at the block centre and rejects heights below
     * the minimum build height. Slice mode scans down from sliceTop through at most 25 blocks,
     * stopping at the world bottom, and returns the first non-air block.
     */
    private static int columnTop(@Nullable ClientLevel level, MapManager manager, int x, int z, Frame frame) {
        if (level == null) return Integer.MIN_VALUE;
        if (!frame.slice()) {
            int top = manager.heightAt(x + 0.5, z + 0.5);
            return top < level.getMinBuildHeight() ? Integer.MIN_VALUE : top;
        }
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int bottom = Math.max(level.getMinBuildHeight(), frame.sliceTop() - SLICE_DEPTH);
        for (int y = frame.sliceTop(); y >= bottom; y--) {
            cursor.set(x, y, z);
            if (!level.getBlockState(cursor).isAir()) return y;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Finds the smallest power of two, capped at 16, whose width in pixels reaches
     * MIN_QUAD_PIXELS. At scale 0.5 the step goes 1, 2, 4, 8 and stops at 8, since 8 * 0.5 = 4 is
     * at least 3.
     */
    private static int columnStep(double scale) {
        int step = 1;
        while (step < 16 && step * scale < MIN_QUAD_PIXELS) step *= 2;
        return step;
    }

    /**
     * Scales each 8-bit channel by factor and truncates. The alpha byte is dropped, and callers
     * restore it with 0xFF000000; for example, 0x808080 at 0.5 gives 0x404040.
     */
    private static int shade(int rgb, double factor) {
        int red = (int) (((rgb >> 16) & 255) * factor);
        int green = (int) (((rgb >> 8) & 255) * factor);
        int blue = (int) ((rgb & 255) * factor);
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * One built view: its projection, its columns in draw order, its build time for the cache
     * check, and the slice settings that columnTop reads.
     */
    private record Frame(Projection projection, List<Column> columns, long builtAtNanos, boolean slice, int sliceTop) {
    }

    /**
     * The top face spans top to topBottom and the side strip spans topBottom to sideBottom, both
     * between left and right; depth drives the sort.
     */
    private record Column(int x, int y, int z, int step, double depth, int left, int top, int right, int topBottom,
                          int sideBottom, int topColor, int sideColor) {
    }

    /**
     * World X/Z is rotated by yaw around the centre, depth is squashed by DEPTH_FACTOR, and height
     * above focusY is lifted by HEIGHT_FACTOR, all times scale pixels per block.
     */
    private record Projection(Area area, double centerX, double centerZ, double focusY, double cos, double sin,
                              double scale) {
        static Projection of(Area area, double centerX, double centerZ, double focusY, float yawDegrees,
                             double halfSpan) {
            double yaw = Math.toRadians(yawDegrees);
            return new Projection(area, centerX, centerZ, focusY, Math.cos(yaw), Math.sin(yaw), scale(area, halfSpan));
        }

        /**
         * Pixels per block chosen so that halfSpan blocks fill half the shorter side; a halfSpan
         * below 1 counts as 1. A 200x100 area with halfSpan 40 gives 100 / 80 = 1.25.
         */
        static double scale(Area area, double halfSpan) {
            return Math.min(area.width(), area.height()) / (2.0 * Math.max(1.0, halfSpan));
        }

        double viewX(double x, double z) {
            return (x - centerX) * cos + (z - centerZ) * sin;
        }

        /**
         * viewDepth grows toward the bottom of the screen, which screenY maps to larger values.
         */
        double viewDepth(double x, double z) {
            return -(x - centerX) * sin + (z - centerZ) * cos;
        }

        double screenX(double x, double z) {
            return area.x() + area.width() / 2.0 + viewX(x, z) * scale;
        }

        double screenY(double x, double y, double z) {
            // A higher y moves the point up the screen to a smaller screenY, and a greater view
            // depth moves it down.
            return area.y() + area.height() / 2.0 + (viewDepth(x, z) * DEPTH_FACTOR - (y - focusY) * HEIGHT_FACTOR) * scale;
        }

        /**
         * Inverts screenX and screenY for a known height y; without that height, a screen point
         * matches a whole line of world points. The view offsets are turned back with the
         * transpose of the yaw rotation.
         */
        WorldPoint unproject(double screenX, double screenY, double y) {
            double viewX = (screenX - area.x() - area.width() / 2.0) / scale;
            double viewDepth = ((screenY - area.y() - area.height() / 2.0) / scale + (y - focusY) * HEIGHT_FACTOR)
                    / DEPTH_FACTOR;
            return new WorldPoint(centerX + viewX * cos - viewDepth * sin, centerZ + viewX * sin + viewDepth * cos);
        }

        /**
         * Screen width of a square blocks wide after rotation: the side times |cos| + |sin|, its
         * axis-aligned bounding width, about 1.414 times at 45 degrees.
         */
        double footprintWidth(int blocks) {
            return blocks * scale * (Math.abs(cos) + Math.abs(sin));
        }

        /**
         * The same footprint, squashed vertically like all depth.
         */
        double footprintHeight(int blocks) {
            return footprintWidth(blocks) * DEPTH_FACTOR;
        }
    }
}
