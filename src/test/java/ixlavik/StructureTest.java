/*
 * Places, breaks, uses and rotates multi-block structures through the Game player helpers, then
 * inspects the world's blocks. The target helper turns a placement's offsets for a facing the way
 * the assertions expect the mod to. assertStructure uses it to check every part's block and FACING
 * for a root. The tests also read and clear ModelPartBlock.BLOCK_TO_MAIN, a static map keyed by
 * part position, so its contents carry over between calls within a test. It is cleared by hand
 * where the fallback scan is tested.
 */
package ixlavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1269;
import net.minecraft.class_1542;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3417;
import net.minecraft.class_4050;

import org.junit.jupiter.api.Test;

import ixlavik.block.ModelPartBlock;
import ixlavik.entity.VehicleEntity;

/** Jobs 2 to 5: placing, breaking, driving off and rotating multi-block structures. */
class StructureTest extends ModTestSupport {
    /** Where a placement lands for a root facing the given way (the offsets turn with the facing). */
    static class_2338 target(class_2338 root, SignalboundCars.BlockPlacement p, class_2350 facing) {
        // Turns the horizontal offset by quarter turns: field_11035 negates x and z, field_11034
        // maps (x, z) to (-z, x), field_11039 maps it to (z, -x), and any other facing keeps it as
        // is. y is never changed. For offset (1, 2, 3) under field_11034 the part lands at root +
        // (-3, 2, 1).
        return switch (facing) {
            case field_11035 -> root.method_10069(-p.offsetX(), p.offsetY(), -p.offsetZ());
            case field_11034 -> root.method_10069(-p.offsetZ(), p.offsetY(), p.offsetX());
            case field_11039 -> root.method_10069(p.offsetZ(), p.offsetY(), -p.offsetX());
            default -> root.method_10069(p.offsetX(), p.offsetY(), p.offsetZ());
        };
    }

    private void assertStructure(class_2248 root, class_2338 at, class_2350 facing) {
        for (SignalboundCars.BlockPlacement p : SignalboundCars.getStructurePlacements(root)) {
            class_2338 partPos = target(at, p, facing);
            // assertSame requires the exact block instance, and the message names the position
            // that failed.
            assertSame(p.block(), state(partPos).method_26204(), "part at " + partPos);
            assertEquals(facing, state(partPos).method_11654(ModelPartBlock.FACING));
        }
    }

    @Test
    void placingBuildsEveryStructureTurnedToThePlacer() {
        float[] yaws = {0, 90, 180, 270};
        List<String> roots = List.of("ixlavik_0_0_0", "traffic_mast_arm_0_0_0", "span_wire_0_0_0", "traffic_signal_0_0_0");
        for (int r = 0; r < roots.size(); r++) {
            for (int i = 0; i < 4; i++) {
                // Each root and yaw gets its own spot 20 blocks apart on x and z, so one structure
                // cannot land on another's parts.
                class_2338 at = pos(r * 20, 64, i * 20);
                class_2248 root = block(roots.get(r));
                place(root.method_8389(), at, yaws[i]);
                // A part faces back at the placer (yaw 0, looking south, gives north); the signal head
                // faces the way the player looks.
                class_2350 looking = class_2350.method_10150(yaws[i]);
                // Root index 3 is the signal, whose parts face the looking direction. The other
                // roots face the opposite of method_10150(yaw).
                assertStructure(root, at, r == 3 ? looking : looking.method_10153());
            }
        }
    }

    @Test
    void occupiedTargetsAreSkipped() {
        set(pos(0, 65, 1), class_2246.field_10085);
        // The block at (0,65,1) is placed first. Placement must leave it in place, still build the
        // part at (1,65,1), and add no BLOCK_TO_MAIN entry for the skipped spot.
        place(SignalboundCars.MAIN_ITEM, pos(0, 64, 0), 0);
        assertSame(class_2246.field_10085, state(pos(0, 65, 1)).method_26204());
        assertSame(block("ixlavik_1_1_1"), state(pos(1, 65, 1)).method_26204());
        assertFalse(ModelPartBlock.BLOCK_TO_MAIN.containsKey(pos(0, 65, 1)));
    }

    @Test
    void breakingAnyPartRemovesTheWholeStructureAndDropsTheItemOfAnInfrastructurePart() {
        place(block("traffic_mast_arm_0_0_0").method_8389(), pos(0, 64, 0), 0);
        // The block broken at (0,66,1) is one part of the arm, not its root. Every placement
        // position must still be cleared.
        game.breakBlock(pos(0, 66, 1));
        for (SignalboundCars.BlockPlacement p : SignalboundCars.getStructurePlacements(block("traffic_mast_arm_0_0_0"))) {
            assertTrue(state(target(pos(0, 64, 0), p, class_2350.field_11043)).method_45474());
        }
        // Items are searched in a box grown by 2 around the broken part. Exactly one drop, the
        // root's item, is expected even though several blocks were removed.
        List<class_1542> drops = world.method_8390(class_1542.class, new net.minecraft.class_238(pos(0, 66, 1)).method_1009(2, 2, 2), e -> true);
        assertEquals(1, drops.size());
        assertSame(block("traffic_mast_arm_0_0_0").method_8389(), drops.get(0).method_6983().method_7909());

        // Breaking the root of the car drops nothing of its own.
        place(SignalboundCars.MAIN_ITEM, pos(20, 64, 0), 0);
        // Breaking the car root at x 20 must also clear its part at (21,64,2). The filter x > 15
        // skips the arm's drop from earlier in the test, so any item near the car fails.
        game.breakBlock(pos(20, 64, 0));
        assertTrue(state(pos(21, 64, 2)).method_45474());
        assertTrue(world.entities().stream().noneMatch(e -> e instanceof class_1542 item && item.method_23317() > 15));
    }

