/*
 * Gives a plain block a horizontal facing that defaults to north. On placement the facing is set
 * opposite the placer's horizontal facing, so the block's front looks back at them; the property
 * has to be registered in method_9515 for the state to carry it.
 */
package ixlavik.block;

import net.minecraft.class_1750;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_4970;

public final class FacingUtilityBlock extends class_2248 {
    public static final class_2753 FACING = class_2741.field_12481;

    public FacingUtilityBlock(class_4970.class_2251 settings) {
        super(settings);
        this.method_9590(this.method_9595().method_11664().method_11657(FACING, class_2350.field_11043));
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }

    public class_2680 method_9605(class_1750 context) {
        return this.method_9564().method_11657(FACING, context.method_8042().method_10153());
    }
}
