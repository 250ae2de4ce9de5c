/*
 * Tests UiCanvas, which records draws, controls, caption regions and findings instead of drawing,
 * and MinecraftRenderer, which replays those records onto a class_332. Most canvases are 200 by
 * 100 and use a measurer that gives 6 pixels per character, so every width can be traced by hand:
 * hello is 30 and hello world is 66. Findings are read back as kind:id strings in the order they
 * were recorded. Tabs in text, duplicate ids, bad sizes and out-of-range cells throw
 * IllegalArgumentException instead of being recorded as findings.
 */
package ixlavik.ui.preview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_327;
import net.minecraft.class_332;

import org.junit.jupiter.api.Test;

import ixlavik.ui.preview.UiCanvas.Rect;
import ixlavik.ui.preview.UiCanvas.Slot;

/** Job 30: the layout rules of UiCanvas and their replay by MinecraftRenderer. */
class UiCanvasTest {
    /**
     * The button test relies on this order. The first colour is the face of an enabled button, the
     * third the face of a disabled one, the second the face when the fifth button argument is
     * true, and the last the caption of a disabled button.
     */
    private static final UiCanvas.Palette COLORS = new UiCanvas.Palette(0xFF111111, 0xFF222222, 0xFF333333, 0xFF444444, 0xFFEEEEEE, 0xFF999999);

    private static UiCanvas canvas() {
        return new UiCanvas(200, 100, text -> text.length() * 6);
    }

    private static List<String> kinds(UiCanvas canvas) {
        return canvas.findings().stream().map(f -> f.kind() + ":" + f.id()).toList();
    }

    @Test
    void textReportsOverflowViewportAndOverlapButNotBlankLabels() {
        UiCanvas canvas = canvas();
        canvas.text("a", "hello", new Rect(0, 0, 60, 9), 0xFFFFFFFF, false);
        canvas.text("b", "hello world", new Rect(10, 4, 30, 9), 0xFFFFFFFF, false);
        canvas.text("c", "   ", new Rect(0, 0, 60, 9), 0xFFFFFFFF, false);
        canvas.text("d", "edge", new Rect(190, 95, 30, 9), 0xFFFFFFFF, true);
        // b is 66 wide in a 30-wide box and starts inside a's box, so it gets two findings. c is
        // blank, so it gets none. d at (190,95) runs past the 200 by 100 viewport.
        assertEquals(List.of("text_overflow:b", "text_overlap:b", "viewport_overflow:d"), kinds(canvas));
        // Each finding records the source file of the call that made it, here this test file.
        assertEquals("UiCanvasTest.java", canvas.findings().get(0).source().file());
        // Centred text that does not fit starts left of its region.
        assertEquals(193, canvas.draws().get(3).bounds().x());
        assertThrows(IllegalArgumentException.class, () -> canvas.text("e", "tab\there", new Rect(0, 50, 90, 9), 0, false));
    }

