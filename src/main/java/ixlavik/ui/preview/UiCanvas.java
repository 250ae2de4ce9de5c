/*
 * Records a declarative UI layout as lists of draw commands, controls, caption regions and content
 * areas, and checks each placement for overflow, overlap and escape from the viewport. Problems
 * are logged as Finding records rather than thrown. Callers build it with a viewport size and a
 * text-width function. They then call layout helpers (row, grid, gridForItems, measureText) to get
 * rectangles, and drawing methods (fill, image, text, button, nineSlice) that append Draw entries
 * in call order. The inner ContentArea and Column classes prefix child ids and re-check every
 * result against their own bounds and each ancestor area. Every draw and finding carries the file
 * and line of the first stack frame outside UiCanvas, and the accessors return unmodifiable
 * copies.
 */
package ixlavik.ui.preview;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Collision-checked UI primitives. */
@Environment(EnvType.CLIENT)
public final class UiCanvas {
    /**
     * Box with integer origin and size whose right and bottom edges are exclusive, so a box at x
     * 10 with width 5 covers 10 to 14 and right() returns 15.
     */
    @Environment(EnvType.CLIENT)
    public record Rect(int x, int y, int width, int height) {
        public int right() {
            return x + width;
        }

        public int bottom() {
            return y + height;
        }

        /**
         * Containment compares edges inclusively, so an identical rect counts as contained, and a
         * zero-size rect lying on the border also passes.
         */
        public boolean contains(Rect other) {
            return other.x >= x && other.y >= y && other.right() <= right() && other.bottom() <= bottom();
        }

        /**
         * A rect with zero or negative size never intersects anything, and shared edges do not
         * count: (0,0,10,10) against (10,0,5,5) fails because 10 > 10 is false.
         */
        public boolean intersects(Rect other) {
            return width > 0 && height > 0 && other.width > 0 && other.height > 0 &&
                    x < other.right() && right() > other.x && y < other.bottom() && bottom() > other.y;
        }

        /**
         * Shrinks every side by the same amount; an amount of half the size or more gives zero or
         * negative dimensions, which framedArea and subArea reject through positive and fill
         * rejects when negative.
         */
        public Rect inset(int amount) {
            return new Rect(x + amount, y + amount, width - amount * 2, height - amount * 2);
        }
    }

    /**
     * Caller file and line, filled in by source() for every draw and finding.
     */
    @Environment(EnvType.CLIENT)
    public record Source(String file, int line) {}
    /**
     * Shared view of the four draw kinds; ContentArea.textBlock reads id and bounds through it
     * when checking the labels it just produced.
     */
    @Environment(EnvType.CLIENT)
    public sealed interface Draw permits Fill, Image, Label, Clip {
        String id();
        Rect bounds();
        Source source();
    }
    @Environment(EnvType.CLIENT)
    public record Fill(String id, Rect bounds, int color, Source source) implements Draw {}
    @Environment(EnvType.CLIENT)
    public record Image(String id, Rect bounds, String asset, int textureWidth, int textureHeight,
                        Rect textureRegion, Source source) implements Draw {}
    @Environment(EnvType.CLIENT)
    public record Label(String id, Rect bounds, String value, int color, Source source) implements Draw {}
    /**
     * A push clips to bounds; a pop is recorded with push false and the whole viewport as bounds.
     */
    @Environment(EnvType.CLIENT)
    public record Clip(String id, Rect bounds, boolean push, Source source) implements Draw {}
    @Environment(EnvType.CLIENT)
    public record Control(String id, String label, Rect bounds, boolean enabled) {}
    /**
     * Non-fatal layout problem: kind is a short code such as text_overflow or row_overflow, and id
     * names the element that caused it.
     */
    @Environment(EnvType.CLIENT)
    public record Finding(String kind, String id, String message, Source source) {}
    /**
     * Flat copy of a registered area, kept so registerArea can reject duplicate ids.
     */
    @Environment(EnvType.CLIENT)
    public record ContentRegion(String id, Rect bounds) {}
    @Environment(EnvType.CLIENT)
    public record CaptionRegion(String id, Rect bounds, Source source) {}
    /**
     * Packed int colours; the plain button uses all of them, while skinnedButton uses only border
     * for hover and text or disabledText for its caption.
     */
    @Environment(EnvType.CLIENT)
    public record Palette(int face, int hover, int disabled, int border, int text, int disabledText) {}
    @Environment(EnvType.CLIENT)
    public enum Align { START, CENTER, END }
    @Environment(EnvType.CLIENT)
    public enum ImageFit { CONTAIN, COVER }
    /**
     * Width is the widest measured line and height is 9 for the first line plus 11 for each
     * further line; the compact constructor copies lines so the layout cannot change later.
     */
    @Environment(EnvType.CLIENT)
    public record TextLayout(List<String> lines, int width, int height) {
        public TextLayout { lines = List.copyOf(lines); }
    }