    @Test
    void usingTheCarRootTurnsItIntoAMountedVehicle() {
        place(SignalboundCars.MAIN_ITEM, pos(0, 64, 0), 0);
        game.hold(net.minecraft.class_1802.field_8162);
        // Using the root with field_8162 must return field_5812. It must make one vehicle two
        // blocks from the root on x and z, with yaw field_11043.method_10144(), ridden by the
        // player in pose field_40118.
        assertEquals(class_1269.field_5812, game.useOnBlock(pos(0, 64, 0), class_2350.field_11036));
        VehicleEntity car = vehicles().get(0);
        assertEquals(2.0, car.method_23317());
        assertEquals(2.0, car.method_23321());
        assertEquals(class_2350.field_11043.method_10144(), car.method_36454());
        assertSame(car, game.player.method_5854());
        assertEquals(class_4050.field_40118, game.player.method_18376());
        // Converting removes the placed parts and empties BLOCK_TO_MAIN. The last recorded sound
        // must be field_14725.
        assertTrue(state(pos(1, 65, 1)).method_45474());
        assertTrue(ModelPartBlock.BLOCK_TO_MAIN.isEmpty());
        assertSame(class_3417.field_14725.comp_349(), world.storage().sounds.get(world.storage().sounds.size() - 1).sound());
        // A rider cannot turn a second car.
        place(SignalboundCars.MAIN_ITEM, pos(20, 64, 0), 0);
        game.hold(net.minecraft.class_1802.field_8162);
        // The click lands on a part of the second car, not on its root. A player who is already
        // riding gets field_5811, and no second vehicle appears.
        assertEquals(class_1269.field_5811, game.useOnBlock(pos(21, 64, 1), class_2350.field_11036));
        assertEquals(1, vehicles().size());
    }

    @Test
    void rotationToolTurnsStructuresAsAWholeAndRefusesWhenBlockedOrIncomplete() {
        place(block("traffic_mast_arm_0_0_0").method_8389(), pos(0, 64, 0), 0);
        // One use on any part turns the whole arm from field_11043 to field_11034. The block at
        // its old spot (0,66,1) must be cleared, and exactly one sound is recorded.
        use(SignalboundCars.ROTATION_TOOL, pos(0, 66, 1));
        assertStructure(block("traffic_mast_arm_0_0_0"), pos(0, 64, 0), class_2350.field_11034);
        assertTrue(state(pos(0, 66, 1)).method_45474());
        assertEquals(1, world.storage().sounds.size());

        // Blocked destination: the next turn (south) puts the arm on (0,66,-1) and (0,66,-2).
        set(pos(0, 66, -1), class_2246.field_10085);
        // The refusal returns field_5814, and every part must still be at field_11034, so a
        // refused turn leaves no part moved.
        assertEquals(class_1269.field_5814, game.useOnBlock(pos(0, 64, 0), class_2350.field_11036));
        assertStructure(block("traffic_mast_arm_0_0_0"), pos(0, 64, 0), class_2350.field_11034);

        // A missing part refuses too, even found through the fallback scan.
        set(pos(0, 66, -1), class_2246.field_10124);
        // With the map cleared, the use at (0,65,0) has to find the root by scanning. The part at
        // offset (-2, 2, 0) is removed so the structure is incomplete, and no new sound may be
        // recorded.
        ModelPartBlock.BLOCK_TO_MAIN.clear();
        world.method_8652(pos(0, 64, 0).method_10069(-2, 2, 0), class_2246.field_10124.method_9564(), 3);
        assertEquals(class_1269.field_5814, game.useOnBlock(pos(0, 65, 0), class_2350.field_11036));
        assertEquals(1, world.storage().sounds.size());
    }

    @Test
    void rotationToolTurnsSingleBlocksOneStep() {
        List<class_2248> blocks = new ArrayList<>(List.of(SignalboundCars.TRAFFIC_CAMERA, SignalboundCars.TRAFFIC_RADAR,
            SignalboundCars.CONTROL_CABINET, SignalboundCars.ROAD_NODE));
        for (int i = 0; i < blocks.size(); i++) {
            // Blocks are 3 apart and placed at yaw 0. Each must start at field_11043 and reach
            // field_11034 after one tool use.
            place(blocks.get(i).method_8389(), pos(i * 3, 64, 0), 0);
            assertEquals(class_2350.field_11043, state(pos(i * 3, 64, 0)).method_11654(ModelPartBlock.FACING));
            use(SignalboundCars.ROTATION_TOOL, pos(i * 3, 64, 0));
            assertEquals(class_2350.field_11034, state(pos(i * 3, 64, 0)).method_11654(ModelPartBlock.FACING));
        }
        set(pos(20, 64, 0), SignalboundCars.TRAFFIC_POLE);
        game.hold(SignalboundCars.ROTATION_TOOL);
        // A TRAFFIC_POLE set directly must refuse the rotation tool with field_5811.
        assertEquals(class_1269.field_5811, game.useOnBlock(pos(20, 64, 0), class_2350.field_11036));
    }
}