    @Test
    void buttonsRecordFacesCaptionsAndControlsAndRejectDuplicates() {
        UiCanvas canvas = canvas();
        canvas.button("ok", "OK", new Rect(10, 10, 40, 20), true, false, COLORS);
        canvas.button("off", "Off", new Rect(60, 10, 40, 20), false, false, COLORS);
        canvas.button("hot", "Hot", new Rect(110, 10, 40, 20), true, true, COLORS);
        // Each button records three draws, with the face second: draws 1, 4 and 7 are the faces of
        // ok, off and hot.
        assertEquals(0xFF111111, ((UiCanvas.Fill) canvas.draws().get(1)).color());
        assertEquals(0xFF333333, ((UiCanvas.Fill) canvas.draws().get(4)).color());
        assertEquals(0xFF222222, ((UiCanvas.Fill) canvas.draws().get(7)).color());
        assertEquals(0xFF999999, ((UiCanvas.Label) canvas.draws().get(5)).color());
        // Caption area 30x18 from a 40x20 box; one line starts 5 px down, centred.
        assertEquals(new Rect(15, 11, 30, 18), canvas.captionRegions().get(0).bounds());
        assertEquals(new Rect(24, 16, 12, 9), canvas.draws().get(2).bounds());
        // Only the first two controls are compared. Each holds the id, the caption, the box and
        // the enabled flag.
        assertEquals(List.of(new UiCanvas.Control("ok", "OK", new Rect(10, 10, 40, 20), true),
            new UiCanvas.Control("off", "Off", new Rect(60, 10, 40, 20), false)), canvas.controls().subList(0, 2));

        // Two words wrap onto two lines when the box is tall enough; otherwise a finding and one line.
        canvas.button("wrap", "Go now", new Rect(0, 40, 40, 30), true, false, COLORS);
        // "Go now" measures 36, more than the 30-wide caption area, so it is drawn as two labels
        // whose ids start with wrap.label.
        assertEquals(List.of("Go", "now"), canvas.draws().stream().filter(d -> d.id().startsWith("wrap.label"))
            .map(d -> ((UiCanvas.Label) d).value()).toList());
        // At height 12 the caption area is 10 high, which leaves room for only one 9-pixel line.
        canvas.button("tight", "Go now", new Rect(50, 40, 40, 12), true, false, COLORS);
        assertTrue(kinds(canvas).contains("button_label_overflow:tight"));
        canvas.button("over", "X", new Rect(30, 45, 30, 12), true, false, COLORS);
        // "over" spans x 30..60 and y 45..57, which crosses wrap's box at (0,40) 40×30.
        assertTrue(kinds(canvas).contains("control_overlap:over"));
        assertThrows(IllegalArgumentException.class, () -> canvas.button("ok", "OK", new Rect(0, 80, 20, 10), true, false, COLORS));
    }

    @Test
    void rowsAndGridsShareSpaceAndReportOverflow() {
        UiCanvas canvas = canvas();
        List<Rect> row = canvas.row("row", new Rect(0, 0, 40, 10), 0, Slot.flex(10), Slot.flex(10), Slot.flex(10));
        // Three equal flex slots share 40 as 13, 13 and 14, with the leftover pixel going to the
        // last slot.
        assertEquals(List.of(13, 13, 14), row.stream().map(Rect::width).toList());
        assertEquals(List.of(0, 13, 26), row.stream().map(Rect::x).toList());
        // Two fixed 10s plus a gap of 5 need 25 in a 20-wide row.
        canvas.row("wide", new Rect(0, 0, 20, 10), 5, Slot.fixed(10), Slot.fixed(10));
        assertEquals(List.of("row_overflow:wide"), kinds(canvas));
        assertThrows(IllegalArgumentException.class, () -> canvas.row("bad", new Rect(0, 0, 20, 10), -1, Slot.fixed(5)));
        assertThrows(IllegalArgumentException.class, () -> Slot.fixed(0));

        UiCanvas.Grid grid = canvas.grid("grid", new Rect(0, 0, 100, 40), 30, 15, 5);
        assertEquals(3, grid.columns());
        assertEquals(30, grid.cellWidth());
        // With 3 columns and 2 rows, cells stretch to fill the box: width (100 − 2·5) / 3 = 30 and
        // height (40 − 5) / 2 = 17. Cell 4 is row 1, column 1, at (35, 22), and index 6 is past
        // the last of the 6 cells.
        assertEquals(new Rect(35, 22, 30, 17), grid.cell(4));
        assertThrows(IllegalArgumentException.class, () -> grid.cell(6));
        canvas.grid("tiny", new Rect(0, 0, 20, 20), 30, 10, 0);
        assertTrue(kinds(canvas).contains("grid_overflow:tiny"));

        UiCanvas.Grid items = canvas.gridForItems("items", new Rect(0, 0, 90, 90), 7, 3, 0);
        // Seven items in 3 columns need 3 rows, and a width of 90 with no gap gives cells 30 wide.
        assertEquals(3, items.rows());
        assertEquals(30, items.cellWidth());
        canvas.gridForItems("crowded", new Rect(0, 0, 3, 3), 4, 4, 1);
        assertTrue(kinds(canvas).contains("grid_overflow:crowded"));
    }

