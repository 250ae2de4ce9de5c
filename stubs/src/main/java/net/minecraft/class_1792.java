// Stand-in for Minecraft's Item (intermediary class_1792).
package net.minecraft;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class class_1792 implements class_1935 {
    /**
     * The settings are dropped here, while the game's Item keeps values from them, such as the max
     * count.
     */
    public class_1792(class_1793 settings) {
    }

    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }

    public void method_7851(class_1799 stack, @Nullable class_1937 world, List<class_2561> tooltip, class_1836 context) {
    }

    @Override
    public class_1792 method_8389() { return this; }

    @Override
    public String toString() {
        return "Item{" + class_7923.field_41178.method_10221(this) + "}";
    }

    public static class class_1793 {
        int maxCount = 64;

        public class_1793 method_7889(int count) {
            this.maxCount = count;
            return this;
        }
    }
}
