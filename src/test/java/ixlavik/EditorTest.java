/*
 * Opens the editor screens by using the editor item on road nodes, cabinets, signals and vehicles,
 * then clicks their buttons by label. Each result is checked in the world, the TrafficLinkState
 * store, or the screen's drawn text. Helpers render a frame to collect text and locate buttons,
 * and they click a button at its centre and then tick once so its action is handled before the
 * next check. Further tests cover the cabinet screen's scrolled band and scrollbar, and the status
 * poll that refreshes an open screen every twenty ticks while dropping replies meant for other
 * targets.
 */
package ixlavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1269;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_3966;

import org.junit.jupiter.api.Test;

import ixlavik.block.ControlCabinetBlock;
import ixlavik.block.ModelPartBlock;
import ixlavik.client.ui.VehicleEditorScreen;
import ixlavik.entity.VehicleEntity;

/** Jobs 24 to 29: the editor screens, their packets and the status poll. */
class EditorTest extends ModTestSupport {
    private List<String> texts() {
        // Each call renders a fresh frame at mouse 0,0, so the text reflects the latest tick or
        // status reply.
        return game.frame(0, 0).texts().stream().map(class_332.DrawnText::text).toList();
    }

    private class_339 button(String label) {
        // A frame is drawn first so the current screen's children exist before the search. Labels
        // must match exactly, and a miss fails with all drawn text in the message.
        game.frame(0, 0);
        for (class_364 child : game.client.field_1755.method_25396()) {
            if (child instanceof class_339 button && button.method_25369().getString().equals(label)) return button;
        }
        throw new AssertionError("No button " + label + " in " + texts());
    }

    private void click(String label) {
        class_339 button = button(label);
        // Clicks the button's middle: left edge plus half the width, top plus half the height. The
        // tick afterwards lets the action the button sends take effect.
        game.mouseClick(button.method_46426() + button.method_25368() / 2.0, button.method_46427() + button.method_25364() / 2.0);
        game.tick();
    }

    private void open(class_2338 target) {
        game.hold(SignalboundCars.EDITOR_ITEM);
        // Uses the editor item on the target's top face and then ticks once, so the screen can be
        // read right after.
        game.useOnBlock(target, class_2350.field_11036);
        game.tick();
    }

    private class_2338 signal(class_2338 at) {
        place(block("traffic_signal_0_0_0").method_8389(), at, 0);
        return at;
    }

    private VehicleEntity car(double x) {
        VehicleEntity car = at(new VehicleEntity(SignalboundCars.VEHICLE_ENTITY_TYPE, world), x, 64, 0.5);
        car.method_5875(true);
        world.method_8649(car);
        return car;
    }

    @Test
    void editorOpensTheRightScreenForEachTarget() {
        set(pos(2, 64, 0), SignalboundCars.ROAD_NODE);
        open(pos(2, 64, 0));
        assertTrue(texts().contains("Target: Road node"));
        set(pos(4, 64, 0), SignalboundCars.CONTROL_CABINET);
        open(pos(4, 64, 0));
        assertTrue(texts().contains("Target: Traffic control box"));
        // The click lands one block above the signal's root, which shows that an upper part also
        // opens the signal screen.
        open(signal(pos(6, 64, 0)).method_10069(0, 1, 0));
        assertTrue(texts().contains("Target: Traffic signal"));

        VehicleEntity car = car(3.5);
        // The current screen is cleared before each use on the car, so the checks that follow read
        // only the screen that the use opened.
        game.client.method_1507(null);
        assertEquals(class_1269.field_5812, game.useOnEntity(car));
        assertTrue(texts().contains("AI driving: Off"));
        // Using the editor on the car opens its screen and does not seat the player.
        assertNull(game.player.method_5854());
        game.client.method_1507(null);
        // With the car set as the client's hit target, a plain item use opens the vehicle screen
        // as well.
        game.client.field_1765 = new class_3966(car);
        assertEquals(class_1269.field_5812, game.useItem());
        assertInstanceOf(VehicleEditorScreen.class, game.client.field_1755);

        // Any other item lets the player climb in.
        game.hold(SignalboundCars.ROAD_REMOVER);
        game.useOnEntity(car);
        assertSame(car, game.player.method_5854());
    }

    @Test
    void vehicleScreenTogglesAutopilotWithinTenBlocks() {
        VehicleEntity car = car(5.5);
        game.hold(SignalboundCars.EDITOR_ITEM);
        game.useOnEntity(car);
        click("Toggle AI driving");
        assertTrue(car.isAutopilot());
        assertTrue(texts().contains("AI driving: On"));
        click("Toggle AI driving");
        assertFalse(car.isAutopilot());

        // The first car at x 5.5 is five blocks from the player at x 0.5 and toggles both ways.
        // This one at x 11.5 is eleven blocks away, past the ten in the test's name, so its toggle
        // leaves autopilot off.
        VehicleEntity far = car(11.5);
        game.useOnEntity(far);
        click("Toggle AI driving");
        assertFalse(far.isAutopilot());
    }