    /**
     * One column of a row, with a minimum width; flexible slots also share the leftover width, and
     * the compact constructor rejects widths of zero or less.
     */
    @Environment(EnvType.CLIENT)
    public record Slot(int minWidth, boolean flexible) {
        public Slot { if (minWidth <= 0) throw new IllegalArgumentException("Slot width must be positive"); }

        public static Slot fixed(int width) {
            return new Slot(width, false);
        }

        public static Slot flex(int minWidth) {
            return new Slot(minWidth, true);
        }
    }
    /**
     * Uniform cells filled left to right, then top to bottom, each step adding the cell size plus
     * gap.
     */
    @Environment(EnvType.CLIENT)
    public record Grid(Rect bounds, int columns, int rows, int cellWidth, int cellHeight, int gap) {
        public int capacity() {
            return columns * rows;
        }

        /**
         * Index maps to column index % columns and row index / columns; with 3 columns, cellWidth
         * 20 and gap 4, index 4 lands at bounds.x + 24 and bounds.y + cellHeight + gap.
         */
        public Rect cell(int index) {
            if (index < 0 || index >= capacity()) throw new IllegalArgumentException("Cell outside grid: " + index);
            return new Rect(bounds.x + index % columns * (cellWidth + gap),
                    bounds.y + index / columns * (cellHeight + gap), cellWidth, cellHeight);
        }
    }

    /**
     * Viewport size, used as the rect (0,0,width,height) in every viewport_overflow check and as
     * the bounds of a popClip entry.
     */
    private final int width;
    private final int height;
    /**
     * Pixel width of a string; all wrapping, centring and overflow checks rely on it, while line
     * height is fixed at 9 with an 11-pixel pitch.
     */
    private final ToIntFunction<String> measure;
    /**
     * Draw commands in submission order; boundedTextDraws stores indexes into this list, so
     * entries are only ever appended.
     */
    private final List<Draw> draws = new ArrayList<>();
    private final List<Control> controls = new ArrayList<>();
    private final List<Finding> findings = new ArrayList<>();
    private final List<ContentRegion> contentAreas = new ArrayList<>();
    private final List<CaptionRegion> captionRegions = new ArrayList<>();
    /**
     * Indexes of labels drawn inside a content area or a button caption.
     */
    private final List<Integer> boundedTextDraws = new ArrayList<>();

    public UiCanvas(int width, int height, ToIntFunction<String> measure) {
        this.width = width;
        this.height = height;
        this.measure = measure;
    }

    public List<Draw> draws() { return List.copyOf(draws); }
    public List<Control> controls() { return List.copyOf(controls); }
    public List<Finding> findings() { return List.copyOf(findings); }
    public List<ContentRegion> contentAreas() { return List.copyOf(contentAreas); }
    public List<CaptionRegion> captionRegions() { return List.copyOf(captionRegions); }
    public List<Integer> boundedTextDraws() { return List.copyOf(boundedTextDraws); }

    /**
     * Offset of content inside slack space: for space 10, CENTER gives 5 and END gives 10.
     * Negative slack gives a negative offset, so CENTER with -7 gives -3 because integer division
     * truncates toward zero.
     */
    private static int aligned(int space, Align align) {
        return switch (align) {
            case START -> 0;
            case CENTER -> space / 2;
            case END -> space;
        };
    }

    /**
     * Shared precondition that throws on a zero or negative width or height.
     */
    private static void positive(Rect box) {
        if (box.width <= 0 || box.height <= 0)
            throw new IllegalArgumentException("Region must have positive dimensions");
    }

    /**
     * Wraps with the same rule as button captions, so text that fits stays on one line. Three
     * lines give height 9 + 2 * 11 = 31. A single word wider than maxWidth keeps its own line, so
     * the layout width can exceed maxWidth.
     */
    public TextLayout measureText(String value, int maxWidth) {
        if (maxWidth <= 0) throw new IllegalArgumentException("Text width must be positive");
        validateText("text block", value);
        List<String> lines = buttonLines(value, maxWidth);
        return new TextLayout(lines, lines.stream().mapToInt(measure).max().orElse(0),
                9 + (lines.size() - 1) * 11);
    }

    public TextLayout textBlock(String id, String value, Rect box, int color,
                                Align horizontal, Align vertical) {
        positive(box);
        TextLayout layout = measureText(value, box.width);
        // Overflow is only reported; drawing continues with the same layout so the spill stays
        // visible.
        if (layout.width > box.width || layout.height > box.height)
            findings.add(new Finding("text_block_overflow", id,
                    "Text requires " + layout.width + "x" + layout.height +
                            "; available " + box.width + "x" + box.height, source()));
        // The whole block is aligned vertically once; each line is then aligned horizontally on
        // its own measured width.
        int y = box.y + aligned(box.height - layout.height, vertical);
        for (int i = 0; i < layout.lines.size(); i++) {
            String line = layout.lines.get(i);
            int x = box.x + aligned(box.width - measure.applyAsInt(line), horizontal);
            // The first line keeps the plain id and later lines get .1, .2 and so on; each line
            // region is the full box width and 9 high, so the x computed here decides placement
            // because text is called uncentred.
            text(id + (i == 0 ? "" : "." + i), line, new Rect(x, y + i * 11, box.width, 9), color, false);
        }
        return layout;
    }

