/*
 * Turns traffic equipment one step clockwise on the server. Multi-block ModelPartBlock assemblies
 * are turned as a whole by ModelPartBlock.rotateAssembly, and if it refuses, the click fails.
 * Facing utility blocks, control cabinets and road nodes that have a horizontal facing are turned
 * directly. Either success plays a sound at the block, and any other block passes the click on.
 */
package ixlavik.item;

import java.util.List;

import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.jetbrains.annotations.Nullable;

import ixlavik.block.ControlCabinetBlock;
import ixlavik.block.FacingUtilityBlock;
import ixlavik.block.ModelPartBlock;
import ixlavik.block.RoadNodeBlock;

public final class RotationToolItem extends class_1792
{
    public RotationToolItem(class_1792.class_1793 settings)
    {
        super(settings);
    }

    @Override
    public void method_7851(class_1799 stack, @Nullable class_1937 world, List<class_2561> tooltip, class_1836 context)
    {
        tooltip.add(class_2561.method_43470("Right-click traffic equipment to rotate it clockwise."));
    }

    @Override
    public class_1269 method_7884(class_1838 context)
    {
        class_1937 world = context.method_8045();
        if (world.field_9236)
            return class_1269.field_5812;
        class_2680 state = world.method_8320(context.method_8037());
        // Model parts are tested first, so they never reach the plain facing branch even if they
        // carry a facing property.
        if (state.method_26204() instanceof ModelPartBlock)
        {
            if (!(world instanceof class_3218 serverWorld)
                || !ModelPartBlock.rotateAssembly(serverWorld, context.method_8037()))
                return class_1269.field_5814;
        }
        else if (state.method_28498(class_2741.field_12481)
            && (state.method_26204() instanceof FacingUtilityBlock || state.method_26204() instanceof ControlCabinetBlock
            || state.method_26204() instanceof RoadNodeBlock))
        {
            // Turns about the vertical axis, so north becomes east; flag 3 notifies neighbours and
            // sends the change to clients.
            class_2350 next = state.method_11654(class_2741.field_12481).method_10170();
            world.method_8652(context.method_8037(), state.method_11657(class_2741.field_12481, next), 3);
        }
        else
        {
            return class_1269.field_5811;
        }
        // With no player given, the server plays the sound to everyone nearby, including the user.
        world.method_8396(null, context.method_8037(), class_3417.field_14962, class_3419.field_15245, 0.6F, 1.25F);
        return class_1269.field_5812;
    }
}
