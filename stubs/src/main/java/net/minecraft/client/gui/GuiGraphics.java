// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * Draws the GUI into a {@link BufferedImage} of the gui-scaled window size (no GPU). Fills and lines are real;
 * textures, sprites and items are plain placeholder rectangles. Every string drawn is kept with
 * its position so a run can read what a HUD or screen shows, and the frame can be saved as PNG.
 */
public class GuiGraphics {
    private static final int PLACEHOLDER_FILL = 0xFF8B8B8B;
    private static final int PLACEHOLDER_EDGE = 0xFF373737;
    private static final int ITEM_FILL = 0xFFB0B0D0;

    private final int guiWidth;
    private final int guiHeight;
    private final BufferedImage image;
    private final Graphics2D graphics;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final List<DrawnString> strings = new ArrayList<>();

    /**
     * Minecraft's constructor takes the Minecraft instance and reads the gui-scaled size from its
     * window, while this stub takes the size directly and raises zero or negative values to 1 so
     * the image can be created.
     */
    public GuiGraphics(int guiWidth, int guiHeight, MultiBufferSource.BufferSource bufferSource) {
        this.guiWidth = Math.max(1, guiWidth);
        this.guiHeight = Math.max(1, guiHeight);
        this.bufferSource = bufferSource;
        this.image = new BufferedImage(this.guiWidth, this.guiHeight, BufferedImage.TYPE_INT_ARGB);
        this.graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        graphics.setComposite(AlphaComposite.SrcOver);
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    /** Ends the pending 3D batches (items, models drawn into the GUI). */
    public void flush() {
        bufferSource.endBatch();
    }

    // ---- fills and lines ----

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color);
    }

    /**
     * Both the render type and z are ignored here, whereas Minecraft draws the quad with the given
     * render type's shader.
     */
    public void fillRenderType(RenderType renderType, int x1, int y1, int x2, int y2, int z) {
        // A placeholder colour for special render types (the end portal is a dark starfield).
        fill(x1, y1, x2, y2, 0xFF0B0E1C);
    }

    public void hLine(int x1, int x2, int y, int color) {
        if (x2 < x1) {
            int swap = x1;
            x1 = x2;
            x2 = swap;
        }
        fill(x1, y, x2 + 1, y + 1, color);
    }

    public void vLine(int x, int y1, int y2, int color) {
        if (y2 < y1) {
            int swap = y1;
            y1 = y2;
            y2 = swap;
        }
        fill(x, y1 + 1, x + 1, y2, color);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    private void fillRect(float x1, float y1, float x2, float y2, int color) {
        if (x1 == x2 || y1 == y2 || (color >>> 24) == 0) {
            return;
        }
        Matrix4f matrix = pose.last().pose();
        Path2D.Float path = new Path2D.Float();
        Point2D.Float a = transform(matrix, x1, y1);
        Point2D.Float b = transform(matrix, x2, y1);
        Point2D.Float c = transform(matrix, x2, y2);
        Point2D.Float d = transform(matrix, x1, y2);
        path.moveTo(a.x, a.y);
        path.lineTo(b.x, b.y);
        path.lineTo(c.x, c.y);
        path.lineTo(d.x, d.y);
        path.closePath();
        prepare(null);
        graphics.setColor(new Color(color, true));
        graphics.fill(path);
    }

    private static Point2D.Float transform(Matrix4f m, float x, float y) {
        return new Point2D.Float(m.m00() * x + m.m10() * y + m.m30(), m.m01() * x + m.m11() * y + m.m31());
    }

    private void prepare(AffineTransform transform) {
        graphics.setTransform(new AffineTransform());
        Rectangle scissor = scissors.peek();
        graphics.setClip(scissor);
        if (transform != null) {
            graphics.setTransform(transform);
        }
    }

    private AffineTransform poseTransform() {
        Matrix4f m = pose.last().pose();
        return new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31());
    }

    // ---- scissor ----

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Matrix4f matrix = pose.last().pose();
        Point2D.Float a = transform(matrix, x1, y1);
        Point2D.Float b = transform(matrix, x2, y2);
        int left = (int) Math.floor(Math.min(a.x, b.x));
        int top = (int) Math.floor(Math.min(a.y, b.y));
        int right = (int) Math.ceil(Math.max(a.x, b.x));
        int bottom = (int) Math.ceil(Math.max(a.y, b.y));
        Rectangle rect = new Rectangle(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
        Rectangle outer = scissors.peek();
        scissors.push(outer == null ? rect : rect.intersection(outer));
    }

    public void disableScissor() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.pop();
    }

    // ---- text ----

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        return drawText(font, text, x, y, color, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawText(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawText(font, Font.plainText(text), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    private int drawText(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if ((color & 0xFC000000) == 0) {
            color |= 0xFF000000;
        }
        Matrix4f matrix = pose.last().pose();
        Point2D.Float at = transform(matrix, x, y);
        strings.add(new DrawnString(text, x, y, Math.round(at.x), Math.round(at.y), color));
        if (font.awtFont() != null) {
            AffineTransform transform = poseTransform();
            prepare(transform);
            graphics.setFont(font.awtFont());
            int baseline = y + font.ascent();
            if (dropShadow) {
                int shadow = (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2);
                graphics.setColor(new Color(shadow, true));
                graphics.drawString(text, x + 1, baseline + 1);
            }
            graphics.setColor(new Color(color, true));
            graphics.drawString(text, x, baseline);
        }
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        String plain = text.getString();
        int width = font.width(plain);
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + width + 4 > guiWidth) {
            x = Math.max(4, mouseX - 16 - width);
        }
        if (y < 4) {
            y = 4;
        }
        pose.pushPose();
        pose.translate(0.0F, 0.0F, 400.0F);
        fill(x - 3, y - 3, x + width + 3, y + font.lineHeight + 2, 0xF0100010);
        renderOutline(x - 3, y - 3, width + 6, font.lineHeight + 5, 0x505000FF);
        drawString(font, plain, x, y, 0xFFFFFFFF, true);
        pose.popPose();
    }

    // ---- textures (placeholders) ----

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        // Minecraft draws the texture or sprite region here, but this stub ignores the texture, u
        // and v and paints a grey box, outlined only when both sides exceed 2.
        placeholder(texture, x, y, width, height);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        placeholder(texture, x, y, width, height);
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        placeholder(sprite, x, y, width, height);
    }

    private void placeholder(ResourceLocation texture, int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        fillRect(x, y, x + width, y + height, PLACEHOLDER_FILL);
        if (width > 2 && height > 2) {
            renderOutline(x, y, width, height, PLACEHOLDER_EDGE);
        }
    }

    // ---- items ----

    public void renderItem(ItemStack stack, int x, int y) {
        renderGuiItem(stack, x, y);
    }

    private void renderGuiItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        // Minecraft draws only the item model, but this stub first fills a pale square so items
        // show even without an item renderer, and draws the model only when a renderer exists.
        fillRect(x + 1, y + 1, x + 15, y + 15, ITEM_FILL);
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.getItemRenderer() == null) {
            return;
        }
        pose.pushPose();
        pose.translate(x + 8.0F, y + 8.0F, 150.0F);
        pose.scale(16.0F, -16.0F, 16.0F);
        minecraft.getItemRenderer().renderStatic(stack, ItemDisplayContext.GUI, LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY, pose, bufferSource, minecraft.level, 0);
        flush();
        pose.popPose();
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        pose.pushPose();
        pose.translate(0.0F, 0.0F, 200.0F);
        if (stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            drawString(font, count, x + 19 - 2 - font.width(count), y + 6 + 3, 0xFFFFFFFF, true);
        }
        // Minecraft asks the stack for the bar's visibility, width and colour and also draws the
        // cooldown overlay, but this stub works out the width and a straight red-to-green colour
        // from damage alone; for example, damage 25 of 100 gives left 0.75, width round(9.75)=10,
        // green 191 and red 64.
        if (stack.isDamageableItem() && stack.getDamageValue() > 0 && stack.getMaxDamage() > 0) {
            float left = 1.0F - stack.getDamageValue() / (float) stack.getMaxDamage();
            int barWidth = Math.round(13.0F * Math.max(0.0F, left));
            int green = Math.round(255.0F * Math.max(0.0F, left));
            fill(x + 2, y + 13, x + 15, y + 15, 0xFF000000);
            fill(x + 2, y + 13, x + 2 + barWidth, y + 14, 0xFF000000 | ((255 - green) << 16) | (green << 8));
        }
        pose.popPose();
    }

    // ---- what was drawn ----

    public BufferedImage image() {
        return image;
    }

    public List<DrawnString> drawnStrings() {
        return List.copyOf(strings);
    }

    /** Every string drawn, in drawing order, one per line. */
    public String drawnText() {
        StringBuilder builder = new StringBuilder();
        for (DrawnString string : strings) {
            builder.append(string.text()).append('\n');
        }
        return builder.toString();
    }

    public boolean hasDrawnText(String part) {
        for (DrawnString string : strings) {
            if (string.text().contains(part)) {
                return true;
            }
        }
        return false;
    }

    public void saveImage(Path file) throws IOException {
        Path parent = file.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        ImageIO.write(image, "png", file.toFile());
    }

    /** A string as drawn: its text, the x/y passed in, where it landed on screen, and its colour. */
    public record DrawnString(String text, int x, int y, int screenX, int screenY, int color) {
    }
}