    public List<Rect> row(String id, Rect box, int gap, Slot... slots) {
        positive(box);
        if (gap < 0 || slots.length == 0) throw new IllegalArgumentException("Row requires slots and a nonnegative gap");
        // Required width is every gap plus every minimum. For box width 100, gap 4 and slots fixed
        // 20, flex 10, flex 10, required is 8 + 40 = 48 and extra is 52. The slots come out as 20,
        // 36 and 36, filling exactly 100.
        int required = gap * (slots.length - 1);
        int flexible = 0;
        for (Slot slot : slots) {
            required += slot.minWidth;
            if (slot.flexible) flexible++;
        }
        if (required > box.width)
            findings.add(new Finding("row_overflow", id,
                    "Row requires " + required + "px; available width is " + box.width, source()));
        // On overflow, extra is 0, so every slot keeps its minimum width and the last rects run
        // past the box.
        int extra = Math.max(0, box.width - required);
        int x = box.x;
        List<Rect> result = new ArrayList<>();
        for (Slot slot : slots) {
            // Dividing what remains of extra by the flexible slots still to come hands any
            // remainder to the last one, so extra 7 over two flex slots gives 3 and then 4. Fixed
            // slots never reach the division, so a row with no flexible slots never divides by
            // zero.
            int share = slot.flexible ? extra / flexible : 0;
            if (slot.flexible) { extra -= share; flexible--; }
            int w = slot.minWidth + share;
            result.add(new Rect(x, box.y, w, box.height));
            x += w + gap;
        }
        return List.copyOf(result);
    }

    public Grid grid(String id, Rect box, int minCellWidth, int minCellHeight, int gap) {
        positive(box);
        if (minCellWidth <= 0 || minCellHeight <= 0 || gap < 0)
            throw new IllegalArgumentException("Grid requires positive cell sizes and a nonnegative gap");
        // Adding one gap to both sides counts n cells as needing n - 1 gaps: width 100, minimum 30
        // and gap 5 give 105 / 35 = 3 columns, then (100 - 10) / 3 = 30 pixels each. At least one
        // column is kept even when a minimum cell does not fit; w then stays at the minimum and
        // exceeds the box, which the check below reports.
        int columns = Math.max(1, (box.width + gap) / (minCellWidth + gap));
        int rows = Math.max(1, (box.height + gap) / (minCellHeight + gap));
        int w = Math.max(minCellWidth, (box.width - gap * (columns - 1)) / columns);
        int h = Math.max(minCellHeight, (box.height - gap * (rows - 1)) / rows);
        if (w > box.width || h > box.height)
            findings.add(new Finding("grid_overflow", id,
                    "Minimum cell requires " + w + "x" + h + "; available " +
                            box.width + "x" + box.height, source()));
        return new Grid(box, columns, rows, w, h, gap);
    }

    /** Sizes a grid of at most maxColumns columns so that it holds itemCount items. */
    public Grid gridForItems(String id, Rect box, int itemCount, int maxColumns, int gap) {
        positive(box);
        if (itemCount <= 0 || maxColumns <= 0 || gap < 0)
            throw new IllegalArgumentException(
                    "Grid requires positive item/column counts and a nonnegative gap");
        // Columns are the item count capped at maxColumns, and rows are the ceiling of items over
        // columns: 7 items with at most 3 columns give 3 columns and 1 + 6 / 3 = 3 rows.
        int columns = Math.min(itemCount, maxColumns);
        int rows = 1 + (itemCount - 1) / columns;
        // Cell sizes floor at 1 pixel; when the gaps alone use up the box, the totals on the next
        // check exceed it and a grid_overflow is reported.
        int w = Math.max(1, (box.width - gap * (columns - 1)) / columns);
        int h = Math.max(1, (box.height - gap * (rows - 1)) / rows);
        if (columns * w + gap * (columns - 1) > box.width ||
                rows * h + gap * (rows - 1) > box.height)
            findings.add(new Finding("grid_overflow", id,
                    "Grid gaps and one-pixel cells exceed available " +
                            box.width + "x" + box.height, source()));
        return new Grid(box, columns, rows, w, h, gap);
    }

    private Source source() {
        // Walks the live stack and skips frames of UiCanvas and of any class whose name starts
        // with UiCanvas$, which covers ContentArea and Column. A call made through those classes
        // is therefore attributed to the outside caller. orElseThrow fails only if every frame
        // belongs to UiCanvas.
        return StackWalker.getInstance().walk(frames -> frames.filter(frame ->
                        !frame.getClassName().equals(UiCanvas.class.getName()) &&
                                !frame.getClassName().startsWith(UiCanvas.class.getName() + "$"))
                .findFirst()
                .map(frame -> new Source(frame.getFileName(), frame.getLineNumber()))
                .orElseThrow());
    }

    public void fill(String id, Rect box, int color) {
        // Zero-size fills are dropped silently so that derived strips such as border sides can
        // vanish; negative sizes throw.
        if (box.width == 0 || box.height == 0) return;
        if (box.width < 0 || box.height < 0) throw new IllegalArgumentException("Negative fill bounds: " + id);
        draws.add(new Fill(id, box, color, source()));
    }

