/*
 * Client-side editor for a vehicle, traffic signal, traffic control box or road node, drawn by a
 * shared canvas scene. Button presses reach onAction as string ids, which update local fields and
 * send packets on the editor action channel. Block targets ask the server for status when opened
 * and again every 20 ticks, and the static receiveStatus writes each reply into the open screen
 * when its type and position match. uiState turns these fields into display strings for the scene.
 * For control boxes, a custom scrollbar clips the middle controls and handles the wheel, clicks
 * and drags, all using the geometry from scrollMetrics.
 */
package ixlavik.client.ui;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import ixlavik.SignalboundCars;
import ixlavik.ui.preview.UiCanvas;
import ixlavik.ui.preview.UiCanvasScreen;
import ixlavik.ui.preview.UiScene;

@Environment(EnvType.CLIENT)
public final class VehicleEditorScreen extends UiCanvasScreen {
	/**
	 * These codes are written as the first var-int of every action and status packet and are
	 * matched against the targetType passed to receiveStatus.
	 */
	private static final int VEHICLE = 0, SIGNAL = 1, CONTROL_BOX = 2, NODE = 3;
	/**
	 * Vehicles use entityId with a placeholder targetPos; block targets use entityId -1 and
	 * address the server by targetPos alone.
	 */
	private final int targetType, entityId; private final class_2338 targetPos; private final VehicleEditorScene editorScene = new VehicleEditorScene();
	/**
	 * Apart from autopilot and the phase buttons, these flags change only when receiveStatus
	 * applies a server reply; statusRefreshTicks counts ticks between polls.
	 */
	private boolean autopilot; private int phase; private boolean autoCycle, detectionMode, nodeLinked, signalLinked, detectionLinked; private int nodeConnections, statusRefreshTicks;
	/**
	 * Scroll state only matters for control boxes, the only target whose controls are clipped and
	 * whose scrollbar takes input.
	 */
	private int scrollOffset; private boolean draggingScrollbar; private int scrollbarDragOffset;

	public VehicleEditorScreen(int entityId, boolean autopilot) { super(class_2561.method_43470("Vehicle Editor")); this.targetType = VEHICLE; this.entityId = entityId; this.targetPos = class_2338.field_10980; this.autopilot = autopilot; }
	/**
	 * Block screens request status at once so link flags are filled before the first 20-tick poll.
	 */
	public VehicleEditorScreen(class_2338 nodePos) { super(class_2561.method_43470("Road Node")); this.targetType = NODE; this.entityId = -1; this.targetPos = nodePos.method_10062(); requestStatus(); }
	public VehicleEditorScreen(class_2338 targetPos, boolean controlBox, int phase, boolean autoCycle) { super(class_2561.method_43470(controlBox ? "Traffic Control Box" : "Traffic Signal")); this.targetType = controlBox ? CONTROL_BOX : SIGNAL; this.entityId = -1; this.targetPos = targetPos.method_10062(); this.phase = phase; this.autoCycle = autoCycle; requestStatus(); }

	@Override protected UiScene scene() { return editorScene; }
	@Override protected Map<String, String> uiState() {
		// Map.of throws on duplicate keys or null values, so each branch must keep its keys
		// distinct; nodes have no phase entry.
		if (targetType == NODE) return Map.of("target", "Road node", "autopilot", "N/A", "heads", "N/A", "signal_linked", signalLinked ? "Yes" : "No", "node_connections", Integer.toString(nodeConnections));
		if (targetType == SIGNAL || targetType == CONTROL_BOX) return Map.of("target", targetType == CONTROL_BOX ? "Traffic control box" : "Traffic signal", "phase", phaseName(phase), "auto_cycle", autoCycle ? "On" : "Off", "autopilot", "N/A", "node_linked", nodeLinked ? "Yes" : "No", "signal_linked", signalLinked ? "Yes" : "No", "detection_linked", detectionLinked ? "Yes" : "No", "detection_mode", detectionMode ? "On" : "Off", "scroll", Integer.toString(scrollOffset));
		return Map.of("target", "Vehicle", "autopilot", autopilot ? "On" : "Off", "heads", "N/A");
	}

