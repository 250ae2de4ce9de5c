// Stand-in for Minecraft's ItemStack (intermediary class_1799).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162);

    private final class_1792 item;
    private int count;
    @Nullable
    private class_2487 nbt;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item.method_8389();
        this.count = count;
    }

    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }

    /** isEmpty */
    public boolean method_7960() { return item == class_1802.field_8162 || count <= 0; }

    @Nullable
    public class_2487 method_7969() { return nbt; }

    public class_2487 method_7948() {
        if (nbt == null) nbt = new class_2487();
        return nbt;
    }

    public void method_7980(@Nullable class_2487 value) { nbt = value; }

    /** getTooltip: runs the item's method_7851 */
    public List<class_2561> method_7950(@Nullable class_1657 player, class_1836 context) {
        // Only the item's own lines are collected, while the game's getTooltip also adds the name
        // and other lines ahead of them.
        List<class_2561> lines = new ArrayList<>();
        item.method_7851(this, player == null ? null : player.method_37908(), lines, context);
        return lines;
    }

    @Override
    public String toString() { return count + " " + item; }
}
