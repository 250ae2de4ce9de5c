/*
 * Drives control cabinets through game ticks and checks the phases they reach and pass on to
 * linked traffic signals. Each test places a cabinet at the shared cabinet position and links a
 * signal in one of three ways: directly, through a road node, or by a detector kept in the
 * TrafficLinkState store. It then switches the timer on with an editor action packet sent by
 * sendBlockAction. The run helper ticks the game and records every cabinet phase change together
 * with the signal's phase on that tick, so each assertion compares tick, cabinet phase and signal
 * phase as one string. The last two tests read a signal's dust particles, light level and tint for
 * each phase.
 */
package ixlavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2390;
import net.minecraft.class_259;
import net.minecraft.class_2680;
import net.minecraft.class_4970;

import org.junit.jupiter.api.Test;

import ixlavik.block.ControlCabinetBlock;
import ixlavik.block.ModelPartBlock;
import ixlavik.entity.VehicleEntity;

/** Jobs 14 to 16: cabinets and signals driven by the game's ticks. */
class ControllerTest extends ModTestSupport {
    /**
     * Every cabinet test places its cabinet here, and phase(cabinet) and run read it from here
     * without taking a position.
     */
    private final class_2338 cabinet = pos(0, 64, 0);

    /**
     * Serves both kinds of block. A state that carries the cabinet's AUTO_CYCLE property is read
     * through ControlCabinetBlock.SIGNAL_PHASE, and any other state through
     * ModelPartBlock.SIGNAL_PHASE.
     */
    private int phase(class_2338 at) {
        class_2680 state = state(at);
        return state.method_28498(ControlCabinetBlock.AUTO_CYCLE) ? state.method_11654(ControlCabinetBlock.SIGNAL_PHASE) : state.method_11654(ModelPartBlock.SIGNAL_PHASE);
    }

    /**
     * Places the signal item at yaw 0 by clicking the top face, then returns the same position as
     * the signal's root so callers can link to it and read it.
     */
    private class_2338 signalAt(class_2338 at) {
        place(block("traffic_signal_0_0_0").method_8389(), at, 0);
        return at;
    }

    /** Ticks until the cabinet has gone through the given number of phase changes; returns (tick, cabinet, signal). */
    private List<int[]> run(class_2338 signal, int changes) {
        List<int[]> seen = new ArrayList<>();
        int last = phase(cabinet);
        // The loop stops after the requested number of changes or at tick 999, whichever comes
        // first, so a cabinet that never cycles yields a short list instead of a hang.
        for (int tick = 1; seen.size() < changes && tick < 1000; tick++) {
            game.tick();
            // The signal is read on the same tick as the cabinet's change, so each entry shows
            // whether the push reached the signal with no delay.
            if (phase(cabinet) != last) {
                last = phase(cabinet);
                seen.add(new int[]{tick, last, phase(signal)});
            }
        }
        return seen;
    }

    @Test
    void timerCyclesRedGreenAmberWithItsHoldsAndPushesTheSignal() {
        place(SignalboundCars.CONTROL_CABINET.method_8389(), cabinet, 0);
        class_2338 signal = signalAt(pos(4, 64, 0));
        TrafficLinkState.get(world).linkCabinetSignal(cabinet, signal);
        game.hold(SignalboundCars.EDITOR_ITEM);
        // Packet type 2, action 2, value 1 is sent for the cabinet while the editor item is held,
        // and this is what starts the timer in this test.
        sendBlockAction(2, cabinet, 2, 1);
        List<int[]> changes = run(signal, 4);
        // Reading tick:cabinet:signal: phase 2 (green) arrives at tick 80, 1 (amber) at 160, 0 at
        // 180 and 2 again at 260. So green and phase 0 each hold 80 ticks and amber holds 20.
        assertEquals(List.of("80:2:2", "160:1:1", "180:0:0", "260:2:2"),
            changes.stream().map(c -> c[0] + ":" + c[1] + ":" + c[2]).toList());
    }