    @Test
    void textBlocksWrapAlignAndReportOverflow() {
        UiCanvas canvas = canvas();
        UiCanvas.TextLayout layout = canvas.textBlock("tb", "one two three", new Rect(0, 0, 50, 40), 0xFFFFFFFF,
            UiCanvas.Align.END, UiCanvas.Align.CENTER);
        // "one two three" would measure 78, more than 50, so it wraps after "one two", which
        // measures 42.
        assertEquals(List.of("one two", "three"), layout.lines());
        assertEquals(20, layout.height());
        assertEquals(42, layout.width());
        assertEquals(new Rect(8, 10, 42, 9), canvas.draws().get(0).bounds());
        // The line pitch is 11, so the block is 11 + 9 = 20 high and starts at (40 − 20) / 2 = 10.
        // END puts each line flush right: x = 50 − 42 = 8 for the first line and 50 − 30 = 20 for
        // "three".
        assertEquals(new Rect(20, 21, 30, 9), canvas.draws().get(1).bounds());
        canvas.textBlock("small", "one two three", new Rect(0, 60, 50, 15), 0xFFFFFFFF, UiCanvas.Align.START, UiCanvas.Align.START);
        // A 15-high box cannot hold the 20-pixel block.
        assertEquals(List.of("text_block_overflow:small"), kinds(canvas));
        assertThrows(IllegalArgumentException.class, () -> canvas.measureText("x", 0));
    }

    @Test
    void imagesFitSliceAndValidateTheirRegions() {
        UiCanvas canvas = canvas();
        // CONTAIN scales the 64×64 image to 50×50 so that it fits the height, then centres it at x
        // (100 − 50) / 2 = 25.
        assertEquals(new Rect(25, 0, 50, 50), canvas.imageFit("contain", "a.png", new Rect(0, 0, 100, 50), 64, 64,
            UiCanvas.ImageFit.CONTAIN, UiCanvas.Align.CENTER, UiCanvas.Align.CENTER));
        canvas.imageFit("cover", "a.png", new Rect(0, 0, 100, 50), 64, 64, UiCanvas.ImageFit.COVER, UiCanvas.Align.CENTER, UiCanvas.Align.CENTER);
        // COVER scales to the width by 100/64, so only 50 / (100/64) = 32 texture rows show,
        // centred from row (64 − 32) / 2 = 16.
        assertEquals(new Rect(0, 16, 64, 32), ((UiCanvas.Image) canvas.draws().get(1)).textureRegion());
        // The region (8,8) 10×10 runs past the 16×16 texture.
        assertThrows(IllegalArgumentException.class, () -> canvas.imageRegion("bad", "a.png", new Rect(0, 0, 10, 10), 16, 16, new Rect(8, 8, 10, 10)));
        canvas.image("out", "a.png", new Rect(180, 90, 40, 40), 16, 16);
        assertEquals(List.of("viewport_overflow:out"), kinds(canvas));

        UiCanvas slices = canvas();
        slices.nineSlice("frame", "f.png", new Rect(0, 0, 40, 30), 16, 16, 4, 6, false);
        // With the last flag false, 8 draws are recorded. The last one is the far corner: texture
        // (12,12) 4×4, that is 16 − 4, drawn 6×6 at (40 − 6, 30 − 6).
        assertEquals(8, slices.draws().size());
        assertEquals(new Rect(34, 24, 6, 6), slices.draws().get(7).bounds());
        assertEquals(new Rect(12, 12, 4, 4), ((UiCanvas.Image) slices.draws().get(7)).textureRegion());
        assertThrows(IllegalArgumentException.class, () -> slices.nineSlice("x", "f.png", new Rect(0, 0, 10, 10), 16, 16, 8, 2, true));

        // Caption bounds given in texture pixels map through the slices.
        slices.skinnedButton("skin", "A", new Rect(0, 40, 100, 20), true, false, "b.png", 20, 20, 4, 8, new Rect(2, 2, 16, 16), COLORS);
        // The caption bounds (2,2) 16×16 sit inside the 4-texel corners, which are drawn 8 pixels
        // wide, so each edge maps at twice its distance: 2 becomes 4 from each side, giving (4,
        // 44) and 100 − 8 by 20 − 8.
        assertEquals(new Rect(4, 44, 92, 12), slices.captionRegions().get(0).bounds());
    }

