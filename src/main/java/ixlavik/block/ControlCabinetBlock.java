/*
 * Runs a traffic signal cabinet whose block state holds a horizontal facing, a signal phase from 0
 * to 2 and an auto-cycle flag. Placement schedules a first tick only when timed cycling is on or
 * the world's shared TrafficLinkState has the cabinet in detector mode. Each tick then either
 * follows the linked detector or steps the timed cycle. A phase change is written to the block
 * state and passed to SignalboundCars.applyCabinetPhase before the next tick is scheduled. A
 * missing or invalid detector drops the cabinet back to timed cycling.
 */
package ixlavik.block;

import net.minecraft.class_1750;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_2758;
import net.minecraft.class_3218;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

import ixlavik.SignalboundCars;
import ixlavik.TrafficLinkState;
import ixlavik.entity.VehicleEntity;

public final class ControlCabinetBlock extends class_2248 {
    public static final class_2753 FACING = class_2741.field_12481;
    /**
     * Phases run from 0 to 2: the timed cycle visits them as 0, 2, 1, and detector mode uses only
     * 0 and 2.
     */
    public static final class_2758 SIGNAL_PHASE = class_2758.method_11867("signal_phase", 0, 2);
    public static final class_2746 AUTO_CYCLE = class_2746.method_11825("auto_cycle");
    /**
     * Hold time in ticks for phases 0 and 2 of the timed cycle, and also the delay before the
     * first tick after placement; phase 1 is held for 20 instead.
     */
    public static final int CYCLE_TICKS = 80;

    public ControlCabinetBlock(class_4970.class_2251 settings) {
        super(settings);
        // Placement keeps these defaults except for facing, so AUTO_CYCLE starts off for a placed
        // cabinet.
        this.method_9590(this.method_9595().method_11664()
                .method_11657(FACING, class_2350.field_11043)
                .method_11657(SIGNAL_PHASE, 0)
                .method_11657(AUTO_CYCLE, false));
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING, SIGNAL_PHASE, AUTO_CYCLE);
    }

    public class_2680 method_9605(class_1750 context) {
        // The cabinet faces opposite the placer's horizontal facing, so its front looks back
        // toward them.
        return this.method_9564().method_11657(FACING, context.method_8042().method_10153());
    }

    public void method_9615(class_2680 state, class_1937 world, class_2338 pos, class_2680 oldState, boolean notify) {
        super.method_9615(state, world, pos, oldState, notify);
        // Only the server schedules a tick, and only for a newly placed cabinet; phase changes are
        // rescheduled by method_9588 itself. Without timed cycling or detector mode, the cabinet
        // stays idle after placement.
        if (!world.field_9236 && !oldState.method_27852(this) && (state.method_11654(AUTO_CYCLE)
                || world instanceof class_3218 serverWorld && TrafficLinkState.get(serverWorld).isDetectorMode(pos))) {
            world.method_39279(pos, this, CYCLE_TICKS);
        }
    }

    public void method_9588(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {
        TrafficLinkState links = TrafficLinkState.get(world);
        class_2338 detector = links.detectorForCabinet(pos);
        if (links.isDetectorMode(pos)) {
            if (detector == null) {
                // Detector is gone: fall back to timed cycling
                links.setDetectorMode(pos, false);
                state = state.method_11657(AUTO_CYCLE, true);
                world.method_8652(pos, state, 3);
            } else {
                // Blocks in an unloaded detector chunk are not read; the tick is retried after 20
                // ticks and the phase stays as it is.
                if (!world.method_22340(detector)) {
                    world.method_39279(pos, this, 20);
                    return;
                }

                if (SignalboundCars.isDetectionBlock(world.method_8320(detector))) {
                    // Switch to phase 2 while a live vehicle is near the detector, otherwise phase 0
                    boolean occupied = !world.method_8390(
                            VehicleEntity.class,
                            new class_238(detector).method_1009(7.0, 3.0, 7.0),
                            entity -> entity.method_5805()
                    ).isEmpty();
                    // A living vehicle touching the detector's block box grown by 7 horizontally
                    // and 3 vertically gives phase 2, so one 5 blocks east and 2 above counts.
                    int phase = occupied ? 2 : 0;
                    // Writing only on a change avoids a state update and an applyCabinetPhase call
                    // on every 10-tick poll.
                    if (state.method_11654(SIGNAL_PHASE) != phase) {
                        state = state.method_11657(SIGNAL_PHASE, phase);
                        world.method_8652(pos, state, 3);
                        SignalboundCars.applyCabinetPhase(world, pos, phase);
                    }

                    // Detector mode polls every 10 ticks and returns before the timed cycle,
                    // whatever AUTO_CYCLE holds.
                    world.method_39279(pos, this, 10);
                    return;
                }

                // The detector position no longer holds a detection block, so the link is dropped
                // and AUTO_CYCLE is set. Execution falls through to the timed cycle, which
                // advances the phase in this same tick.
                links.unlinkCabinetDetector(pos);
                state = state.method_11657(AUTO_CYCLE, true);
                world.method_8652(pos, state, 3);
            }
        }

        // With no working detector and AUTO_CYCLE off, no further tick is scheduled and the
        // current phase stays.
        if (!state.method_11654(AUTO_CYCLE)) {
            return;
        }

        // Cycle 0 -> 2 -> 1 -> 0; phase 1 is held for a shorter time
        int current = state.method_11654(SIGNAL_PHASE);
        int next = current == 0 ? 2 : (current == 2 ? 1 : 0);
        class_2680 nextState = state.method_11657(SIGNAL_PHASE, next);
        world.method_8652(pos, nextState, 3);
        SignalboundCars.applyCabinetPhase(world, pos, next);
        // From phase 2, next is 1, held for 20 ticks; then 0 and 2 are each held for 80, so one
        // full loop takes 180 ticks.
        world.method_39279(pos, this, next == 1 ? 20 : CYCLE_TICKS);
    }
}
