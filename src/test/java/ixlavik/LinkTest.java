/*
 * Exercises the road remover and the connector items by clicking blocks as a player, then checks
 * the chat message, the TrafficLinkState store and the blocks left behind. Connectors take two
 * clicks: the first pick is held on the item until a second click links or unlinks the pair,
 * subject to distance and connection-count limits. Further tests read item tooltips, show that
 * replacing a road node drops every link that names it, and show that links come back after a save
 * and reload in a new store instance.
 */
package ixlavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_1269;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;

import org.junit.jupiter.api.Test;

import ixlavik.block.ControlCabinetBlock;
import ixlavik.block.ModelPartBlock;

/** Jobs 6 to 13: the road remover, the four connectors, tooltips, node removal and persistence of the links. */
class LinkTest extends ModTestSupport {
    private TrafficLinkState links() {
        return TrafficLinkState.get(world);
    }

    private class_2338 signal(class_2338 at) {
        place(block("traffic_signal_0_0_0").method_8389(), at, 0);
        return at;
    }

    @Test
    void roadRemoverBreaksRoadPiecesOnlyAndDropsThem() {
        set(pos(0, 64, 0), SignalboundCars.TRAFFIC_ROAD);
        set(pos(1, 64, 0), SignalboundCars.ROAD_NODE);
        set(pos(2, 64, 0), SignalboundCars.INDUCTIVE_LOOP);
        set(pos(3, 64, 0), SignalboundCars.TRAFFIC_POLE);
        // For the road, node and loop at x 0 to 2, each use returns field_5812 and leaves a state
        // for which method_45474 holds.
        for (int x = 0; x < 3; x++) {
            game.hold(SignalboundCars.ROAD_REMOVER);
            assertEquals(class_1269.field_5812, game.useOnBlock(pos(x, 64, 0), class_2350.field_11036));
            assertTrue(state(pos(x, 64, 0)).method_45474());
        }
        // The pole at x 3 is not a road piece: the use returns field_5811 and the pole stays.
        assertEquals(class_1269.field_5811, game.useOnBlock(pos(3, 64, 0), class_2350.field_11036));
        assertSame(SignalboundCars.TRAFFIC_POLE, state(pos(3, 64, 0)).method_26204());
        // Each broken piece leaves what its loot table names: one of its own item.
        assertEquals(List.of(SignalboundCars.TRAFFIC_ROAD.method_8389(), SignalboundCars.ROAD_NODE.method_8389(), SignalboundCars.INDUCTIVE_LOOP.method_8389()),
            world.entities().stream().filter(class_1542.class::isInstance).map(e -> ((class_1542) e).method_6983().method_7909()).toList());
    }

    @Test
    void nodeConnectorLinksTwoNodesBothWaysWithinItsLimits() {
        set(pos(0, 64, 0), SignalboundCars.ROAD_NODE);
        set(pos(10, 64, 0), SignalboundCars.ROAD_NODE);
        use(SignalboundCars.NODE_CONNECTOR, pos(0, 64, 0));
        // The stack is kept so its data can be checked after the second click uses up the pick.
        class_1799 tool = game.player.method_6047();
        game.useOnBlock(pos(10, 64, 0), class_2350.field_11036);
        assertEquals("Route nodes connected in both directions.", lastMessage());
        assertTrue(links().isConnected(pos(0, 64, 0), pos(10, 64, 0)));
        assertTrue(links().isConnected(pos(10, 64, 0), pos(0, 64, 0)));
        // After the link is made, the stack carries no data, so the pick is gone.
        assertNull(tool.method_7969());

        // The same node twice clears the pick.
        game.useOnBlock(pos(0, 64, 0), class_2350.field_11036);
        game.useOnBlock(pos(0, 64, 0), class_2350.field_11036);
        assertEquals("Node selection cleared.", lastMessage());

        // Farther than 32 blocks: refused, the pick stays.
        set(pos(0, 64, 33), SignalboundCars.ROAD_NODE);
        game.useOnBlock(pos(0, 64, 0), class_2350.field_11036);
        // From z 0 to z 33 is 33 blocks, one more than the limit.
        game.useOnBlock(pos(0, 64, 33), class_2350.field_11036);
        assertEquals("Route nodes must be within 32 blocks.", lastMessage());
        assertEquals(0, links().connectionCount(pos(0, 64, 33)));

        // The pick (0,64,0) is still held; a ninth link on it is refused.
        for (int i = 1; i <= 7; i++) links().connectNodes(pos(0, 64, 0), pos(i, 70, 0));
        assertEquals(8, links().connectionCount(pos(0, 64, 0)));
        set(pos(0, 64, 5), SignalboundCars.ROAD_NODE);
        // The node at z 5 is only five blocks away, so the count limit alone is what refuses it.
        game.useOnBlock(pos(0, 64, 5), class_2350.field_11036);
        assertEquals("A route node can have at most 8 connections.", lastMessage());
        assertFalse(links().isConnected(pos(0, 64, 0), pos(0, 64, 5)));
    }

