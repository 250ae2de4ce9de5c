/*
 * Lays out a fixed-size editor panel on a UiCanvas from a map of string values, choosing one of
 * three layouts from the "target" text: road node, traffic control, or vehicle. The
 * traffic-control layout adds phase lamps and phase buttons, and for a controller cabinet it adds
 * a clipped, scrollable block of link and mode controls. Every control is registered under a
 * string id, and the caller passes hoveredId to highlight the control of the same id. The canvas
 * is built from scratch on each call, and the only state kept between calls is whatever the caller
 * stores in values, such as "scroll".
 */
package ixlavik.client.ui;

import java.util.Map;
import java.util.function.ToIntFunction;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import ixlavik.ui.preview.UiCanvas;
import ixlavik.ui.preview.UiScene;

@Environment(EnvType.CLIENT)
public final class VehicleEditorScene implements UiScene {
    /**
     * INK is the main text color and MUTED the secondary one; both also fill the last two slots of
     * every palette here.
     */
    private static final int INK = 0xFFF4EBD2;
    private static final int MUTED = 0xFFB9B09A;

    /**
     * NORMAL is the default palette for buttons that are not phase or selected-mode buttons.
     */
    private static final UiCanvas.Palette NORMAL = new UiCanvas.Palette(0xFF514638, 0xFF695A43, 0xFF39342D, 0xFF171510, INK, MUTED);