    public void pushClip(String id, Rect box) {
        positive(box);
        draws.add(new Clip(id, box, true, source()));
    }

    public void popClip(String id) {
        // Pops are recorded with the full viewport as bounds and are not matched against pushes
        // here.
        draws.add(new Clip(id, new Rect(0, 0, width, height), false, source()));
    }

    /**
     * Four one-pixel strips: top and bottom span the full width, and the sides skip the corner
     * pixels already covered. A height of 2 drops the sides, and a height below 2 makes them
     * negative, so fill throws.
     */
    public void border(String id, Rect box, int color) {
        fill(id, new Rect(box.x, box.y, box.width, 1), color);
        fill(id, new Rect(box.x, box.bottom() - 1, box.width, 1), color);
        fill(id, new Rect(box.x, box.y + 1, 1, box.height - 2), color);
        fill(id, new Rect(box.right() - 1, box.y + 1, 1, box.height - 2), color);
    }

    public void image(String id, String asset, Rect box, int textureWidth, int textureHeight) {
        // Shows the whole texture by passing its full rect as the source region.
        imageRegion(id, asset, box, textureWidth, textureHeight,
                new Rect(0, 0, textureWidth, textureHeight));
    }

    public void imageRegion(String id, String asset, Rect box, int textureWidth, int textureHeight,
                            Rect region) {
        // Bad geometry throws: an empty box or region, or a region that is not inside the texture.
        // A box leaving the viewport is only reported.
        if (box.width <= 0 || box.height <= 0 || region.width <= 0 || region.height <= 0 ||
                !new Rect(0, 0, textureWidth, textureHeight).contains(region))
            throw new IllegalArgumentException("Invalid image region: " + id);
        if (!new Rect(0, 0, width, height).contains(box))
            findings.add(new Finding("viewport_overflow", id, "Image extends outside the viewport",
                    source()));
        draws.add(new Image(id, box, asset, textureWidth, textureHeight, region, source()));
    }

    /** Fits and aligns a source texture inside the box. */
    public Rect imageFit(String id, String asset, Rect box, int textureWidth, int textureHeight,
                         ImageFit fit, Align horizontal, Align vertical) {
        // CONTAIN scales the whole texture to fit and aligns the smaller result inside the box.
        // COVER keeps the box as the destination and crops the texture instead. The destination is
        // returned so ContentArea can check it.
        positive(box);
        if (textureWidth <= 0 || textureHeight <= 0)
            throw new IllegalArgumentException("Texture dimensions must be positive");
        Rect destination = box;
        Rect region = new Rect(0, 0, textureWidth, textureHeight);
        if (fit == ImageFit.CONTAIN) {
            // Example: box 100x50 with a 64x64 texture gives scale min(1.5625, 0.78125) = 0.78125,
            // so the image is 50x50 and CENTER places it at box.x + 25.
            double scale = Math.min((double) box.width / textureWidth,
                    (double) box.height / textureHeight);
            int w = Math.max(1, (int) Math.round(textureWidth * scale));
            int h = Math.max(1, (int) Math.round(textureHeight * scale));
            destination = new Rect(box.x + aligned(box.width - w, horizontal),
                    box.y + aligned(box.height - h, vertical), w, h);
        } else {
            double scale = Math.max((double) box.width / textureWidth,
                    (double) box.height / textureHeight);
            // Dividing by the larger ratio keeps the crop no larger than the texture. The same
            // 100x50 box gives a 64x32 crop, which CENTER offsets by (64 - 32) / 2 = 16
            // vertically.
            int w = Math.max(1, (int) Math.round(box.width / scale));
            int h = Math.max(1, (int) Math.round(box.height / scale));
            region = new Rect(aligned(textureWidth - w, horizontal),
                    aligned(textureHeight - h, vertical), w, h);
        }
        imageRegion(id, asset, destination, textureWidth, textureHeight, region);
        return destination;
    }

    public void nineSlice(String id, String asset, Rect box, int textureWidth, int textureHeight,
                          int sourceBorder, int edgeSize, boolean drawCenter) {
        // Both border widths must be positive and less than half the smaller side of their rect,
        // so the middle slice always has positive size.
        if (sourceBorder <= 0 || sourceBorder * 2 >= Math.min(textureWidth, textureHeight) ||
                edgeSize <= 0 || edgeSize * 2 >= Math.min(box.width, box.height))
            throw new IllegalArgumentException("Nine-slice borders do not fit: " + id);
        // Cut positions in texture and destination; with texture width 16 and border 4, sx is
        // {0,4,12,16}. A box at x 0 with width 100 and edge 6 gives dx {0,6,94,100}. Corners keep
        // the edge size, edges stretch along one axis and the centre stretches along both.
        int[] sx = {0, sourceBorder, textureWidth - sourceBorder, textureWidth};
        int[] sy = {0, sourceBorder, textureHeight - sourceBorder, textureHeight};
        int[] dx = {box.x, box.x + edgeSize, box.right() - edgeSize, box.right()};
        int[] dy = {box.y, box.y + edgeSize, box.bottom() - edgeSize, box.bottom()};
        for (int row = 0; row < 3; row++) for (int col = 0; col < 3; col++) {
            if (!drawCenter && row == 1 && col == 1) continue;
            // Each slice gets the id suffix .slice.row.col and goes through imageRegion, so every
            // slice is validated and checked against the viewport separately.
            imageRegion(id + ".slice." + row + "." + col, asset,
                    new Rect(dx[col], dy[row], dx[col + 1] - dx[col], dy[row + 1] - dy[row]),
                    textureWidth, textureHeight,
                    new Rect(sx[col], sy[row], sx[col + 1] - sx[col], sy[row + 1] - sy[row]));
        }
    }