	/**
	 * Vehicles are never polled, because requestStatus ignores them.
	 */
	@Override public void method_25393() { super.method_25393(); if (targetType != VEHICLE && ++statusRefreshTicks >= 20) { statusRefreshTicks = 0; requestStatus(); } }
	/**
	 * Link toggles and mode selects ask for status right after sending, since their flags change
	 * only through the server's reply; detection mode is refused locally while no detection link
	 * is known.
	 */
	@Override protected void onAction(String action) {
		if ("close".equals(action)) class_310.method_1551().method_1507(null);
		else if (targetType == VEHICLE && "toggle_ai".equals(action)) {
			// Vehicle packets carry the type, the entity id, action 0 and the new state, which is
			// flipped locally first because no status reply follows.
			autopilot = !autopilot; class_2540 buf = PacketByteBufs.create(); buf.method_10804(VEHICLE); buf.method_10804(entityId); buf.method_10804(0); buf.method_10804(autopilot ? 1 : 0); ClientPlayNetworking.send(SignalboundCars.EDITOR_ACTION_PACKET, buf);
		}
		else if ((targetType == SIGNAL || targetType == CONTROL_BOX) && ("phase_red".equals(action) || "phase_amber".equals(action) || "phase_green".equals(action) || "toggle_cycle".equals(action))) {
			// Phase ids 0, 1 and 2 match phaseName; toggle_cycle on a plain signal reaches the
			// final return, so nothing is sent.
			if ("phase_red".equals(action)) phase = 0; else if ("phase_amber".equals(action)) phase = 1; else if ("phase_green".equals(action)) phase = 2; else if ("toggle_cycle".equals(action) && targetType == CONTROL_BOX) autoCycle = !autoCycle; else return;
			// Action 2 carries the auto-cycle flag and action 1 carries the phase.
			if ("toggle_cycle".equals(action)) sendBlockAction(CONTROL_BOX, 2, autoCycle ? 1 : 0); else sendBlockAction(targetType, 1, phase);
		}
		else if (targetType == CONTROL_BOX && "toggle_node_link".equals(action)) { sendBlockAction(CONTROL_BOX, nodeLinked ? 4 : 3, 1); requestStatus(); }
		else if (targetType == CONTROL_BOX && "toggle_signal_link".equals(action)) { sendBlockAction(CONTROL_BOX, 5, 1); requestStatus(); }
		else if (targetType == CONTROL_BOX && "toggle_detection_link".equals(action)) { sendBlockAction(CONTROL_BOX, 6, 1); requestStatus(); }
		else if (targetType == CONTROL_BOX && "select_timer_mode".equals(action)) { autoCycle = true; detectionMode = false; sendBlockAction(CONTROL_BOX, 7, 0); requestStatus(); }
		else if (targetType == CONTROL_BOX && "select_detection_mode".equals(action)) { if (!detectionLinked) return; autoCycle = false; detectionMode = true; sendBlockAction(CONTROL_BOX, 7, 1); requestStatus(); }
		else if (targetType == NODE && "toggle_signal_link".equals(action)) { sendBlockAction(NODE, signalLinked ? 4 : 3, 1); requestStatus(); }
		else if (targetType == SIGNAL && "toggle_cabinet_link".equals(action)) { sendBlockAction(SIGNAL, 2, 1); requestStatus(); }
		else if (targetType == NODE && "connect_nearest_node".equals(action)) { sendBlockAction(NODE, 5, 1); requestStatus(); }
		else if (targetType == NODE && "disconnect_nodes".equals(action)) { sendBlockAction(NODE, 6, 1); requestStatus(); }
	}

	@Override
	protected boolean controlVisible(UiCanvas.Control control) {
		// Only control boxes scroll, so every other target shows all controls.
		if (targetType != CONTROL_BOX) return true;
		// Close and the phase buttons sit outside the scrolling area and are always shown.
		if ("close".equals(control.id()) || control.id().startsWith("phase_")) return true;
		// Same panel and track geometry as scrollMetrics: on a 240-high screen the panel is 224
		// high at y 8, so the viewport starts at 106 and is 95 high.
		int panelHeight = Math.min(294, this.field_22790 - 16), panelY = (this.field_22790 - panelHeight) / 2;
		// Full screen width, so controls are clipped only vertically.
		UiCanvas.Rect viewport = new UiCanvas.Rect(0, panelY + 98, this.field_22789, Math.max(0, panelHeight - 129));
		return viewport.intersects(control.bounds());
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double amount) {
		if (targetType == CONTROL_BOX) {
			ScrollMetrics metrics = scrollMetrics();
			int panelWidth = Math.min(300, this.field_22789 - 20);
			int panelX = (this.field_22789 - panelWidth) / 2;
			int panelY = (this.field_22790 - Math.min(294, this.field_22790 - 16)) / 2;
			UiCanvas.Rect hitArea = new UiCanvas.Rect(panelX + 12, metrics.trackY(), panelWidth - 22, metrics.trackHeight());
			// A 1x1 rectangle turns the cursor into a point for the containment test.
			if (metrics.maxScroll() > 0 && hitArea.contains(new UiCanvas.Rect((int) mouseX, (int) mouseY, 1, 1))) {
				// Each wheel event moves 18 pixels whatever its magnitude; a positive amount
				// scrolls toward the top.
				setScrollOffset(scrollOffset - (int) Math.signum(amount) * 18);
				return true;
			}
		}
		return super.method_25401(mouseX, mouseY, amount);
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		if (targetType == CONTROL_BOX && button == 0) {
			ScrollMetrics metrics = scrollMetrics();
			if (metrics.maxScroll() > 0 && mouseX >= metrics.trackX() && mouseX < metrics.trackX() + 8 && mouseY >= metrics.trackY() && mouseY < metrics.trackY() + metrics.trackHeight()) {
				// Grabbing the thumb keeps the cursor's offset inside it so the thumb does not
				// jump.
				if (mouseY >= metrics.thumbY() && mouseY < metrics.thumbY() + metrics.thumbHeight()) {
					draggingScrollbar = true;
					scrollbarDragOffset = (int) mouseY - metrics.thumbY();
				} else {
					// Clicking the bare track centres the thumb on the cursor and starts a drag
					// from there.
					scrollbarDragOffset = metrics.thumbHeight() / 2;
					setScrollFromMouse(mouseY);
					draggingScrollbar = true;
				}
				return true;
			}
		}
		return super.method_25402(mouseX, mouseY, button);
	}

