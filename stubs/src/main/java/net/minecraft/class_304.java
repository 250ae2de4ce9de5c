// Stand-in for Minecraft's KeyBinding (intermediary class_304).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private final String name;
    private boolean pressed;

    /**
     * Takes only a name; the game's constructor also takes a key code and a category.
     */
    public class_304(String name) {
        this.name = name;
        ALL.add(this);
    }

    public boolean method_1434() { return pressed; }

    /** setPressed */
    public void method_23481(boolean value) { pressed = value; }

    /** unpressAll */
    public static void method_1437() {
        for (class_304 key : ALL) key.pressed = false;
    }

    @Override
    public String toString() { return name; }
}
