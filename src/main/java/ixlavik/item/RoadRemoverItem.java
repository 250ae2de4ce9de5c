/*
 * Removes traffic road, road node and inductive loop blocks on a right-click on the server,
 * breaking them with drops and crediting the player; any other block passes the click on.
 */
package ixlavik.item;

import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2680;

import ixlavik.SignalboundCars;

public final class RoadRemoverItem extends class_1792
{
    public RoadRemoverItem(class_1792.class_1793 settings)
    {
        super(settings);
    }

    @Override
    public class_1269 method_7884(class_1838 context)
    {
        class_1937 world = context.method_8045();
        // The client returns at once and the block is only broken in the server world.
        if (world.field_9236)
            return class_1269.field_5812;
        class_2680 state = world.method_8320(context.method_8037());
        if (!state.method_27852(SignalboundCars.TRAFFIC_ROAD) && !state.method_27852(SignalboundCars.ROAD_NODE)
            && !state.method_27852(SignalboundCars.INDUCTIVE_LOOP))
            return class_1269.field_5811;
        // true requests drops, and the player is passed as the one breaking the block.
        world.method_8651(context.method_8037(), true, context.method_8036());
        return class_1269.field_5812;
    }
}