    @Test
    void signalScreenSetsPhasesThroughItsCabinetAndLinksTheNearestCabinet() {
        class_2338 signal = signal(pos(3, 64, 0));
        set(pos(6, 64, 0), SignalboundCars.CONTROL_CABINET);
        open(signal);
        // With no cabinet linked, Amber sets the signal's own phase to 1.
        click("Amber");
        assertEquals(1, state(signal).method_11654(ModelPartBlock.SIGNAL_PHASE));

        // The only cabinet, three blocks away, gets linked.
        click("Link nearest controller cabinet");
        assertEquals(pos(6, 64, 0), TrafficLinkState.get(world).cabinetForSignal(signal));
        // After the link, Green acts through the cabinet, so the cabinet and the signal both show
        // 2 and the live line reads GREEN.
        click("Green");
        assertEquals(2, state(pos(6, 64, 0)).method_11654(ControlCabinetBlock.SIGNAL_PHASE));
        assertEquals(2, state(signal).method_11654(ModelPartBlock.SIGNAL_PHASE));
        assertTrue(texts().contains("LIVE PHASE  /  GREEN"));
        click("Unlink controller cabinet");
        assertNull(TrafficLinkState.get(world).cabinetForSignal(signal));
    }

    @Test
    void cabinetScreenDrivesPhasesLinksAndModesAndScrolls() throws Exception {
        class_2338 cabinet = pos(0, 64, 0);
        set(cabinet, SignalboundCars.CONTROL_CABINET);
        set(pos(4, 64, 0), SignalboundCars.ROAD_NODE);
        class_2338 signal = signal(pos(8, 64, 0));
        open(cabinet);
        TrafficLinkState links = TrafficLinkState.get(world);

        click("Green");
        assertEquals(2, state(cabinet).method_11654(ControlCabinetBlock.SIGNAL_PHASE));
        click("Link nearest road node");
        assertEquals(pos(4, 64, 0), links.nodeForCabinet(cabinet));
        // Linking the signal pushes the cabinet's current phase 2 onto it at once.
        click("Link nearest traffic signal");
        assertEquals(signal, links.signalForCabinet(cabinet));
        assertEquals(2, state(signal).method_11654(ModelPartBlock.SIGNAL_PHASE));
        click("Unlink traffic signal");
        assertNull(links.signalForCabinet(cabinet));
        click("Unlink road node");
        assertNull(links.nodeForCabinet(cabinet));

        // The mode buttons lie below the visible band at first: they take no clicks until scrolled to.
        class_339 timer = button("Use timer");
        assertFalse(timer.field_22763);
        class_339 detector = button("Use detector");
        // Three wheel steps down at 100,150, inside the band, bring the mode buttons into view,
        // and each call reports that it was handled.
        assertTrue(game.mouseScroll(100, 150, -1.0));
        assertTrue(game.mouseScroll(100, 150, -1.0));
        assertTrue(game.mouseScroll(100, 150, -1.0));
        // A new frame after scrolling updates the buttons before field_22763 is read.
        game.frame(0, 0);
        assertTrue(timer.field_22763);
        // With no detector linked the detector button stays disabled.
        assertFalse(detector.field_22763);
        click("Use timer");
        assertTrue(state(cabinet).method_11654(ControlCabinetBlock.AUTO_CYCLE));

        set(pos(0, 64, 6), SignalboundCars.TRAFFIC_CAMERA);
        // The camera six blocks south is the only detector, so it is the one linked.
        click("Link nearest detector");
        assertEquals(pos(0, 64, 6), links.detectorForCabinet(cabinet));
        // Twenty ticks allow a status poll to report the detector, which is what enables Use
        // detector.
        game.ticks(20);
        click("Use detector");
        assertTrue(links.isDetectorMode(cabinet));
        // Detector mode turns AUTO_CYCLE off on the cabinet.
        assertFalse(state(cabinet).method_11654(ControlCabinetBlock.AUTO_CYCLE));
        game.ticks(20);
        assertTrue(texts().contains("ACTIVE CONTROL: DETECTION"));
        Path out = Path.of("target", "cabinet-screen.png");
        Files.createDirectories(out.getParent());
        // Writes the rendered frame as a PNG under target. Nothing checks the image.
        game.frame(0, 0).save(out);
        click("Unlink vehicle detector");
        assertNull(links.detectorForCabinet(cabinet));
        // Unlinking the detector also ends detector mode.
        assertFalse(links.isDetectorMode(cabinet));
    }

