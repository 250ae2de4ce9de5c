/*
 * Keeps a phase value and a facing on a traffic-signal block and, on the non-client side,
 * repeatedly emits a colored class_2390 effect at the lens for the current phase. Placement picks
 * the facing, with a special case for attaching to either pole block. Adding the block schedules
 * the first callback, and each callback schedules the next one, which keeps a loop running every
 * 10. The y offset and color come from the phase, and the x/z position comes from lampFront.
 */
package ixlavik.block;

import net.minecraft.class_1750;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2390;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_3218;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

import org.joml.Vector3f;

import ixlavik.SignalboundCars;

public final class TrafficSignalPartBlock extends ModelPartBlock {
    public TrafficSignalPartBlock(class_4970.class_2251 settings, String modelName, class_265 shape) {
        super(settings, modelName, shape);
        // New blocks start at phase 0, which method_9588 treats as its default branch.
        method_9590(method_9564().method_11657(SIGNAL_PHASE, 0));
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        class_2350 facing = context.method_8042();
        // Looks up the block at method_8037() offset by method_8038().method_10153() to see what
        // the new block is attached to.
        class_2338 attachedPos = context.method_8037().method_10093(context.method_8038().method_10153());
        class_2680 attached = context.method_8045().method_8320(attachedPos);
        // Against either pole block, method_8038() replaces method_8042() as the facing, unless
        // its axis is field_11052.
        if ((attached.method_27852(SignalboundCars.TRAFFIC_POLE) || attached.method_27852(SignalboundCars.HORIZONTAL_TRAFFIC_POLE))
                && context.method_8038().method_10166() != class_2350.class_2351.field_11052) {
            facing = context.method_8038();
        }
        return method_9564().method_11657(FACING, facing);
    }

    @Override
    public void method_9615(class_2680 state, class_1937 world, class_2338 position, class_2680 oldState,
            boolean notify) {
        super.method_9615(state, world, position, oldState, notify);
        // When field_9236 is true, nothing is scheduled, so the loop only starts on the other
        // side.
        if (!world.field_9236) {
            world.method_39279(position, this, 10);
        }
    }

    @Override
    public void method_9588(class_2680 state, class_3218 world, class_2338 position, class_5819 random) {
        int phase = state.method_11654(SIGNAL_PHASE);
        double[] front = lampFront(position, state.method_11654(FACING));
        // Phase 1 and 2 get lower offsets (.68 and .30); any other phase, such as 0, uses 1.06,
        // the highest.
        double y = position.method_10264() + switch (phase) { case 1 -> .68D; case 2 -> .30D; default -> 1.06D; };
        Vector3f color = switch (phase) {
            case 1 -> new Vector3f(1F, .58F, .05F);
            case 2 -> new Vector3f(.08F, .95F, .22F);
            default -> new Vector3f(1F, .08F, .04F);
        };
        world.method_14199(new class_2390(color, .72F), front[0], y, front[1],
                3, .035D, .035D, .025D, .005D);
        // Rescheduling here keeps the 10-interval loop going; if this line is removed, the effect
        // fires only once after placement.
        world.method_39279(position, this, 10);
    }

    // World X/Z of the lens, with the local offset rotated to the block's facing.
    private static double[] lampFront(class_2338 pos, class_2350 facing) {
        // Example for the default branch at x=10, z=20: 10.90625, 20.91; for field_11035 both are
        // mirrored to 10.09375, 20.09.
        double localX = .90625D, localZ = .91D;
        return switch (facing) {
            case field_11035 -> new double[]{pos.method_10263()+1D-localX,pos.method_10260()+1D-localZ};
            case field_11034 -> new double[]{pos.method_10263()+1D-localZ,pos.method_10260()+localX};
            case field_11039 -> new double[]{pos.method_10263()+localZ,pos.method_10260()+1D-localX};
            default -> new double[]{pos.method_10263()+localX,pos.method_10260()+localZ};
        };
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
        // SIGNAL_PHASE has to be added here, or the constructor's method_11657 call on it would
        // fail.
        builder.method_11667(SIGNAL_PHASE);
    }

    @Override
    public boolean hasSignalPhase() {
        return true;
    }
}