    @Override
    public UiCanvas compose(int width, int height, Map<String, String> values, ToIntFunction<String> measure,
            String hoveredId) {
        UiCanvas canvas = new UiCanvas(width, height, measure);
        // Each key is read with a default, so a missing key still renders; flags only count when
        // they equal "Yes" or "On" exactly.
        String target = values.getOrDefault("target", "Vehicle");
        String auto = values.getOrDefault("autopilot", "Off");
        String phase = values.getOrDefault("phase", "Red");
        String autoCycle = values.getOrDefault("auto_cycle", "Off");
        String nodeLinked = values.getOrDefault("node_linked", "No");
        String signalLinked = values.getOrDefault("signal_linked", "No");
        String nodeConnections = values.getOrDefault("node_connections", "0");
        // The substring checks ignore case. A target containing "control" sets both trafficControl
        // and controlCabinet. Because nodeMode is tested first, a target containing both "node"
        // and "signal" gets the node layout. For example, "Traffic Signal" gives trafficControl
        // true and controlCabinet false.
        boolean nodeMode = target.toLowerCase().contains("node");
        boolean trafficControl = target.toLowerCase().contains("signal") || target.toLowerCase().contains("control");
        boolean controlCabinet = target.toLowerCase().contains("control");
        // The width is capped at 300 and otherwise leaves a 10-pixel margin each side, so a width
        // of 200 gives 180.
        int panelWidth = Math.min(300, width - 20);
        int baseHeight = controlCabinet ? 294 : nodeMode ? 246 : trafficControl ? 242 : 210;
        // The height is capped to leave 8 pixels top and bottom; for example, a cabinet at height
        // 250 gets 234 instead of 294.
        int panelHeight = Math.min(baseHeight, height - 16);
        int left = (width - panelWidth) / 2;
        int top = (height - panelHeight) / 2;
        // Only the cabinet scrolls, over a content height of 284. A panelHeight of 234 gives
        // maxScroll 50, and "scroll" is clamped to 0..50. A missing or non-numeric value counts as
        // 0.
        int maxScroll = controlCabinet ? Math.max(0, 284 - panelHeight) : 0;
        int scroll = Math.max(0, Math.min(maxScroll, parseInt(values.get("scroll"), 0)));

        UiCanvas.Rect panelRect = new UiCanvas.Rect(left, top, panelWidth, panelHeight);
        // The fills are painted in order, so each later, more inset rectangle (outer, then frame
        // at 2, then inner at 4) covers the previous one, leaving thin bands; the shadow is drawn
        // first, offset by 3 and 4.
        canvas.fill("panel_shadow", new UiCanvas.Rect(left + 3, top + 4, panelWidth, panelHeight), 0x99000000);
        canvas.fill("panel_outer", panelRect, 0xFF171711);
        canvas.fill("panel_frame", new UiCanvas.Rect(left + 2, top + 2, panelWidth - 4, panelHeight - 4), 0xFF77664B);
        canvas.fill("panel_inner", new UiCanvas.Rect(left + 4, top + 4, panelWidth - 8, panelHeight - 8), 0xFF28251E);
        canvas.fill("header", new UiCanvas.Rect(left + 5, top + 5, panelWidth - 10, 37), 0xFF383126);
        canvas.fill("header_rule", new UiCanvas.Rect(left + 12, top + 42, panelWidth - 24, 1), 0xFF8B7447);

        // The title follows the same priority as the layout choice below.
        String title = nodeMode ? "Road Node" : trafficControl ? "Traffic Signal Editor" : "Vehicle Editor";
        canvas.text("title", title, new UiCanvas.Rect(left + 12, top + 14, panelWidth - 24, 12), INK, true);
        canvas.text("target", "Target: " + target, new UiCanvas.Rect(left + 16, top + 49, panelWidth - 32, 11),
                MUTED, false);

        if (nodeMode) {
            canvas.text("node_signal", "Linked traffic light: " + (signalLinked.equals("Yes") ? "Connected" : "None"),
                    new UiCanvas.Rect(left + 16, top + 64, panelWidth - 32, 13), INK, false);
            canvas.button("toggle_signal_link", signalLinked.equals("Yes") ? "Unlink traffic light"
                            : "Link nearest traffic light",
                    new UiCanvas.Rect(left + 16, top + 81, panelWidth - 32, 19), true,
                    "toggle_signal_link".equals(hoveredId), NORMAL);
            canvas.text("node_connections", "Connected route branches: " + nodeConnections,
                    new UiCanvas.Rect(left + 16, top + 106, panelWidth - 32, 13), INK, false);
            canvas.button("connect_nearest_node", "Connect nearest road node",
                    new UiCanvas.Rect(left + 16, top + 123, panelWidth - 32, 19), true,
                    "connect_nearest_node".equals(hoveredId), NORMAL);
            // This is a string comparison, so any count text other than exactly "0" shows the
            // disconnect button.
            if (!nodeConnections.equals("0")) {
                canvas.button("disconnect_nodes", "Disconnect all route links",
                        new UiCanvas.Rect(left + 16, top + 147, panelWidth - 32, 19), true,
                        "disconnect_nodes".equals(hoveredId), NORMAL);
            }
            canvas.text("node_help", "Autopilot follows connected routes; links work both ways.",
                    new UiCanvas.Rect(left + 16, top + 173, panelWidth - 32, 24), MUTED, false);
        } else if (trafficControl) {
            canvas.fill("phase_status_card", new UiCanvas.Rect(left + 16, top + 59, panelWidth - 32, 15), 0xFF1A1D1B);
            int[] phaseColors = {0xFFE94A43, 0xFFFFC83D, 0xFF54E875};
            // Any phase other than "Red" or "Amber", including unknown text, lights the third
            // lamp.
            int phaseIndex = phase.equals("Red") ? 0 : phase.equals("Amber") ? 1 : 2;
            for (int i = 0; i < phaseColors.length; i++) {
                // The lit lamp gets its bright color; each other lamp gets a dim shade of its own
                // hue.
                int lampColor = i == phaseIndex ? phaseColors[i] : switch (i) { case 0 -> 0xFF4D2928; case 1 -> 0xFF514326; default -> 0xFF294532; };
                // The lamps are 8 by 7 and spaced 13 apart, at x offsets 21, 34 and 47.
                canvas.fill("phase_lamp." + i, new UiCanvas.Rect(left + 21 + i * 13, top + 63, 8, 7), lampColor);
                canvas.border("phase_lamp_border." + i, new UiCanvas.Rect(left + 21 + i * 13, top + 63, 8, 7), 0xFF090A09);
            }
            canvas.text("signal_phase", "LIVE PHASE  /  " + phase.toUpperCase(), new UiCanvas.Rect(left + 66, top + 62, panelWidth - 84, 10), INK, false);
            // The three buttons split the width after margins and two 6-pixel gaps; a width of 300
            // gives 86 each, at offsets 16, 108 and 200.
            int phaseWidth = (panelWidth - 40) / 3;
            canvas.button("phase_red", "Red", new UiCanvas.Rect(left + 16, top + 76, phaseWidth, 18), true, "phase_red".equals(hoveredId), phasePalette(0, phase));
            canvas.button("phase_amber", "Amber", new UiCanvas.Rect(left + 22 + phaseWidth, top + 76, phaseWidth, 18), true, "phase_amber".equals(hoveredId), phasePalette(1, phase));
            canvas.button("phase_green", "Green", new UiCanvas.Rect(left + 28 + phaseWidth * 2, top + 76, phaseWidth, 18), true, "phase_green".equals(hoveredId), phasePalette(2, phase));
            if (controlCabinet) {
                // The clip runs from below the phase buttons to 31 above the panel bottom, which
                // keeps it clear of the Close button at 25.
                int clipTop = top + 98;
                int clipBottom = top + panelHeight - 31;
                int clipHeight = clipBottom - clipTop;
                canvas.pushClip("cabinet_content_clip", new UiCanvas.Rect(left + 14, clipTop, panelWidth - 28, clipHeight));
                // Every row inside the clip is offset by dy, so scrolling moves them all up
                // together; pushClip must be matched by the popClip below.
                int dy = -scroll;
                canvas.text("cabinet_links", "Node: " + (nodeLinked.equals("Yes") ? "Connected" : "None") + "  Light: " + (signalLinked.equals("Yes") ? "Connected" : "None"),
                        new UiCanvas.Rect(left + 16, top + 98 + dy, panelWidth - 32, 12), MUTED, false);
                canvas.button("toggle_node_link", nodeLinked.equals("Yes") ? "Unlink road node" : "Link nearest road node",
                        new UiCanvas.Rect(left + 16, top + 112 + dy, panelWidth - 32, 18), true, "toggle_node_link".equals(hoveredId), NORMAL);
                canvas.button("toggle_signal_link", signalLinked.equals("Yes") ? "Unlink traffic signal" : "Link nearest traffic signal",
                        new UiCanvas.Rect(left + 16, top + 134 + dy, panelWidth - 32, 18), true, "toggle_signal_link".equals(hoveredId), NORMAL);
                canvas.text("detection_link", "Vehicle detector: " + (values.getOrDefault("detection_linked", "No").equals("Yes") ? "Connected" : "None"),
                        new UiCanvas.Rect(left + 16, top + 156 + dy, panelWidth - 32, 12), MUTED, false);
                canvas.button("toggle_detection_link", values.getOrDefault("detection_linked", "No").equals("Yes") ? "Unlink vehicle detector" : "Link nearest detector",
                        new UiCanvas.Rect(left + 16, top + 170 + dy, panelWidth - 32, 18), true, "toggle_detection_link".equals(hoveredId), NORMAL);
                String detection = values.getOrDefault("detection_mode", "Off");
                // The detector mode wins over the timer when both are "On"; otherwise the mode is
                // Manual.
                String mode = detection.equals("On") ? "Detection" : autoCycle.equals("On") ? "Timer" : "Manual";
                canvas.text("controller_mode", "ACTIVE CONTROL: " + mode.toUpperCase(), new UiCanvas.Rect(left + 16, top + 192 + dy, panelWidth - 32, 12), MUTED, false);
                int modeWidth = (panelWidth - 38) / 2;
                boolean timerActive = mode.equals("Timer");
                boolean detectionActive = mode.equals("Detection");
                canvas.button("select_timer_mode", timerActive ? "Timer ACTIVE" : "Use timer",
                        new UiCanvas.Rect(left + 16, top + 207 + dy, modeWidth, 20), true, "select_timer_mode".equals(hoveredId), timerActive ? SELECTED_MODE : NORMAL);
                // The detector button is enabled only when a detector is linked.
                canvas.button("select_detection_mode", detectionActive ? "Detector ACTIVE" : "Use detector",
                        new UiCanvas.Rect(left + 22 + modeWidth, top + 207 + dy, modeWidth, 20),
                        values.getOrDefault("detection_linked", "No").equals("Yes"), "select_detection_mode".equals(hoveredId), detectionActive ? SELECTED_MODE : NORMAL);
                canvas.text("timer_help", "Timer: 4s red/green, 1s amber. Detector follows vehicle presence.", new UiCanvas.Rect(left + 16, top + 231 + dy, panelWidth - 32, 22), MUTED, false);
                canvas.popClip("cabinet_content_clip_end");
                // Example: panelHeight 234 gives clipHeight 105 and maxScroll 50. The thumb is
                // 105*105/155 = 71 tall (at least 18) and travels 34, so scroll 25 puts it 17
                // below clipTop.
                if (maxScroll > 0 && clipHeight > 0) {
                    int thumbHeight = Math.max(18, clipHeight * clipHeight / (clipHeight + maxScroll));
                    int thumbTravel = clipHeight - thumbHeight;
                    int thumbTop = clipTop + (maxScroll == 0 ? 0 : thumbTravel * scroll / maxScroll);
                    canvas.fill("scrollbar_track", new UiCanvas.Rect(left + panelWidth - 10, clipTop, 4, clipHeight), 0xFF11110F);
                    canvas.fill("scrollbar_thumb", new UiCanvas.Rect(left + panelWidth - 11, thumbTop, 6, thumbHeight), 0xFFB39A68);
                    canvas.border("scrollbar_thumb_border", new UiCanvas.Rect(left + panelWidth - 11, thumbTop, 6, thumbHeight), 0xFF342D20);
                }
            } else {
                // Outside the cabinet, the "node_linked" key is shown as the cabinet link status.
                canvas.text("cabinet_link", "Controller cabinet: " + (values.getOrDefault("node_linked", "No").equals("Yes") ? "Connected" : "None"),
                        new UiCanvas.Rect(left + 16, top + 103, panelWidth - 32, 12), MUTED, false);
                canvas.button("toggle_cabinet_link", values.getOrDefault("node_linked", "No").equals("Yes") ? "Unlink controller cabinet" : "Link nearest controller cabinet",
                        new UiCanvas.Rect(left + 16, top + 119, panelWidth - 32, 19), true, "toggle_cabinet_link".equals(hoveredId), NORMAL);
            }
        } else {
            canvas.text("status", "AI driving: " + auto, new UiCanvas.Rect(left + 16, top + 74, panelWidth - 32, 11),
                    INK, false);
            canvas.button("toggle_ai", "Toggle AI driving", new UiCanvas.Rect(left + 16, top + 101, panelWidth - 32, 34),
                    true, "toggle_ai".equals(hoveredId), NORMAL);
        }
        // Close is drawn in every layout, pinned 25 above the panel bottom.
        canvas.button("close", "Close", new UiCanvas.Rect(left + 16, top + panelHeight - 25, panelWidth - 32, 18), true,
                "close".equals(hoveredId), NORMAL);
        return canvas;
    }

