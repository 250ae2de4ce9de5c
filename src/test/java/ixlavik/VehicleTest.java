/*
 * Drives a vehicle made the game's way, by using the car root on a road floor. It checks per-tick
 * movement under rider input, signals and powered blocks; autopilot routing over road nodes;
 * dismounting; removal by attack; saving; the HUD; and rendering. makeCar runs before each test:
 * it lays TRAFFIC_ROAD at y 63 over x -30..30 and z -30..40, places and converts a car at the
 * origin, sets the camera mode and ticks once. step measures only the change in z over one tick,
 * so it gives forward speed only while the car faces along z.
 */
package ixlavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_332;
import net.minecraft.class_4050;
import net.minecraft.class_4604;
import net.minecraft.class_5498;
import net.minecraft.class_776;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ixlavik.block.ModelPartBlock;
import ixlavik.entity.VehicleEntity;

/** Jobs 18 to 23: a car made the game's way, driven by the loop and the rider's input, and drawn. */
class VehicleTest extends ModTestSupport {
    /**
     * The vehicle made in makeCar, ridden by the player until a test dismounts or removes it.
     */
    private VehicleEntity car;

    @BeforeEach
    void makeCar() {
        for (int x = -30; x <= 30; x++) for (int z = -30; z <= 40; z++) set(pos(x, 63, z), SignalboundCars.TRAFFIC_ROAD);
        place(SignalboundCars.MAIN_ITEM, pos(0, 64, 0), 0);
        game.hold(net.minecraft.class_1802.field_8162);
        game.useOnBlock(pos(0, 64, 0), class_2350.field_11036);
        car = vehicles().get(0);
        // The view is set to field_26664 here. After the tick the exit test expects field_26665
        // while riding, and field_26664 again once dismounted.
        game.client.field_1690.method_31043(class_5498.field_26664);
        game.tick();
    }

    /** Forward speed over one tick, facing south (+z), with the given input. */
    private double step(float forward) {
        // The forward input stays set after the call, so the following ticks keep the same input
        // until a test changes it.
        game.player.field_6250 = forward;
        double z = car.method_23321();
        game.tick();
        return car.method_23321() - z;
    }

    private void signalAhead(int phase) {
        // The car is reset to z 2.0, so this signal at z 4 stands two blocks ahead of it. The
        // phase is stored in the block state.
        world.method_8652(pos(2, 64, 4), block("traffic_signal_0_0_0").method_9564().method_11657(ModelPartBlock.SIGNAL_PHASE, phase), 3);
    }

    @Test
    void riderInputDrivesTheCarAndSignalsAheadGateForwardOnly() {
        game.face(0);
        // Full forward input moves the car 0.48 blocks in one tick.
        assertEquals(0.48, step(1.0F), 1e-6);
        game.player.field_6250 = 0;
        game.player.field_6212 = 1.0F;
        double x = car.method_23317();
        game.tick();
        // Sideways input alone moves the car 0.28 blocks on x in one tick.
        assertEquals(0.28, car.method_23317() - x, 1e-6);
        game.player.field_6212 = 0;
        car.method_5814(2.0, 64, 2.0);

        signalAhead(0);
        // At phase 0 ahead the forward step is zero, while full reverse still gives -0.48, so the
        // signal only limits forward motion.
        assertEquals(0.0, step(1.0F), 1e-6);
        assertEquals(-0.48, step(-1.0F), 1e-6);
        car.method_5814(2.0, 64, 2.0);
        signalAhead(1);
        // At phase 1 the forward step is scaled to 0.30 × 0.48 = 0.144. At phase 2 it stays 0.48.
        assertEquals(0.30 * 0.48, step(1.0F), 1e-6);
        car.method_5814(2.0, 64, 2.0);
        signalAhead(2);
        assertEquals(0.48, step(1.0F), 1e-6);
        set(pos(2, 64, 4), class_2246.field_10124);

        // A powered block ahead stops it too.
        car.method_5814(2.0, 64, 2.0);
        set(pos(2, 64, 5), class_2246.field_10002);
        // The powered block sits at z 5, three blocks ahead, with no signal present, and the
        // forward step must still be zero.
        assertEquals(0.0, step(1.0F), 1e-6);
        set(pos(2, 64, 5), class_2246.field_10124);

        // A road node ahead whose linked signal is red stops it; amber caps it.
        set(pos(2, 64, 6), SignalboundCars.ROAD_NODE);
        world.method_8652(pos(10, 64, 10), block("traffic_signal_0_0_0").method_9564(), 3);
        // The node is on the path at z 6, but its linked signal is at (10,64,10), off the path.
        // That signal's default state, with no phase set, must stop the car.
        TrafficLinkState.get(world).linkNode(pos(2, 64, 6), pos(10, 64, 10));
        car.method_5814(2.0, 64, 2.0);
        assertEquals(0.0, step(1.0F), 1e-6);
        world.method_8652(pos(10, 64, 10), block("traffic_signal_0_0_0").method_9564().method_11657(ModelPartBlock.SIGNAL_PHASE, 1), 3);
        // Phase 1 on the linked signal caps the step at 0.144 again.
        assertEquals(0.30 * 0.48, step(1.0F), 1e-6);
    }