    /** Draws artwork and paints opaque reading areas inside it. */
    public void artwork(String id, String asset, Rect box, int textureWidth, int textureHeight,
                        int readingColor, Rect... readingAreas) {
        // The unsigned shift extracts the top byte of the colour, and only a value of 255 is
        // accepted.
        if (readingColor >>> 24 != 255) throw new IllegalArgumentException("Reading areas must be opaque");
        image(id, asset, box, textureWidth, textureHeight);
        // Reading areas are filled after the image so they paint over it, and each must lie inside
        // the artwork box or the call throws.
        for (int i = 0; i < readingAreas.length; i++) {
            Rect area = readingAreas[i];
            if (area.width <= 0 || area.height <= 0 || !box.contains(area))
                throw new IllegalArgumentException("Reading area outside artwork: " + id);
            fill(id + ".reading." + i, area, readingColor);
        }
    }

    /** Registers a content area painted with an opaque reading surface. */
    public ContentArea contentArea(String id, Rect bounds, int readingColor) {
        if (readingColor >>> 24 != 255)
            throw new IllegalArgumentException("Content area requires positive bounds and opaque color: " + id);
        // The area is registered before the surface is filled, so a duplicate id throws before any
        // fill is added.
        ContentArea area = registerArea(id, bounds, null);
        fill(id + ".surface", bounds, readingColor);
        return area;
    }

    /** Derives local coordinates from the texture region actually displayed, not the declared area. */
    public ContentArea imageArea(String id, String imageId, Rect sourceBounds) {
        // Finds the first Image draw with this id, so the image must already have been drawn.
        // Coordinates are mapped linearly from the visible texture region onto its destination.
        // For a region (16,0,32,32) drawn at (100,50,64,64), source x 24 maps to 100 + 8 * 64 / 32
        // = 116, and integer division truncates each edge.
        Image image = draws.stream().filter(draw -> draw instanceof Image && draw.id().equals(imageId))
                .map(Image.class::cast).findFirst().orElseThrow(() ->
                        new IllegalArgumentException("Draw the image before its reading area: " + imageId));
        positive(sourceBounds);
        Rect region = image.textureRegion, box = image.bounds;
        if (!region.contains(sourceBounds))
            throw new IllegalArgumentException("Reading area outside visible image region: " + id);
        int left = box.x + (sourceBounds.x - region.x) * box.width / region.width;
        int top = box.y + (sourceBounds.y - region.y) * box.height / region.height;
        int right = box.x + (sourceBounds.right() - region.x) * box.width / region.width;
        int bottom = box.y + (sourceBounds.bottom() - region.y) * box.height / region.height;
        // Only registers the area; unlike contentArea it paints no surface.
        return registerArea(id, new Rect(left, top, right - left, bottom - top), null);
    }

    /** Draws a nine-sliced frame and an interior area separated by the requested padding. */
    public ContentArea framedArea(String id, String asset, Rect box, int textureWidth, int textureHeight,
                                  int sourceBorder, int edgeSize, int padding, int readingColor) {
        if (padding < 0 || readingColor >>> 24 != 255)
            throw new IllegalArgumentException("Frame requires nonnegative padding and opaque reading color");
        // The interior sits inside the frame edges and receives the reading surface; content is
        // further inset by padding and becomes the registered area.
        Rect interior = box.inset(edgeSize), content = interior.inset(padding);
        // Checked before anything is drawn, so padding too large for the box throws without
        // leaving partial draws behind.
        positive(content);
        // The frame's centre slice is skipped because the interior fill covers that region.
        nineSlice(id + ".frame", asset, box, textureWidth, textureHeight, sourceBorder, edgeSize, false);
        fill(id + ".surface", interior, readingColor);
        return registerArea(id, content, null);
    }

    private ContentArea registerArea(String id, Rect bounds, ContentArea parent) {
        positive(bounds);
        // Ids are unique across all areas, nested ones included, and nested ids carry their
        // parent's prefix; a box escaping the viewport is only reported.
        if (contentAreas.stream().anyMatch(area -> area.id.equals(id)))
            throw new IllegalArgumentException("Duplicate content area: " + id);
        if (!new Rect(0, 0, width, height).contains(bounds))
            findings.add(new Finding("viewport_overflow", id, "Content area extends outside viewport", source()));
        contentAreas.add(new ContentRegion(id, bounds));
        return new ContentArea(id, bounds, parent);
    }