    @Test
    void timerReachesASignalThroughTheCabinetsNode() {
        place(SignalboundCars.CONTROL_CABINET.method_8389(), cabinet, 0);
        class_2338 signal = signalAt(pos(4, 64, 4));
        set(pos(2, 64, 2), SignalboundCars.ROAD_NODE);
        TrafficLinkState links = TrafficLinkState.get(world);
        // The cabinet has no direct signal here: it links to the node, and the node links to the
        // signal. The two recorded changes therefore show the phase travelling from cabinet to
        // node to signal.
        links.linkCabinet(cabinet, pos(2, 64, 2));
        links.linkNode(pos(2, 64, 2), signal);
        game.hold(SignalboundCars.EDITOR_ITEM);
        sendBlockAction(2, cabinet, 2, 1);
        assertEquals(List.of("80:2:2", "160:1:1"), run(signal, 2).stream().map(c -> c[0] + ":" + c[1] + ":" + c[2]).toList());
        // A direct link wins over the node's signal.
        class_2338 direct = signalAt(pos(-4, 64, 0));
        links.linkCabinetSignal(cabinet, direct);
        // The next change takes the cabinet from 1 to 0. Because the node's signal stays at 1, it
        // is no longer pushed once a direct link exists.
        run(signal, 1);
        assertEquals(0, phase(direct));
        assertEquals(1, phase(signal));
    }

    @Test
    void cycleOrderFromAnyPhase() {
        place(SignalboundCars.CONTROL_CABINET.method_8389(), cabinet, 0);
        int[] next = new int[3];
        for (int from = 0; from < 3; from++) {
            // Each pass forces the starting phase with AUTO_CYCLE on and then calls method_9588
            // once. The expected "2,0,1" means 0 goes to 2, 1 goes to 0 and 2 goes to 1.
            world.method_8652(cabinet, state(cabinet).method_11657(ControlCabinetBlock.SIGNAL_PHASE, from).method_11657(ControlCabinetBlock.AUTO_CYCLE, true), 3);
            SignalboundCars.CONTROL_CABINET.method_9588(state(cabinet), world, cabinet, null);
            next[from] = phase(cabinet);
        }
        assertEquals("2,0,1", next[0] + "," + next[1] + "," + next[2]);
        // Without auto cycle the cabinet stays put.
        world.method_8652(cabinet, state(cabinet).method_11657(ControlCabinetBlock.AUTO_CYCLE, false), 3);
        // The loop's last pass started from 2 and left the cabinet at 1, so reading 1 again after
        // this call proves that no step was taken.
        SignalboundCars.CONTROL_CABINET.method_9588(state(cabinet), world, cabinet, null);
        assertEquals(1, phase(cabinet));
    }

    @Test
    void detectorModeFollowsAVehicleAndFallsBackToTheTimerWhenTheDetectorGoes() {
        place(SignalboundCars.CONTROL_CABINET.method_8389(), cabinet, 0);
        class_2338 signal = signalAt(pos(4, 64, 0));
        set(pos(10, 64, 0), SignalboundCars.INDUCTIVE_LOOP);
        game.hold(SignalboundCars.EDITOR_ITEM);
        // Detector mode with no detector linked is ignored.
        sendBlockAction(2, cabinet, 7, 1);
        game.tick();
        assertFalse(TrafficLinkState.get(world).isDetectorMode(cabinet));

        TrafficLinkState.get(world).linkCabinetSignal(cabinet, signal);
        use(SignalboundCars.DETECTION_CONNECTOR, pos(10, 64, 0));
        // The link is made the way a player makes it: pick the loop with the detection connector,
        // then click the cabinet's top face. The editor item is held again afterwards so the next
        // action packet goes out with it.
        game.useOnBlock(cabinet, class_2350.field_11036);
        game.hold(SignalboundCars.EDITOR_ITEM);
        sendBlockAction(2, cabinet, 7, 1);
        game.ticks(12);
        assertTrue(TrafficLinkState.get(world).isDetectorMode(cabinet));
        // With no vehicle yet, detector mode holds the cabinet at phase 0.
        assertEquals(0, phase(cabinet));

        VehicleEntity car = at(new VehicleEntity(SignalboundCars.VEHICLE_ENTITY_TYPE, world), 16.5, 64, 0.5);
        car.method_5875(true);
        world.method_8649(car);
        game.ticks(10);
        // A car at x 16.5, about six blocks past the loop at x 10, is enough to turn the cabinet
        // and signal to 2 within ten ticks. Moved to x 30.5, it lets the signal fall back to 0.
        assertEquals(2, phase(cabinet));
        assertEquals(2, phase(signal));
        car.method_5814(30.5, 64, 0.5);
        game.ticks(10);
        assertEquals(0, phase(signal));

        // An unloaded detector leaves phase and link alone.
        car.method_5814(10.5, 64, 0.5);
        // Chunk 0,0 contains both the loop and the cabinet.
        world.setChunkLoaded(0, 0, false);
        game.ticks(20);
        assertEquals(0, phase(cabinet));
        world.setChunkLoaded(0, 0, true);
        game.ticks(20);
        // After reloading, the car now over the loop at x 10.5 is seen and the cabinet goes to 2,
        // which shows the link outlived the unloaded ticks.
        assertEquals(2, phase(cabinet));

        // The detector is gone: the link is dropped and the timer takes over at once.
        set(pos(10, 64, 0), class_2246.field_10085);
        // Replacing the loop with another block drops the detector link, turns AUTO_CYCLE back on
        // and moves the cabinet from 2 to 1 within these ten ticks, which is the next step in the
        // cycle order.
        game.ticks(10);
        assertNull(TrafficLinkState.get(world).detectorForCabinet(cabinet));
        assertTrue(state(cabinet).method_11654(ControlCabinetBlock.AUTO_CYCLE));
        assertEquals(1, phase(cabinet));
    }

