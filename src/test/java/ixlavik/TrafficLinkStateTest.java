/*
 * Tests TrafficLinkState's link graph, both as built through its public methods and as read back
 * from a compound tag. The read helper reaches the private static fromNbt through reflection, so
 * renaming it or changing its parameter breaks these tests at run time rather than at compile
 * time. The link helper builds one list entry that holds one or two long-encoded positions under
 * the given keys. The second key is left out when it is null.
 */
package ixlavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;

import org.junit.jupiter.api.Test;

/** The rules of the link graph and of reading it back from NBT. */
class TrafficLinkStateTest {
    private static class_2487 link(String first, long from, String second, long to) {
        class_2487 nbt = new class_2487();
        nbt.method_10544(first, from);
        if (second != null) nbt.method_10544(second, to);
        return nbt;
    }

    private static TrafficLinkState read(class_2487 nbt) throws Exception {
        Method fromNbt = TrafficLinkState.class.getDeclaredMethod("fromNbt", class_2487.class);
        fromNbt.setAccessible(true);
        // fromNbt is static, so it is invoked with a null receiver.
        return (TrafficLinkState) fromNbt.invoke(null, nbt);
    }

    @Test
    void readingDropsSelfLinksAndOrphanDetectorModesAndMakesRoutesSymmetric() throws Exception {
        // Positions are written as longs by method_10063 and read back with method_10092, so the
        // assertions compare equal positions.
        long a = new class_2338(1, 64, 1).method_10063(), b = new class_2338(-4, 70, 9).method_10063(), c = new class_2338(8, 60, -2).method_10063();
        class_2487 nbt = new class_2487();
        class_2499 routes = new class_2499();
        routes.add(link("From", a, "To", b));
        // This entry links c to itself; reading must drop it and leave c with no connections.
        routes.add(link("From", c, "To", c));
        nbt.method_10566("NodeConnections", routes);
        class_2499 detectors = new class_2499();
        detectors.add(link("From", a, "To", b));
        nbt.method_10566("CabinetDetectors", detectors);
        class_2499 modes = new class_2499();
        modes.add(link("Cabinet", a, null, 0));
        // Only a has a detector link, so the mode entry for c has nothing to attach to and must be
        // dropped.
        modes.add(link("Cabinet", c, null, 0));
        nbt.method_10566("DetectorModeCabinets", modes);
        class_2499 signals = new class_2499();
        signals.add(link("From", a, "To", b));
        // Both signal entries are for node a, and signalForNode must return c, the one stored
        // later.
        signals.add(link("From", a, "To", c));
        nbt.method_10566("NodeSignals", signals);

        TrafficLinkState state = read(nbt);
        class_2338 posA = class_2338.method_10092(a), posB = class_2338.method_10092(b), posC = class_2338.method_10092(c);
        // Only the link from a to b was stored, yet it must read as connected from b to a as well.
        assertTrue(state.isConnected(posB, posA));
        assertEquals(0, state.connectionCount(posC));
        assertTrue(state.isDetectorMode(posA));
        assertFalse(state.isDetectorMode(posC));
        assertEquals(posC, state.signalForNode(posA));
        // An empty tag must read without error and give no node connections.
        assertFalse(read(new class_2487()).hasNodeConnections());
    }

    @Test
    void graphRulesKeepItSymmetricAndPruned() {
        TrafficLinkState state = new TrafficLinkState();
        class_2338 a = new class_2338(0, 64, 0), b = new class_2338(3, 64, 0), c = new class_2338(0, 64, 3);
        // A self link is refused, and linking the same pair again in reverse order returns false.
        assertFalse(state.connectNodes(a, a));
        assertTrue(state.connectNodes(a, b));
        assertFalse(state.connectNodes(b, a));
        state.connectNodes(a, c);
        // Disconnecting works from either end. unlinkNodeConnections returns true while links are
        // removed and false once a has none.
        assertTrue(state.disconnectNodes(b, a));
        assertEquals(0, state.connectionCount(b));
        assertTrue(state.unlinkNodeConnections(a));
        assertFalse(state.hasNodeConnections());
        assertFalse(state.unlinkNodeConnections(a));

        // Detector mode never outlives the detector link; unlinking the cabinet clears all four records.
        state.linkCabinetDetector(a, b);
        state.setDetectorMode(a, true);
        state.unlinkCabinetDetector(a);
        assertFalse(state.isDetectorMode(a));
        state.linkCabinet(a, b);
        state.linkCabinetSignal(a, c);
        state.linkNode(b, c);
        assertEquals(a, state.cabinetForSignal(c));
        state.unlinkCabinet(a);
        // After unlinkCabinet(a), the signal c must no longer map back to any cabinet.
        assertEquals(null, state.cabinetForSignal(c));
    }
}