    /** A positioned region whose public draw methods are checked against its bounds. */
    @Environment(EnvType.CLIENT)
    public final class ContentArea {
        private final String id; private final Rect bounds; private final ContentArea parent;
        private ContentArea(String id, Rect bounds, ContentArea parent) {
            this.id = id; this.bounds = bounds; this.parent = parent;
        }

        public Rect bounds() { return bounds; }
        /**
         * Turns area-relative offsets into canvas coordinates and leaves the size unchanged.
         */
        public Rect local(int x, int y, int width, int height) {
            return new Rect(bounds.x + x, bounds.y + y, width, height);
        }
        public ContentArea subArea(String child, Rect localBounds, int padding) {
            if (padding < 0) throw new IllegalArgumentException("Negative region padding");
            positive(localBounds);
            // Unlike row and grid here, localBounds is relative to this area. The outer rect is
            // checked before padding, and the padded inner rect is registered with this area as
            // parent.
            Rect outer = local(localBounds.x, localBounds.y, localBounds.width, localBounds.height);
            Rect inner = outer.inset(padding); positive(inner);
            check(id + "." + child, outer);
            return registerArea(id + "." + child, inner, this);
        }
        /**
         * The box is in canvas coordinates; each returned slot is checked, so an overflowing row
         * is reported both by the row itself and per slot.
         */
        public List<Rect> row(String child, Rect box, int gap, Slot... slots) {
            List<Rect> result = UiCanvas.this.row(id + "." + child, box, gap, slots);
            result.forEach(rect -> check(id + "." + child, rect)); return result;
        }
        public Grid grid(String child, Rect box, int minWidth, int minHeight, int gap) {
            Grid result = UiCanvas.this.grid(id + "." + child, box, minWidth, minHeight, gap);
            // Checking the first and the last cell covers the whole grid, because cells are
            // uniform and laid out in order.
            check(id + "." + child, result.cell(0)); check(id + "." + child, result.cell(result.capacity() - 1));
            return result;
        }
        public Grid gridForItems(String child, Rect box, int itemCount, int maxColumns, int gap) {
            Grid result = UiCanvas.this.gridForItems(id + "." + child, box, itemCount, maxColumns, gap);
            // Checks the last cell actually used by itemCount rather than the last cell of the
            // full capacity.
            check(id + "." + child, result.cell(0)); check(id + "." + child, result.cell(itemCount - 1));
            return result;
        }
        public Column column(int gap) { return new Column(this, gap); }
        /**
         * Zero-size boxes are skipped. The recursion to parent means one draw may produce a
         * content_overflow for each enclosing area it escapes.
         */
        private void check(String child, Rect box) {
            if (box.width > 0 && box.height > 0 && !bounds.contains(box))
                findings.add(new Finding("content_overflow", child, "Outside content area " + id + " " +
                        bounds + ": " + box, source()));
            if (parent != null) parent.check(child, box);
        }
        public void fill(String child, Rect box, int color) {
            UiCanvas.this.fill(id + "." + child, box, color); check(id + "." + child, box);
        }
        public void image(String child, String asset, Rect box, int textureWidth, int textureHeight) {
            UiCanvas.this.image(id + "." + child, asset, box, textureWidth, textureHeight);
            check(id + "." + child, box);
        }
        public Rect imageFit(String child, String asset, Rect box, int textureWidth, int textureHeight,
                             ImageFit fit, Align horizontal, Align vertical) {
            Rect result = UiCanvas.this.imageFit(id + "." + child, asset, box, textureWidth,
                    textureHeight, fit, horizontal, vertical);
            check(id + "." + child, result);
            return result;
        }
        public TextLayout textBlock(String child, String value, Rect box, int color,
                                    Align horizontal, Align vertical) {
            // The draw count is taken first so that every label the block appends, one per line,
            // is checked and marked bounded afterwards.
            int first = draws.size();
            TextLayout layout = UiCanvas.this.textBlock(id + "." + child, value, box, color, horizontal, vertical);
            for (int i = first; i < draws.size(); i++) {
                check(draws.get(i).id(), draws.get(i).bounds());
                boundedTextDraws.add(i);
            }
            return layout;
        }
        public void text(String child, String value, Rect region, int color, boolean centered) {
            UiCanvas.this.text(id + "." + child, value, region, color, centered);
            // Relies on UiCanvas.text always appending exactly one label, which is then the last
            // draw.
            check(id + "." + child, draws.get(draws.size() - 1).bounds());
            boundedTextDraws.add(draws.size() - 1);
        }
    }

