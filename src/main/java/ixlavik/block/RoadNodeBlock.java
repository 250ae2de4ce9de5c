/*
 * Defines a directional block whose FACING comes from placement. The shape override that follows
 * FACING rebuilds a north-pointing marker shape at that facing on every call, while collision is
 * fixed to class_259.method_1073(). When it is replaced by a different block on the server, its
 * position is removed from TrafficLinkState, so node registration follows the block's presence.
 */
package ixlavik.block;

import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_3218;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

import ixlavik.TrafficLinkState;

public final class RoadNodeBlock extends class_2248 {
    public static final class_2753 FACING = class_2741.field_12481;

    /**
     * Four boxes between y 0.125 and 0.25 that widen from z 0 to z 0.5, then a narrower strip
     * reaching z 1.0; simplified once and reused as is for field_11043.
     */
    private static final class_265 NORTH_MARKER = class_259.method_17786(
            class_259.method_1081(0.4375d, 0.125d, 0.0d, 0.5625d, 0.25d, 0.25d),
            class_259.method_1081(0.3125d, 0.125d, 0.1875d, 0.6875d, 0.25d, 0.375d),
            class_259.method_1081(0.1875d, 0.125d, 0.3125d, 0.8125d, 0.25d, 0.5d),
            class_259.method_1081(0.375d, 0.125d, 0.4375d, 0.625d, 0.25d, 1.0d)
    ).method_1097();

    public RoadNodeBlock(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9595().method_11664().method_11657(FACING, class_2350.field_11043));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        return method_9564().method_11657(FACING, context.method_8042().method_10153());
    }

    @Override
    public class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_259.method_1073();
    }

    @Override
    public void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        // Acts only on a class_3218 world with field_9236 false and only when the new state is
        // another block; a FACING change on the same block keeps the node.
        if (!world.field_9236 && !newState.method_27852(this) && world instanceof class_3218 serverWorld) {
            TrafficLinkState.get(serverWorld).removeNode(pos);
        }
        super.method_9536(state, world, pos, newState, moved);
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return rotateShape(state.method_11654(FACING));
    }

    @Override
    public boolean method_9579(class_2680 state, class_1922 world, class_2338 pos) {
        return true;
    }

    private static class_265 rotateShape(class_2350 facing) {
        // For field_11034, the first marker box, x 0.4375..0.5625 and z 0..0.25, becomes x
        // 0.75..1.0 and z 0.4375..0.5625, while y stays 0.125..0.25.
        if (facing == class_2350.field_11043) {
            return NORTH_MARKER;
        }

        class_265[] shape = {class_259.method_1073()};
        NORTH_MARKER.method_1089((minX, minY, minZ, maxX, maxY, maxZ) -> {
            double nextMinX;
            double nextMaxX;
            double nextMinZ;
            double nextMaxZ;
            switch (facing) {
                case field_11035 -> {
                    nextMinX = 1.0d - maxX;
                    nextMaxX = 1.0d - minX;
                    nextMinZ = 1.0d - maxZ;
                    nextMaxZ = 1.0d - minZ;
                }
                case field_11034 -> {
                    nextMinX = 1.0d - maxZ;
                    nextMaxX = 1.0d - minZ;
                    nextMinZ = minX;
                    nextMaxZ = maxX;
                }
                case field_11039 -> {
                    nextMinX = minZ;
                    nextMaxX = maxZ;
                    nextMinZ = 1.0d - maxX;
                    nextMaxZ = 1.0d - minX;
                }
                default -> {
                    nextMinX = minX;
                    nextMaxX = maxX;
                    nextMinZ = minZ;
                    nextMaxZ = maxZ;
                }
            }
            shape[0] = class_259.method_1084(shape[0], class_259.method_1081(nextMinX, minY, nextMinZ, nextMaxX, maxY, nextMaxZ));
        });
        return shape[0].method_1097();
    }
}
