// Stand-in for Minecraft's BlockState (intermediary class_2680).
package net.minecraft;

import java.util.Map;

public class class_2680 extends class_2688<class_2248, class_2680> {
    private final int luminance;

    public class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        super(block, values);
        this.luminance = block.settings().luminance.applyAsInt(this);
    }

    public class_2248 method_26204() { return field_24739; }

    public boolean method_27852(class_2248 block) { return field_24739 == block; }

    public class_2464 method_26217() { return field_24739.method_9604(this); }

    public boolean method_45474() { return field_24739.settings().replaceable; }

    /** getLuminance */
    public int method_26213() { return luminance; }

    /** getOutlineShape */
    public class_265 method_26218(class_1922 world, class_2338 pos) {
        return field_24739.method_9530(this, world, pos, class_3726.method_16194());
    }

    /** getCollisionShape */
    public class_265 method_26220(class_1922 world, class_2338 pos) {
        return field_24739.method_9549(this, world, pos, class_3726.method_16194());
    }
}
