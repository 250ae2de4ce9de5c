// Stand-in for Minecraft's NbtList (intermediary class_2499).
package net.minecraft;

import java.util.ArrayList;

/**
 * Accepts elements of mixed types, unlike the game's list, which rejects one that differs from its
 * held type.
 */
public class class_2499 extends ArrayList<class_2520> implements class_2520 {
    @Override
    public byte method_10711() { return 9; }

    /** getHeldType */
    public byte method_10601() { return isEmpty() ? 0 : get(0).method_10711(); }

    public class_2487 method_10602(int index) {
        return index >= 0 && index < size() && get(index) instanceof class_2487 compound ? compound : new class_2487();
    }
}
