// Stand-in for Minecraft's net.minecraft.client.gui.Font.
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * The GUI font, measured and drawn with the AWT default font (a 9-pixel line). Where the machine has no fonts
 * for AWT, it measures 6 pixels per character and text is only recorded, not painted.
 */
public class Font {
    private static final int FALLBACK_CHAR_WIDTH = 6;
    public final int lineHeight = 9;
    @Nullable
    private final java.awt.Font awtFont;
    @Nullable
    private final FontMetrics metrics;

    public Font() {
        java.awt.Font font = null;
        FontMetrics fontMetrics = null;
        try {
            font = new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 8);
            BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = scratch.createGraphics();
            graphics.setFont(font);
            fontMetrics = graphics.getFontMetrics();
            fontMetrics.stringWidth("M");
            graphics.dispose();
        } catch (Throwable noFonts) {
            font = null;
            fontMetrics = null;
        }
        this.awtFont = font;
        this.metrics = fontMetrics;
    }

    /** The AWT font text is painted with, or null where AWT has no fonts. */
    @Nullable
    java.awt.Font awtFont() {
        return awtFont;
    }

    int ascent() {
        return metrics == null ? 7 : Math.min(lineHeight - 1, metrics.getAscent());
    }

    public int width(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        return metrics == null ? text.length() * FALLBACK_CHAR_WIDTH : metrics.stringWidth(text);
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    /** The longest start of {@code text} that fits in {@code maxWidth} pixels. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && width(text.substring(0, end + 1)) <= maxWidth) {
            end++;
        }
        return text.substring(0, end);
    }

    /** Wraps text into lines no wider than {@code maxWidth}, breaking at spaces where it can. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (width(rest) > maxWidth && !rest.isEmpty()) {
                String fitting = plainSubstrByWidth(rest, maxWidth);
                if (fitting.isEmpty()) {
                    fitting = rest.substring(0, 1);
                }
                int space = fitting.lastIndexOf(' ');
                if (space > 0 && fitting.length() < rest.length()) {
                    fitting = fitting.substring(0, space);
                }
                lines.add(new Line(fitting));
                rest = rest.substring(fitting.length()).stripLeading();
            }
            lines.add(new Line(rest));
        }
        return lines;
    }

    /** The plain characters of a laid-out line. */
    static String plainText(FormattedCharSequence sequence) {
        return sequence instanceof Line line ? line.text() : String.valueOf(sequence);
    }

    private record Line(String text) implements FormattedCharSequence {
    }
}