    @Test
    void signalConnectorTogglesANodeSignalLinkAndPushesTheCabinetPhase() {
        set(pos(0, 64, 0), SignalboundCars.ROAD_NODE);
        class_2338 signal = signal(pos(5, 64, 0));
        set(pos(2, 64, 2), SignalboundCars.CONTROL_CABINET);
        // The cabinet is set to phase 2 and linked to the node, which gives the node a phase to
        // pass to a newly linked signal.
        world.method_8652(pos(2, 64, 2), state(pos(2, 64, 2)).method_11657(ControlCabinetBlock.SIGNAL_PHASE, 2), 3);
        links().linkCabinet(pos(2, 64, 2), pos(0, 64, 0));

        use(SignalboundCars.SIGNAL_CONNECTOR, signal);
        // Clicking the signal before any node is picked is refused with a hint.
        assertEquals("Select a road node first, then click a traffic signal.", lastMessage());
        game.useOnBlock(pos(0, 64, 0), class_2350.field_11036);
        // Clicking the upper part of the signal finds its root.
        game.useOnBlock(signal.method_10069(0, 1, 0), class_2350.field_11036);
        assertEquals("Traffic signal connected to road node.", lastMessage());
        assertEquals(signal, links().signalForNode(pos(0, 64, 0)));
        // The signal takes phase 2 from the cabinet linked to its node as soon as it connects.
        assertEquals(2, state(signal).method_11654(ModelPartBlock.SIGNAL_PHASE));

        game.useOnBlock(pos(0, 64, 0), class_2350.field_11036);
        game.useOnBlock(signal, class_2350.field_11036);
        // Repeating node then signal on a pair that is already linked removes the link, so this
        // connector toggles.
        assertEquals("Traffic signal disconnected from road node.", lastMessage());
        assertNull(links().signalForNode(pos(0, 64, 0)));

        set(pos(0, 64, 40), SignalboundCars.ROAD_NODE);
        game.useOnBlock(pos(0, 64, 40), class_2350.field_11036);
        game.useOnBlock(signal, class_2350.field_11036);
        // The node at z 40 is forty blocks from the signal along z alone, which is over 32.
        assertEquals("Road nodes and traffic signals must be within 32 blocks.", lastMessage());
    }

    @Test
    void detectionConnectorLinksADetectorToACabinetWhichTicksSoon() {
        set(pos(0, 64, 0), SignalboundCars.CONTROL_CABINET);
        set(pos(3, 64, 0), SignalboundCars.TRAFFIC_RADAR);
        use(SignalboundCars.DETECTION_CONNECTOR, pos(0, 64, 0));
        // Clicking the cabinet first is refused with a hint.
        assertEquals("Select a detector first, then click its control cabinet.", lastMessage());
        game.useOnBlock(pos(3, 64, 0), class_2350.field_11036);
        game.useOnBlock(pos(0, 64, 0), class_2350.field_11036);
        assertEquals("Detector connected to control cabinet.", lastMessage());
        assertEquals(pos(3, 64, 0), links().detectorForCabinet(pos(0, 64, 0)));
        // As the test name says, the link also leaves the cabinet with a tick to come.
        assertTrue(world.method_8397(pos(0, 64, 0), SignalboundCars.CONTROL_CABINET));
    }

    @Test
    void signalCabinetConnectorLinksInEitherOrderAndUnlinksTheSamePair() {
        set(pos(0, 64, 0), SignalboundCars.CONTROL_CABINET);
        class_2338 signal = signal(pos(4, 64, 0));
        use(SignalboundCars.SIGNAL_CABINET_CONNECTOR, pos(0, 64, 0));
        game.useOnBlock(signal, class_2350.field_11036);
        assertEquals("Traffic signal connected to control cabinet.", lastMessage());
        assertEquals(signal, links().signalForCabinet(pos(0, 64, 0)));
        // One link answers from both ends: cabinet to signal and signal to cabinet.
        assertEquals(pos(0, 64, 0), links().cabinetForSignal(signal));

        game.useOnBlock(signal.method_10069(0, 1, 0), class_2350.field_11036);
        // The unlink runs in the reverse order, signal first, clicked one block above its root,
        // which shows that either order and an upper part both work.
        game.useOnBlock(pos(0, 64, 0), class_2350.field_11036);
        assertEquals("Traffic signal disconnected from control cabinet.", lastMessage());
        assertNull(links().signalForCabinet(pos(0, 64, 0)));
    }

