// Stand-in for Minecraft's Blocks (intermediary class_2246): the few vanilla blocks the mod and the stand-in use.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = new class_2248(class_4970.class_2251.method_9637().method_9634().method_51371());
    public static final class_2248 field_10085 = new class_2248(class_4970.class_2251.method_9637().method_9632(5.0F).method_9626(class_2498.field_11533));
    public static final class_2248 field_10458 = new class_2248(class_4970.class_2251.method_9637().method_9632(1.8F));
    public static final class_2248 field_22422 = new class_2248(class_4970.class_2251.method_9637().method_9632(0.5F));
    /** REDSTONE_BLOCK: powers every neighbour. */
    public static final class_2248 field_10002 = new class_2248(class_4970.class_2251.method_9637().method_9632(5.0F));

    private class_2246() {
    }
}