    /**
     * Builds a phase button's colors by hue index 0, 1 or 2. The button matching currentPhase by
     * name gets a brighter accent and its hue border as the second color; the others use a dark
     * accent and a neutral second color. The fourth color is always the hue border.
     */
    private static UiCanvas.Palette phasePalette(int index, String currentPhase) {
        boolean active = currentPhase.equals(index == 0 ? "Red" : index == 1 ? "Amber" : "Green");
        int accent = switch (index) { case 0 -> 0xFF422B29; case 1 -> 0xFF403725; default -> 0xFF26392C; };
        int border = switch (index) { case 0 -> 0xFFB55049; case 1 -> 0xFFD2A53D; default -> 0xFF54A96B; };
        accent = active ? switch (index) { case 0 -> 0xFF8D3935; case 1 -> 0xFF98702A; default -> 0xFF397346; } : accent;
        return new UiCanvas.Palette(accent, active ? border : 0xFF625846, 0xFF39342D, border, INK, MUTED);
    }

    /**
     * Marks whichever of the timer or detector buttons is the active mode.
     */
    private static final UiCanvas.Palette SELECTED_MODE = new UiCanvas.Palette(0xFF315E44, 0xFF4C9460, 0xFF26392C, 0xFF59B975, INK, MUTED);

    /**
     * Returns fallback for null or non-numeric text, so a bad "scroll" value cannot throw.
     */
    private static int parseInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

}