    @Test
    void toolTooltipsDescribeTheirUse() {
        // The editor's tooltip has three lines; each tool checked below has exactly one.
        assertEquals(3, tooltip(SignalboundCars.EDITOR_ITEM).size());
        assertEquals(List.of("Right-click traffic equipment to rotate it clockwise."), tooltip(SignalboundCars.ROTATION_TOOL));
        assertEquals(List.of("Click two road nodes to create a bidirectional route."), tooltip(SignalboundCars.NODE_CONNECTOR));
        assertEquals(List.of("Click a road node, then a traffic signal to connect them."), tooltip(SignalboundCars.SIGNAL_CONNECTOR));
        assertEquals(List.of("Click a camera, radar, or loop; then click a control cabinet."), tooltip(SignalboundCars.DETECTION_CONNECTOR));
        assertEquals(List.of("Click a control cabinet and a traffic signal to connect them; repeat to disconnect."), tooltip(SignalboundCars.SIGNAL_CABINET_CONNECTOR));
        set(pos(0, 64, 0), SignalboundCars.ROAD_NODE);
        use(SignalboundCars.NODE_CONNECTOR, pos(0, 64, 0));
        // After the first pick, the held stack's tooltip gains a second entry saying a point is
        // selected.
        assertEquals("First connection point selected.", game.player.method_6047().method_7950(game.player, class_1836.field_41070).get(1).getString());
    }

    private List<String> tooltip(net.minecraft.class_1792 item) {
        // A fresh stack is built on each call, so the result never shows a pick.
        return new class_1799(item).method_7950(game.player, class_1836.field_41070).stream().map(class_2561::getString).toList();
    }

    @Test
    void replacingARoadNodeClearsItsSignalRoutesAndCabinetLinks() {
        set(pos(0, 64, 0), SignalboundCars.ROAD_NODE);
        set(pos(5, 64, 0), SignalboundCars.ROAD_NODE);
        links().connectNodes(pos(0, 64, 0), pos(5, 64, 0));
        links().linkNode(pos(0, 64, 0), pos(9, 64, 9));
        links().linkCabinet(pos(2, 64, 2), pos(0, 64, 0));
        // Turning the node keeps its links; replacing it drops them.
        world.method_8652(pos(0, 64, 0), state(pos(0, 64, 0)).method_11657(ModelPartBlock.FACING, class_2350.field_11034), 3);
        assertEquals(1, links().connectionCount(pos(0, 64, 0)));
        set(pos(0, 64, 0), class_2246.field_10085);
        assertNull(links().signalForNode(pos(0, 64, 0)));
        assertNull(links().nodeForCabinet(pos(2, 64, 2)));
        // Replacing the node also removes the reverse route held by the node at x 5.
        assertEquals(0, links().connectionCount(pos(5, 64, 0)));
        // The replacement clears the signal link and the cabinet's link too, leaving no node
        // connections anywhere.
        assertFalse(links().hasNodeConnections());
    }

    @Test
    void linksSurviveASaveAndReload() {
        TrafficLinkState links = links();
        // One link of each kind is made. The coordinates include negatives and different heights,
        // and each must come back unchanged.
        links.connectNodes(pos(0, 64, 0), pos(5, 64, -3));
        links.linkNode(pos(0, 64, 0), pos(9, 70, 9));
        links.linkCabinet(pos(2, 64, 2), pos(0, 64, 0));
        links.linkCabinetSignal(pos(2, 64, 2), pos(-9, 60, 9));
        links.linkCabinetDetector(pos(2, 64, 2), pos(3, 64, 3));
        links.setDetectorMode(pos(2, 64, 2), true);
        game.saveAndReload();
        TrafficLinkState reloaded = links();
        // The reloaded store is a new object, so the checks that follow read loaded data and not
        // the old instance.
        assertTrue(reloaded != links);
        // The route is asked from its far end, which shows the reverse direction was restored as
        // well.
        assertTrue(reloaded.isConnected(pos(5, 64, -3), pos(0, 64, 0)));
        assertEquals(pos(9, 70, 9), reloaded.signalForNode(pos(0, 64, 0)));
        assertEquals(pos(0, 64, 0), reloaded.nodeForCabinet(pos(2, 64, 2)));
        assertEquals(pos(-9, 60, 9), reloaded.signalForCabinet(pos(2, 64, 2)));
        assertEquals(pos(3, 64, 3), reloaded.detectorForCabinet(pos(2, 64, 2)));
        assertTrue(reloaded.isDetectorMode(pos(2, 64, 2)));
    }
}