    /** Authors stable vertical flow while retaining per-block overflow validation. */
    @Environment(EnvType.CLIENT)
    public final class Column {
        /**
         * The cursor starts at the area's top and moves down by height plus gap on each take.
         */
        private final ContentArea area; private final int gap; private int cursor;
        private Column(ContentArea area, int gap) {
            if (gap < 2) throw new IllegalArgumentException("Column gap must be at least 2 GUI pixels");
            this.area = area; this.gap = gap; cursor = area.bounds.y;
        }
        public int remainingHeight() { return area.bounds.bottom() - cursor; }
        public Rect take(int height) {
            if (height <= 0) throw new IllegalArgumentException("Column height must be positive");
            Rect slot = new Rect(area.bounds.x, cursor, area.bounds.width, height);
            cursor += height + gap;
            // The slot is returned even on overflow. With the area at y 10, height 50 and gap 2,
            // two takes of 30 place the second at y 42 with bottom 72, so the finding reports 62px
            // against 50px.
            if (slot.bottom() > area.bounds.bottom())
                findings.add(new Finding("content_flow_overflow", area.id, "Content requires " +
                        (slot.bottom() - area.bounds.y) + "px; available height is " +
                        area.bounds.height + "px", source()));
            return slot;
        }
        public Rect text(String child, String value, int color, boolean centered) {
            // Measuring at the full area width sizes the slot to the wrapped height before
            // drawing, so the block never overflows vertically; only a word wider than the area
            // can still overflow.
            TextLayout layout = measureText(value, area.bounds.width);
            Rect block = take(layout.height);
            area.textBlock(child, value, block, color, centered ? Align.CENTER : Align.START, Align.START);
            return block;
        }
    }

    public void text(String id, String value, Rect region, int color, boolean centered) {
        validateText(id, value);
        // Ink is the measured width by 9 pixels, placed at region.x or centred: region width 100
        // with text 40 starts at region.x + 30. Text wider than the region gives a negative offset
        // and a text_overflow.
        int textWidth = measure.applyAsInt(value);
        Rect ink = new Rect(region.x + (centered ? (region.width - textWidth) / 2 : 0),
                region.y, textWidth, 9);
        // Computed once so every finding and the label itself share a single location.
        Source location = source();
        if (!region.contains(ink))
            findings.add(new Finding("text_overflow", id,
                    "Text needs " + textWidth + "x9; available " +
                            region.width + "x" + region.height, location));
        if (!new Rect(0, 0, width, height).contains(ink))
            findings.add(new Finding("viewport_overflow", id, "Text extends outside the viewport", location));
        // Compares against every earlier label; blank strings on either side never count as an
        // overlap.
        for (Draw previous : draws) {
            if (previous instanceof Label label && !label.value.isBlank() && !value.isBlank() &&
                    label.bounds.intersects(ink))
                findings.add(new Finding("text_overlap", id, "Overlaps label " + label.id, location));
        }
        draws.add(new Label(id, ink, value, color, location));
    }

    public void button(String id, String label, Rect box, boolean enabled, boolean hovered, Palette colors) {
        // The border fill covers the whole box, and the face inset by 1 paints over it, leaving a
        // one-pixel rim; disabled takes precedence over hovered.
        fill(id + ".border", box, colors.border);
        fill(id + ".face", box.inset(1),
                !enabled ? colors.disabled : hovered ? colors.hover : colors.face);
        buttonContent(id, label, box, defaultCaptionBounds(box, 1), enabled, colors);
    }

    public void skinnedButton(String id, String label, Rect box, boolean enabled, boolean hovered,
                              String asset, int textureWidth, int textureHeight, int sourceBorder,
                              int edgeSize, Palette colors) {
        skinnedButton(id, label, box, enabled, hovered, asset, textureWidth, textureHeight, sourceBorder,
                edgeSize, null, colors);
    }

    /** Preserves a nine-sliced sheet's corners while recording the safe written-reading region. */
    public void skinnedButton(String id, String label, Rect box, boolean enabled, boolean hovered,
                              String asset, int textureWidth, int textureHeight, int sourceBorder,
                              int edgeSize, Rect captionBounds, Palette colors) {
        // Disabled buttons get a translucent dark fill over the interior, and hover adds a
        // one-pixel border around the skin. captionBounds are given in texture pixels and mapped
        // through slicePosition. If they fall outside the texture or collapse at this size, the
        // default bounds are used and a finding is logged.
        nineSlice(id + ".skin", asset, box, textureWidth, textureHeight, sourceBorder, edgeSize, true);
        if (!enabled) fill(id + ".disabled", box.inset(edgeSize), 0x99000000);
        if (hovered && enabled) border(id + ".hover", box, colors.border);
        Rect content = defaultCaptionBounds(box, edgeSize);
        if (captionBounds != null) {
            if (captionBounds.width <= 0 || captionBounds.height <= 0 ||
                    !new Rect(0, 0, textureWidth, textureHeight).contains(captionBounds)) {
                findings.add(new Finding("button_caption_bounds", id, "Caption bounds must be a positive " +
                        "rectangle inside the source texture; using default bounds", source()));
            } else {
                int left = slicePosition(captionBounds.x, textureWidth, box.width, sourceBorder, edgeSize);
                int right = slicePosition(captionBounds.right(), textureWidth, box.width, sourceBorder, edgeSize);
                int top = slicePosition(captionBounds.y, textureHeight, box.height, sourceBorder, edgeSize);
                int bottom = slicePosition(captionBounds.bottom(), textureHeight, box.height, sourceBorder, edgeSize);
                if (right <= left || bottom <= top) {
                    findings.add(new Finding("button_caption_bounds", id, "Caption bounds collapse at this button " +
                            "size; using default bounds", source()));
                } else {
                    content = new Rect(box.x + left, box.y + top, right - left, bottom - top);
                }
            }
        }
        buttonContent(id, label, box, content, enabled, colors);
    }

