/*
 * Defines a block with one fixed shape that both shape overrides return, whatever its state.
 */
package ixlavik.block;

import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

public final class TrafficPoleBlock extends class_2248 {
    /**
     * A post from 0.375 to 0.625 on x and z over the full height, unioned with a base plate 0.25
     * to 0.75 wide and 0.125 tall.
     */
    private static final class_265 SHAPE = class_259.method_1084(
            class_259.method_1081(0.375d, 0.0d, 0.375d, 0.625d, 1.0d, 0.625d),
            class_259.method_1081(0.25d, 0.0d, 0.25d, 0.75d, 0.125d, 0.75d)
    );

    public TrafficPoleBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return SHAPE;
    }

    @Override
    public class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return SHAPE;
    }
}