    @Test
    void contentAreasCheckTheirChildrenAndColumnsFlowDown() {
        UiCanvas canvas = canvas();
        UiCanvas.ContentArea area = canvas.contentArea("panel", new Rect(10, 10, 100, 60), 0xFF000000);
        UiCanvas.ContentArea inner = area.subArea("inner", new Rect(0, 0, 50, 30), 2);
        // The inner area is the child box inset by 2 inside the panel: (10 + 2, 10 + 2) with size
        // 50 − 4 by 30 − 4.
        assertEquals(new Rect(12, 12, 46, 26), inner.bounds());
        inner.fill("spill", new Rect(40, 20, 30, 5), 0xFFFFFFFF);
        // The spill ends at x 70, past inner's width of 46. The finding id joins the area ids with
        // dots.
        assertEquals(List.of("content_overflow:panel.inner.spill"), kinds(canvas));
        area.fill("far", new Rect(100, 10, 20, 5), 0xFFFFFFFF);
        // "far" starts at x 100 of a 100-wide panel, and exactly one finding names it.
        assertEquals(1, kinds(canvas).stream().filter(k -> k.endsWith("panel.far")).count());

        UiCanvas.Column column = canvas.contentArea("col", new Rect(120, 10, 60, 30), 0xFF000000).column(4);
        column.text("first", "a b", 0xFFFFFFFF, false);
        // One 9-pixel text line plus the gap of 4 uses 13 of the column's 30, leaving 17.
        assertEquals(17, column.remainingHeight());
        // Taking 20 when only 17 remain is recorded as a flow overflow rather than thrown.
        column.take(20);
        assertTrue(kinds(canvas).contains("content_flow_overflow:col"));
        assertThrows(IllegalArgumentException.class, () -> area.column(1));
        assertThrows(IllegalArgumentException.class, () -> canvas.contentArea("panel", new Rect(0, 0, 5, 5), 0xFF000000));
        // A background colour with alpha 0x80 is rejected.
        assertThrows(IllegalArgumentException.class, () -> canvas.contentArea("clear", new Rect(0, 0, 5, 5), 0x80000000));

        UiCanvas images = canvas();
        images.imageRegion("art", "a.png", new Rect(10, 10, 128, 64), 128, 128, new Rect(0, 0, 64, 32));
        // The art region draws 64×32 texels at 128×64, a scale of 2, so texels (16,8) 32×16 land
        // at (10 + 32, 10 + 16) with size 64×32.
        assertEquals(new Rect(42, 26, 64, 32), images.imageArea("read", "art", new Rect(16, 8, 32, 16)).bounds());
        assertThrows(IllegalArgumentException.class, () -> images.imageArea("none", "missing", new Rect(0, 0, 4, 4)));
    }

    @Test
    void rendererReplaysFillsLabelsClipsAndImages() {
        UiCanvas canvas = new UiCanvas(60, 40, text -> text.length() * 6);
        canvas.fill("back", new Rect(0, 0, 60, 40), 0xFF102030);
        canvas.pushClip("clip", new Rect(0, 0, 20, 20));
        canvas.fill("clipped", new Rect(10, 10, 30, 30), 0xFFFF0000);
        canvas.popClip("clip_end");
        canvas.text("label", "hi", new Rect(30, 30, 20, 9), 0xFFFFFFFF, false);
        canvas.image("pic", "icon.png", new Rect(40, 0, 16, 16), 32, 32);
        class_332 context = new class_332(60, 40);
        MinecraftRenderer.draw(canvas, context, new class_327());
        // The clip limits the red fill to the area 20 by 20 from the origin, so (15,15) is red
        // while (25,25), inside the fill but outside the clip, keeps the back colour.
        assertEquals(0xFFFF0000, context.pixel(15, 15));
        assertEquals(0xFF102030, context.pixel(25, 25));
        // The popped clip leaves the context unclipped. The label is replayed as one text at its
        // box origin, and the image path is resolved under the mod's textures/gui folder.
        assertFalse(context.clipped());
        assertEquals(List.of(new class_332.DrawnText("hi", 30, 30, 0xFFFFFFFF)), context.texts());
        assertEquals("signalbound-cars-pqow7vnn:textures/gui/icon.png", context.textures().get(0).texture().toString());
        // Blending must be off again after the replay.
        assertFalse(RenderSystem.blendEnabled());
    }
}