    @Test
    void autopilotFollowsConnectedNodesHoldsAtRedAndSlowsOnAmber() {
        // With the rider off there is no input, so only the autopilot moves the car.
        game.player.method_5848();
        TrafficLinkState links = TrafficLinkState.get(world);
        class_2338 a = pos(2, 64, 8), b = pos(2, 64, 16), c = pos(10, 64, 16), back = pos(-10, 64, 8);
        for (class_2338 node : List.of(a, b, c, back)) set(node, SignalboundCars.ROAD_NODE);
        links.connectNodes(a, b);
        links.connectNodes(b, c);
        // The graph is back–a–b–c. Starting near a, the car must take the branch to b rather than
        // back.
        links.connectNodes(a, back);
        car.setAutopilot(true);
        // Nodes reached in order: a; then b, not the other branch "back"; at c the only way on is back to b; then a.
        List<class_2338> visited = new java.util.ArrayList<>();
        for (int tick = 0; tick < 300; tick++) {
            game.tick();
            for (class_2338 node : List.of(a, b, c, back)) {
                // A node counts as reached within 1.2 blocks of its centre (x + 0.5, z + 0.5) on
                // the horizontal plane. A repeat of the last entry is not added, so each entry is
                // one arrival.
                boolean there = Math.hypot(node.method_10263() + 0.5 - car.method_23317(), node.method_10260() + 0.5 - car.method_23321()) < 1.2;
                if (there && (visited.isEmpty() || !visited.get(visited.size() - 1).equals(node))) visited.add(node);
            }
        }
        // Within 300 ticks the arrivals must be exactly a, b, c, b, a, and back is never reached.
        assertEquals(List.of(a, b, c, b, a), visited);

        // A red signal on the next node holds the car short of it; amber slows it.
        set(pos(20, 64, 20), block("traffic_signal_0_0_0"));
        links.linkNode(a, pos(20, 64, 20));
        // From z 20.5 the car heads for a at z 8.5. Since a's linked signal is in its default
        // state, after 100 ticks the car must still be more than 1.2 blocks from a.
        car.method_5814(2.5, 64, 20.5);
        game.ticks(100);
        assertTrue(Math.abs(car.method_23321() - 8.5) > 1.2, "held at " + car.method_23321());
        world.method_8652(pos(20, 64, 20), state(pos(20, 64, 20)).method_11657(ModelPartBlock.SIGNAL_PHASE, 1), 3);
        game.ticks(11);
        // After the switch to phase 1 and 11 more ticks, the horizontal speed must be exactly 0.08
        // blocks per tick.
        assertEquals(0.08, Math.hypot(car.method_18798().field_1352, car.method_18798().field_1350), 1e-6);
    }

    @Test
    void autopilotWithoutLinksHeadsForTheNearestNode() {
        set(pos(9, 64, 2), SignalboundCars.ROAD_NODE);
        set(pos(-8, 64, 2), SignalboundCars.ROAD_NODE);
        car.setAutopilot(true);
        game.ticks(80);
        // From the car at x 2.0, the node centre at x 9.5 is 7.5 blocks away and the one at x -7.5
        // is 9.5 away. The car must end within 1.3 of 9.5.
        assertEquals(9.5, car.method_23317(), 1.3);

        // On a line of unlinked nodes a, b, c the car goes on from b to c, not straight back to a.
        set(pos(9, 64, 2), class_2246.field_10124);
        set(pos(-8, 64, 2), class_2246.field_10124);
        car.setAutopilot(false);
        car.method_5814(0.5, 64, 0.5);
        class_2338 a = pos(0, 64, 4), b = pos(0, 64, 10), c = pos(0, 64, 20);
        for (class_2338 node : List.of(a, b, c)) set(node, SignalboundCars.ROAD_NODE);
        car.setAutopilot(true);
        game.ticks(300);
        // On the line a, b, c along z, the car must end within 1.3 of c's centre at z 20.5.
        assertEquals(20.5, car.method_23321(), 1.3);
    }

    @Test
    void exitKeyDismountsOncePerPressAfterTheGraceTicksAndRestoresTheView() {
        assertEquals(class_5498.field_26665, game.client.field_1690.method_31044());
        // Pressed during the grace ticks: ignored.
        game.client.field_1690.field_1867.method_23481(true);
        // The key is held from the first tick through 18 ticks and the car stays ridden, so a
        // press that began during the grace ticks never counts.
        game.ticks(3);
        assertSame(car, game.player.method_5854());
        game.ticks(15);
        assertSame(car, game.player.method_5854());
        game.client.field_1690.field_1867.method_23481(false);
        game.tick();
        game.client.field_1690.field_1867.method_23481(true);
        // The key is released for one tick and then pressed again, and that new press dismounts
        // within 2 ticks.
        game.ticks(2);
        assertNull(game.player.method_5854());
        assertEquals(class_4050.field_18076, game.player.method_18376());
        assertEquals(class_5498.field_26664, game.client.field_1690.method_31044());
    }

