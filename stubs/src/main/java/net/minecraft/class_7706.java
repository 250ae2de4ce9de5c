// Stand-in for Minecraft's ItemGroups (intermediary class_7706): the tab keys.
package net.minecraft;

public final class class_7706 {
    public static final class_5321<class_1761> field_40197 = class_5321.of(new class_2960("minecraft", "functional_blocks"));
    public static final class_5321<class_1761> field_41060 = class_5321.of(new class_2960("minecraft", "tools_and_utilities"));

    private class_7706() {
    }
}
