// Stand-in for Minecraft's Registries (intermediary class_7923).
package net.minecraft;

public final class class_7923 {
    public static final class_7922<class_2248> field_41175 = new class_7922<>("block", new class_2960("minecraft", "air"));
    public static final class_7922<class_1299<?>> field_41177 = new class_7922<>("entity_type", new class_2960("minecraft", "pig"));
    public static final class_7922<class_1792> field_41178 = new class_7922<>("item", new class_2960("minecraft", "air"));

    private class_7923() {
    }
}
