// Stand-in for Minecraft's DrawContext (intermediary class_332): draws fills and text into an image, the stand-in's window.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.imageio.ImageIO;

public class class_332 {
    public record DrawnText(String text, int x, int y, int color) {}
    public record DrawnTexture(class_2960 texture, int x, int y, int width, int height) {}

    private final BufferedImage image;
    private final Graphics2D graphics;
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final List<DrawnText> texts = new ArrayList<>();
    private final List<DrawnTexture> textures = new ArrayList<>();

    public class_332(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
        graphics.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 9));
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        texts.add(new DrawnText(text, x, y, color));
        graphics.setColor(new Color(color, true));
        graphics.drawString(text, x, y + 8);
        return x + renderer.method_1727(text) + (shadow ? 1 : 0);
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        Rectangle clip = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        if (!scissors.isEmpty()) clip = clip.intersection(scissors.peek());
        scissors.push(clip);
        graphics.setClip(clip);
    }

    public void method_44380() {
        // Popping an empty stack throws NoSuchElementException here; the game throws
        // IllegalStateException for a scissor stack underflow.
        scissors.pop();
        graphics.setClip(scissors.isEmpty() ? null : scissors.peek());
    }

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        textures.add(new DrawnTexture(texture, x, y, width, height));
        // Ignores the UV and region arguments and paints a plain grey box, where the game draws
        // that region of the texture scaled to the given size.
        graphics.setColor(Color.GRAY);
        graphics.fillRect(x, y, width, height);
    }

    /** Texts drawn so far, with their positions, in draw order. */
    public List<DrawnText> texts() { return texts; }

    public List<DrawnTexture> textures() { return textures; }

    /** The colour of a pixel of the window, as ARGB. */
    public int pixel(int x, int y) { return image.getRGB(x, y); }

    public boolean clipped() { return !scissors.isEmpty(); }

    public void save(Path file) throws IOException {
        ImageIO.write(image, "png", file.toFile());
    }
}
