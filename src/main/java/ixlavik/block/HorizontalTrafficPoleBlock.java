/*
 * Shapes a horizontal pole block that keeps a horizontal facing and picks one of two prebuilt
 * shapes from that facing's axis. Placement turns the block opposite the placer's horizontal
 * facing, and the one chosen shape serves for both outline and collision.
 */
package ixlavik.block;

import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

public final class HorizontalTrafficPoleBlock extends class_2248 {
    public static final class_2753 FACING = class_2741.field_12481;

    /**
     * Used for north and south facings: a bar 2/16 thick running the full length of x at mid
     * height, with collars 4/16 square over the first and last 2/16 at each end.
     */
    private static final class_265 X_SHAPE = class_259.method_17786(
            class_259.method_1081(0.0, 0.4375, 0.4375, 1.0, 0.5625, 0.5625),
            class_259.method_1081(0.0, 0.375, 0.375, 0.125, 0.625, 0.625),
            class_259.method_1081(0.875, 0.375, 0.375, 1.0, 0.625, 0.625)
    );

    /**
     * The same bar and collars turned to run along z; used for east and west facings.
     */
    private static final class_265 Z_SHAPE = class_259.method_17786(
            class_259.method_1081(0.4375, 0.4375, 0.0, 0.5625, 0.5625, 1.0),
            class_259.method_1081(0.375, 0.375, 0.0, 0.625, 0.625, 0.125),
            class_259.method_1081(0.375, 0.375, 0.875, 0.625, 0.625, 1.0)
    );

    public HorizontalTrafficPoleBlock(class_4970.class_2251 settings) {
        super(settings);
        this.method_9590(this.method_9595().method_11664().method_11657(FACING, class_2350.field_11043));
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }

    public class_2680 method_9605(class_1750 context) {
        return this.method_9564().method_11657(FACING, context.method_8042().method_10153());
    }

    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // A pole placed facing east gets Z_SHAPE, running along z; north gets X_SHAPE.
        return isZAxis(state.method_11654(FACING)) ? Z_SHAPE : X_SHAPE;
    }

    /**
     * Collision reuses the outline, so any change to the shapes above changes both.
     */
    public class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return this.method_9530(state, world, pos, context);
    }

    /**
     * True for east and west, the facings that take the z-running shape.
     */
    private static boolean isZAxis(class_2350 facing) {
        return facing == class_2350.field_11034 || facing == class_2350.field_11039;
    }
}
