// Stand-in for Minecraft's TooltipContext (intermediary class_1836).
package net.minecraft;

public interface class_1836 {
    class_1836 field_41070 = () -> false;

    /** isAdvanced */
    boolean method_8035();
}
