// Stand-in for Minecraft's BlockItem (intermediary class_1747): places its block the game's way.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Map;

public class class_1747 extends class_1792 {
    /** Item.BLOCK_ITEMS: filled when a BlockItem is registered. */
    public static final Map<class_2248, class_1792> BLOCK_ITEMS = new IdentityHashMap<>();

    private final class_2248 block;

    public class_1747(class_2248 block, class_1793 settings) {
        super(settings);
        this.block = block;
    }

    public class_2248 method_7711() { return block; }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1750 placement = new class_1750(context);
        class_1937 world = placement.method_8045();
        class_2338 pos = placement.method_8037();
        if (!world.method_8320(pos).method_45474()) return class_1269.field_5814;
        class_2680 state = block.method_9605(placement);
        if (state == null || !world.method_8652(pos, state, 11)) return class_1269.field_5814;
        class_2680 placed = world.method_8320(pos);
        placed.method_26204().method_9567(world, pos, placed, placement.method_8036(), placement.method_8041());
        // Unlike the game's BlockItem, this plays no place sound and leaves the stack's count
        // unchanged.
        return class_1269.field_5812;
    }
}
