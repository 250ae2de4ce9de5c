/*
 * Checks the outline and collision shapes that the mod's blocks report for each facing. It takes a
 * block's default state, turns it to a facing and flattens the returned shape into lists of box
 * corners. The outline helper sets FACING only when the state has that property, so blocks without
 * it are measured in their default state. It passes a null context. Where whole lists are
 * compared, both the number of boxes and the order in which the shape visits them must match.
 */
package ixlavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2350;
import net.minecraft.class_265;
import net.minecraft.class_2680;

import org.junit.jupiter.api.Test;

import ixlavik.block.ModelPartBlock;

/** Job 17: block shapes per facing. */
class ShapeTest extends ModTestSupport {
    /**
     * Collects each box as [x1, y1, z1, x2, y2, z2] in the order method_1089 visits them.
     */
    private static List<List<Double>> boxes(class_265 shape) {
        List<List<Double>> boxes = new ArrayList<>();
        shape.method_1089((x1, y1, z1, x2, y2, z2) -> boxes.add(List.of(x1, y1, z1, x2, y2, z2)));
        return boxes;
    }

    private List<List<Double>> outline(net.minecraft.class_2248 block, class_2350 facing) {
        class_2680 state = block.method_9564();
        if (state.method_28498(ModelPartBlock.FACING)) state = state.method_11657(ModelPartBlock.FACING, facing);
        return boxes(block.method_9530(state, world, pos(0, 0, 0), null));
    }

    @Test
    void shapesFollowTheFacing() {
        // Car root: 16-pixel box z 4..16 on the north side, turned with the part.
        net.minecraft.class_2248 root = block("ixlavik_0_0_0");
        // Corners are in block units, so 0.25 is 4 of 16 pixels. The gap moves with the facing:
        // field_11043 starts z at 0.25, field_11035 ends z at 0.75, field_11034 ends x at 0.75 and
        // field_11039 starts x at 0.25.
        assertEquals(List.of(List.of(0.0, 0.125, 0.25, 1.0, 0.875, 1.0)), outline(root, class_2350.field_11043));
        assertEquals(List.of(List.of(0.0, 0.125, 0.0, 1.0, 0.875, 0.75)), outline(root, class_2350.field_11035));
        assertEquals(List.of(List.of(0.0, 0.125, 0.0, 0.75, 0.875, 1.0)), outline(root, class_2350.field_11034));
        assertEquals(List.of(List.of(0.25, 0.125, 0.0, 1.0, 0.875, 1.0)), outline(root, class_2350.field_11039));
        // method_9549 with the same turned state must give exactly the boxes of the outline, so
        // the car root's collision follows its facing as well.
        assertEquals(outline(root, class_2350.field_11034), boxes(root.method_9549(root.method_9564().method_11657(ModelPartBlock.FACING, class_2350.field_11034), world, pos(0, 0, 0), null)));

        // Road node: the arrow's tip turns with the node; nothing collides.
        net.minecraft.class_2248 node = SignalboundCars.ROAD_NODE;
        // Only one box of the node's outline is looked for. It is 0.125 wide and 0.25 long, and it
        // lies at the edge on the side of the given facing.
        assertTrue(outline(node, class_2350.field_11043).contains(List.of(0.4375, 0.125, 0.0, 0.5625, 0.25, 0.25)));
        assertTrue(outline(node, class_2350.field_11034).contains(List.of(0.75, 0.125, 0.4375, 1.0, 0.25, 0.5625)));
        assertTrue(outline(node, class_2350.field_11035).contains(List.of(0.4375, 0.125, 0.75, 0.5625, 0.25, 1.0)));
        assertTrue(outline(node, class_2350.field_11039).contains(List.of(0.0, 0.125, 0.4375, 0.25, 0.25, 0.5625)));
        // The node's collision shape must report method_1110 true.
        assertTrue(node.method_9549(node.method_9564(), world, pos(0, 0, 0), null).method_1110());

        // Poles: the upright one is the same every way; the lying one runs across its facing.
        assertEquals(List.of(List.of(0.375, 0.0, 0.375, 0.625, 1.0, 0.625), List.of(0.25, 0.0, 0.25, 0.75, 0.125, 0.75)),
            outline(SignalboundCars.TRAFFIC_POLE, class_2350.field_11043));
        // Only the first box of the lying pole is checked. With field_11035 it spans x from 0 to
        // 1, and with field_11039 it spans z from 0 to 1.
        assertEquals(List.of(0.0, 0.4375, 0.4375, 1.0, 0.5625, 0.5625), outline(SignalboundCars.HORIZONTAL_TRAFFIC_POLE, class_2350.field_11035).get(0));
        assertEquals(List.of(0.4375, 0.4375, 0.0, 0.5625, 0.5625, 1.0), outline(SignalboundCars.HORIZONTAL_TRAFFIC_POLE, class_2350.field_11039).get(0));
    }
}