    @Test
    void anyHitRemovesTheCarAndDropsItsItemAndAutopilotIsSaved() {
        car.setAutopilot(true);
        // Saving with the autopilot on and loading into a fresh VehicleEntity must keep the flag.
        class_2487 nbt = car.method_5647(new class_2487());
        VehicleEntity copy = new VehicleEntity(SignalboundCars.VEHICLE_ENTITY_TYPE, world);
        copy.method_5651(nbt);
        assertTrue(copy.isAutopilot());

        // A single attack must return true, remove the car and dismount the rider. The drop
        // appears only after the next tick and must be exactly one MAIN_ITEM.
        assertTrue(game.attack(car));
        assertTrue(car.method_31481());
        assertNull(game.player.method_5854());
        game.tick();
        List<class_1799> drops = world.entities().stream().filter(class_1542.class::isInstance).map(e -> ((class_1542) e).method_6983()).toList();
        assertEquals(1, drops.size());
        assertSame(SignalboundCars.MAIN_ITEM, drops.get(0).method_7909());
        assertTrue(vehicles().isEmpty());
    }

    @Test
    void hudShowsModeAndSpeedWhileRiding() throws Exception {
        game.face(0);
        game.player.field_6250 = 1.0F;
        game.tick();
        class_332 frame = game.frame(0, 0);
        List<String> texts = frame.texts().stream().map(class_332.DrawnText::text).toList();
        // After one tick at full forward input the HUD shows one line, ending in 35 km/h.
        assertEquals(List.of("SIGNALBOUND  |  DRIVER  |  35 km/h"), texts);
        Path out = Path.of("target", "hud-riding.png");
        Files.createDirectories(out.getParent());
        // The frame is also written to target/hud-riding.png, after its directory is created.
        frame.save(out);

        game.client.field_1690.method_31043(class_5498.field_26664);
        car.setAutopilot(true);
        texts = game.frame(0, 0).texts().stream().map(class_332.DrawnText::text).toList();
        // With the autopilot on, the first line must mention AI ROUTE and the second must be this
        // exact help text.
        assertTrue(texts.get(0).contains("AI ROUTE"));
        assertEquals("AI follows Road Nodes   Ctrl Exit   Red = Stop", texts.get(1));

        game.player.method_5848();
        // Once the player dismounts, no HUD text is drawn.
        assertTrue(game.frame(0, 0).texts().isEmpty());
    }

    @Test
    void rendererDrawsThePartsTurnedToTheYawAndTheMixinHidesOnlyThisModsRiders() {
        class_776 blocks = game.client.method_1541();
        car.method_5808(car.method_23317(), car.method_23318(), car.method_23321(), 180.0F, 0.0F);
        game.client.field_1690.method_31043(class_5498.field_26665);
        game.frame(0, 0);
        // In view field_26665 one block is rendered per structure placement, and at yaw 180 the
        // first sits at an offset of -2 on x and z from the car, relative to the player.
        assertEquals(SignalboundCars.getStructurePlacements().size(), blocks.rendered().size());
        class_776.RenderedBlock first = blocks.rendered().get(0);
        double dx = car.method_23317() - game.player.method_23317(), dz = car.method_23321() - game.player.method_23321();
        assertEquals(dx - 2.0, first.position().x(), 1e-4);
        assertEquals(dz - 2.0, first.position().z(), 1e-4);
        // Turned to face south (yaw 0) the offsets are mirrored.
        car.method_5808(car.method_23317(), car.method_23318(), car.method_23321(), 0.0F, 0.0F);
        blocks.rendered().clear();
        game.frame(0, 0);
        // At yaw 0 the first block's x offset flips to +2.0.
        assertEquals(dx + 2.0, blocks.rendered().get(0).position().x(), 1e-4);
        // This car's rider is not among the entities the entity renderer drew.
        assertFalse(game.client.method_1561().drawn().contains(game.player));

        // Its own rider in first person does not see it; the culling box is grown.
        game.client.field_1690.method_31043(class_5498.field_26664);
        blocks.rendered().clear();
        game.frame(0, 0);
        // In view field_26664 the rider's own car renders none of its blocks.
        assertTrue(blocks.rendered().isEmpty());
        class_2338 near = car.method_24515().method_10069(3, 0, 0);
        // A frustum holding only the block 3 away on x must still count the car as visible.
        assertTrue(game.client.method_1561().method_3950(car, new class_4604(new net.minecraft.class_238(near)), 0, 0, 0));

        // A player riding anything else is drawn.
        game.player.method_5848();
        class_1542 other = at(new class_1542(world, 0.5, 64, 0.5, class_1799.field_8037), 0.5, 64, 0.5);
        world.method_8649(other);
        game.player.method_5804(other);
        // The drawn list is cleared first, so only this frame's entities count.
        game.client.method_1561().drawn().clear();
        game.frame(0, 0);
        assertTrue(game.client.method_1561().drawn().contains(game.player));
    }
}