    /** The y of the cabinet's first scrolled row, which moves up by the scroll offset. */
    private int rowY() {
        // Throws if no drawn text starts with "Node: ", so the cabinet screen must be open.
        return game.frame(0, 0).texts().stream().filter(t -> t.text().startsWith("Node: ")).findFirst().orElseThrow().y();
    }

    @Test
    void cabinetScrollbarFollowsWheelDragAndTrackClicks() {
        set(pos(0, 64, 0), SignalboundCars.CONTROL_CABINET);
        open(pos(0, 64, 0));
        int top = rowY();
        // 240-high window: panel 224, track y 106..201, scroll range 60, thumb 58 high with 37 of travel.
        game.mouseScroll(100, 150, -1.0);
        // One wheel step moves the rows by 18 pixels.
        assertEquals(top - 18, rowY());
        game.mouseScroll(100, 150, 1.0);
        game.mouseScroll(100, 150, 1.0);
        // Two steps up from an offset of 18 come back to the top, and the offset stops at 0
        // instead of going negative.
        assertEquals(top, rowY());
        // Outside the band the wheel does nothing.
        game.mouseScroll(100, 30, -1.0);
        assertEquals(top, rowY());
        // (427 - 300) / 2 + 300 - 12 = 63 + 288 = 351, the track's left edge for a 300-wide panel
        // centred in a 427-wide window.
        int trackX = (427 - 300) / 2 + 300 - 12;
        game.mouseDrag(trackX + 2, 110, trackX + 2, 110 + 37);
        // Dragging the thumb through its full 37 pixels of travel moves the content the whole
        // range of 60.
        assertEquals(top - 60, rowY());
        // Dragging the thumb (now at 143..201) up by 20 pixels: (37 - 20) * 60 / 37 = 27.
        game.mouseDrag(trackX + 2, 170, trackX + 2, 150);
        assertEquals(top - 27, rowY());
        // A click on the bare track below the thumb (now 122..180) centres it there, clamped to the end.
        game.mouseClick(trackX + 2, 190);
        // Centring at y 190 would push the thumb past 201, so the offset clamps to the full 60.
        assertEquals(top - 60, rowY());
    }

    @Test
    void roadNodeScreenLinksSignalsAndConnectsNodes() {
        class_2338 node = pos(0, 64, 0);
        set(node, SignalboundCars.ROAD_NODE);
        set(pos(5, 64, 0), SignalboundCars.ROAD_NODE);
        class_2338 signal = signal(pos(0, 64, 6));
        open(node);
        TrafficLinkState links = TrafficLinkState.get(world);
        // The signal six blocks south is the nearest one, and it becomes the node's linked light.
        click("Link nearest traffic light");
        assertEquals(signal, links.signalForNode(node));
        click("Unlink traffic light");
        assertNull(links.signalForNode(node));
        // The node at x 5 is the only other one, and connecting it makes the status count one
        // branch.
        click("Connect nearest road node");
        assertTrue(links.isConnected(node, pos(5, 64, 0)));
        assertTrue(texts().contains("Connected route branches: 1"));
        click("Disconnect all route links");
        // Disconnecting clears every route on this node, leaving a count of 0.
        assertEquals(0, links.connectionCount(node));
    }

    @Test
    void statusPollEveryTwentyTicksUpdatesOnlyTheMatchingScreen() {
        class_2338 node = pos(0, 64, 0);
        set(node, SignalboundCars.ROAD_NODE);
        open(node);
        // The connection is made straight in the store, so the screen's count changes only when a
        // poll reply arrives.
        TrafficLinkState.get(world).connectNodes(node, pos(3, 64, 3));
        game.ticks(18);
        assertTrue(texts().contains("Connected route branches: 0"));
        // After eighteen ticks the screen still shows 0. Two more ticks bring the poll and the
        // count of 1.
        game.ticks(2);
        assertTrue(texts().contains("Connected route branches: 1"));
        // A reply for another target is dropped.
        VehicleEditorScreen.receiveStatus(3, pos(9, 64, 9), false, true, false, 5, -1, false, false);
        assertTrue(texts().contains("Connected route branches: 1"));
        VehicleEditorScreen.receiveStatus(3, node, false, true, false, 5, -1, false, false);
        // The same values sent for the open node replace the count with 5 and mark the linked
        // light as connected.
        assertTrue(texts().contains("Connected route branches: 5"));
        assertTrue(texts().contains("Linked traffic light: Connected"));
    }
}
