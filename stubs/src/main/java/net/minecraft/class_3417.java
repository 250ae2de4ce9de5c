// Stand-in for Minecraft's SoundEvents (intermediary class_3417).
package net.minecraft;

public final class class_3417 {
    public static final class_6880.class_6883<class_3414> field_14725 = new class_6880.class_6883<>(new class_3414(new class_2960("minecraft", "block.note_block.chime")));
    public static final class_3414 field_14962 = new class_3414(new class_2960("minecraft", "block.lever.click"));

    private class_3417() {
    }
}