	@Override
	public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
		// Once a drag starts, it follows the cursor even outside the track until button 0 is
		// released.
		if (draggingScrollbar && button == 0) {
			setScrollFromMouse(mouseY);
			return true;
		}
		return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
	}

	@Override
	public boolean method_25406(double mouseX, double mouseY, int button) {
		if (button == 0) draggingScrollbar = false;
		return super.method_25406(mouseX, mouseY, button);
	}

	private void setScrollFromMouse(double mouseY) {
		ScrollMetrics metrics = scrollMetrics();
		// Zero or negative travel means the thumb fills the track, and returning here also avoids
		// dividing by zero below.
		int travel = metrics.trackHeight() - metrics.thumbHeight(); if (travel <= 0) return;
		int thumbTop = Math.max(metrics.trackY(), Math.min(metrics.trackY() + travel, (int) mouseY - scrollbarDragOffset));
		// With trackHeight 95, thumbHeight 58, travel 37 and maxScroll 60, a thumb 18 pixels down
		// gives 18*60/37 = 29.
		setScrollOffset((thumbTop - metrics.trackY()) * metrics.maxScroll() / travel);
	}
	/**
	 * maxScroll is recomputed on each call, so the offset is re-clamped against the current window
	 * size.
	 */
	private void setScrollOffset(int value) { scrollOffset = Math.max(0, Math.min(scrollMetrics().maxScroll(), value)); }
	private ScrollMetrics scrollMetrics() {
		int panelWidth = Math.min(300, this.field_22789 - 20), panelHeight = Math.min(294, this.field_22790 - 16), panelX = (this.field_22789 - panelWidth) / 2, panelY = (this.field_22790 - panelHeight) / 2;
		// The scrolling content is treated as 284 pixels tall, so nothing scrolls once the panel
		// reaches 284, which needs a screen at least 300 high.
		int trackY = panelY + 98, trackHeight = panelHeight - 129, maxScroll = Math.max(0, 284 - panelHeight);
		// The thumb shrinks in proportion to the visible share but stays at least 18 pixels; a
		// track of zero or less gives no thumb.
		int thumbHeight = trackHeight > 0 ? Math.max(18, trackHeight * trackHeight / (trackHeight + maxScroll)) : 0, thumbTravel = Math.max(0, trackHeight - thumbHeight);
		int thumbY = trackY + (maxScroll == 0 ? 0 : thumbTravel * scrollOffset / maxScroll);
		// The track sits 12 pixels inside the panel's right edge.
		return new ScrollMetrics(panelX + panelWidth - 12, trackY, trackHeight, thumbY, thumbHeight, maxScroll);
	}
	@Environment(EnvType.CLIENT) private record ScrollMetrics(int trackX, int trackY, int trackHeight, int thumbY, int thumbHeight, int maxScroll) {}
	/**
	 * Block packets carry the type, the position, an action code and a value.
	 */
	private void sendBlockAction(int type, int action, int value) { class_2540 buf = PacketByteBufs.create(); buf.method_10804(type); buf.method_10807(targetPos); buf.method_10804(action); buf.method_10804(value); ClientPlayNetworking.send(SignalboundCars.EDITOR_ACTION_PACKET, buf); }
	/**
	 * Status requests carry only the type and the position.
	 */
	private void requestStatus() { if (targetType != NODE && targetType != CONTROL_BOX && targetType != SIGNAL) return; class_2540 buf = PacketByteBufs.create(); buf.method_10804(targetType); buf.method_10807(targetPos); ClientPlayNetworking.send(SignalboundCars.EDITOR_STATUS_PACKET, buf); }
	public static void receiveStatus(int targetType, class_2338 pos, boolean nodeLinked, boolean signalLinked, boolean detectionLinked, int nodeConnections, int phase, boolean autoCycle, boolean detectionMode) {
		// Replies for another screen, or a screen opened since on a different block, are dropped.
		if (class_310.method_1551().field_1755 instanceof VehicleEditorScreen screen && screen.targetType == targetType && screen.targetPos.equals(pos)) {
			screen.nodeLinked = nodeLinked; screen.signalLinked = signalLinked; screen.detectionLinked = detectionLinked; screen.nodeConnections = Math.max(0, nodeConnections);
			// The range check guards only the phase, so an out-of-range phase keeps the old one
			// while both mode flags are always copied.
			if (phase >= 0 && phase <= 2) screen.phase = phase; screen.autoCycle = autoCycle; screen.detectionMode = detectionMode;
		}
	}
	/**
	 * Any id outside 1 and 2 displays as Red.
	 */
	private static String phaseName(int phase) { return switch (phase) { case 1 -> "Amber"; case 2 -> "Green"; default -> "Red"; }; }
}