    /**
     * Maps one texture coordinate to an offset along one button axis, using the nine-slice
     * stretch. With source 16, border 4, target 100 and edge 6, position 2 gives 3, position 14
     * gives 100 - 3 = 97, and position 8 gives 6 + round(4 * 88 / 8) = 50.
     */
    private static int slicePosition(int position, int sourceSize, int targetSize, int border, int edge) {
        if (position <= border) return Math.round(position * (float) edge / border);
        if (position >= sourceSize - border) {
            return targetSize - Math.round((sourceSize - position) * (float) edge / border);
        }
        return edge + Math.round((position - border) * (float) (targetSize - edge * 2)
                / (sourceSize - border * 2));
    }

    private static Rect defaultCaptionBounds(Rect box, int borderSize) {
        // The horizontal inset is at least 5 and at least the border plus 1; both insets are
        // capped at (size - 1) / 2, so any positive box keeps a caption at least one pixel wide
        // and tall, as with width 9 giving inset 4 and width 1.
        int horizontal = Math.min(Math.max(5, borderSize + 1), (box.width - 1) / 2);
        int vertical = Math.min(borderSize, (box.height - 1) / 2);
        return new Rect(box.x + horizontal, box.y + vertical,
                box.width - horizontal * 2, box.height - vertical * 2);
    }

    private void buttonContent(String id, String label, Rect box, Rect content, boolean enabled, Palette colors) {
        validateText(id, label);
        // A duplicate id throws partway through the loop, after any overlaps with earlier controls
        // have already been logged and after the caller's background fills were added.
        for (Control previous : controls) {
            if (previous.id.equals(id)) throw new IllegalArgumentException("Duplicate control id: " + id);
            if (previous.bounds.intersects(box))
                findings.add(new Finding("control_overlap", id, "Overlaps control " + previous.id, source()));
        }
        if (!new Rect(0, 0, width, height).contains(box))
            findings.add(new Finding("viewport_overflow", id, "Control extends outside the viewport", source()));
        int availableWidth = content.width, availableHeight = content.height;
        // The caption region is recorded even when the label later overflows it.
        captionRegions.add(new CaptionRegion(id, content, source()));
        List<String> lines = buttonLines(label, availableWidth);
        int lineHeight = 9 + (lines.size() - 1) * 11;
        if (lineHeight > availableHeight || lines.stream().anyMatch(line -> measure.applyAsInt(line) > availableWidth)) {
            findings.add(new Finding("button_label_overflow", id,
                    "Caption requires " + lines.stream().mapToInt(measure).max().orElse(0) +
                            "x" + lineHeight + "; resolved caption area is " + content +
                            "; resize the area or revise the label", source()));
            // On overflow the unwrapped label is drawn on one line, so the spill stays visible and
            // text() reports it as well.
            lines = List.of(label);
        }

        // Vertical centring: content at y 0 and height 20 with a single line gives top (20 - 8) /
        // 2 = 6.
        int top = content.y + (content.height - (8 + (lines.size() - 1) * 11)) / 2;
        for (int i = 0; i < lines.size(); i++) {
            text(id + ".label" + (i == 0 ? "" : "." + i), lines.get(i),
                    new Rect(content.x, top + i * 11, availableWidth, 9),
                    enabled ? colors.text : colors.disabledText, true);
            boundedTextDraws.add(draws.size() - 1);
        }
        // The control is added only after the loop, so it is never compared with itself.
        controls.add(new Control(id, label, box, enabled));
    }

    /** Wraps only labels that cannot fit, preserving compact one-line controls. */
    private List<String> buttonLines(String label, int availableWidth) {
        // A label that fits is returned as is. Otherwise the trimmed label is split on runs of
        // spaces and packed greedily. A word wider than the space still gets its own line, because
        // it is never split. With 6-pixel characters and width 50, "Open the door" becomes "Open
        // the" and "door".
        if (measure.applyAsInt(label) <= availableWidth) return List.of(label);
        List<String> lines = new ArrayList<>();
        String line = "";
        for (String word : label.trim().split(" +")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && measure.applyAsInt(candidate) > availableWidth) {
                lines.add(line); line = word;
            } else line = candidate;
        }
        lines.add(line);
        return lines;
    }

    private static void validateText(String id, String value) {
        // Only printable ASCII from space to tilde passes, so tabs, newlines and non-ASCII
        // characters throw and wrapping never sees a line break.
        if (value.chars().anyMatch(c -> c < 0x20 || c > 0x7E))
            throw new IllegalArgumentException("Unsupported text in " + id + ": plain ASCII required");
    }
}