    @Test
    void signalFacesOutFromAPoleAndEmitsDustAtItsLitLens() {
        set(pos(0, 64, 0), SignalboundCars.TRAFFIC_POLE);
        game.hold(block("traffic_signal_0_0_0").method_8389());
        game.face(0);
        // Clicking the pole's east face puts the signal at x 1 facing east.
        game.useOnBlock(pos(0, 64, 0), class_2350.field_11034);
        class_2338 signal = pos(1, 64, 0);
        assertEquals(class_2350.field_11034, state(signal).method_11654(ModelPartBlock.FACING));

        // The same list object is read after every batch of ticks, so later spawns are counted
        // without fetching it again.
        List<class_1937.SpawnedParticles> dust = world.storage().particles;
        game.ticks(10);
        assertEquals(1, dust.size());
        // At its starting phase the signal gives one particle in ten ticks, at y 65.06, whose
        // effect has a method_33283 x value of 1.0.
        assertEquals(65.06, dust.get(0).y(), 1e-9);
        assertEquals(1.0F, ((class_2390) dust.get(0).effect()).method_33283().x());
        for (int p = 1; p <= 2; p++) {
            world.method_8652(signal, state(signal).method_11657(ModelPartBlock.SIGNAL_PHASE, p), 3);
            game.ticks(10);
        }
        assertEquals(3, dust.size());
        // Phases 1 and 2 add one particle each, and each sits lower than the one before: 65.06,
        // then 64.68, then 64.30, a step of 0.38 per phase.
        assertEquals(64.68, dust.get(1).y(), 1e-9);
        assertEquals(64.30, dust.get(2).y(), 1e-9);
        assertEquals(0.95F, ((class_2390) dust.get(2).effect()).method_33283().y());
        // East-facing lens sits at x + 1 - .91, z + .90625.
        assertEquals(1.09, dust.get(0).x(), 1e-9);
        assertEquals(0.90625, dust.get(0).z(), 1e-9);
        game.breakBlock(signal);
        game.ticks(30);
        // Once the signal is broken, thirty more ticks add nothing, so the emission ends with the
        // block.
        assertEquals(3, dust.size());
    }

    @Test
    void signalLightAndTintFollowThePhase() {
        ModelPartBlock signal = (ModelPartBlock) block("traffic_signal_0_0_0");
        int[] light = new int[3];
        int[] tint = new int[3];
        for (int p = 0; p < 3; p++) {
            class_2680 state = signal.method_9564().method_11657(ModelPartBlock.SIGNAL_PHASE, p);
            light[p] = state.method_26213();
            // Tint index 0 is asked for with a null world and position, and it still gives one
            // color per phase.
            tint[p] = ColorProviderRegistry.BLOCK.get(signal).getColor(state, null, null, 0);
        }
        assertEquals("8,7,8", light[0] + "," + light[1] + "," + light[2]);
        assertEquals(List.of(0xFFFF4545, 0xFFFFC52E, 0xFF56F26B), List.of(tint[0], tint[1], tint[2]));
        // Tint index 1 on the default state returns 0xFFFFFF whatever the phase.
        assertEquals(0xFFFFFF, ColorProviderRegistry.BLOCK.get(signal).getColor(signal.method_9564(), null, null, 1));

        // A part built with the signal-phase root flag carries the phase from its first state.
        ModelPartBlock root = new ModelPartBlock(class_4970.class_2251.method_9630(class_2246.field_10085), "traffic_signal", class_259.method_1077(), true);
        // Setting 2 on the default state and reading 2 back shows that a block built this way
        // accepts SIGNAL_PHASE.
        assertEquals(2, root.method_9564().method_11657(ModelPartBlock.SIGNAL_PHASE, 2).method_11654(ModelPartBlock.SIGNAL_PHASE));
    }
}
