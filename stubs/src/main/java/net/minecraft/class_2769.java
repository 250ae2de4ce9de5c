// Stand-in for Minecraft's Property (intermediary class_2769).
package net.minecraft;

import java.util.List;

public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;
    private final List<T> values;

    protected class_2769(String name, Class<T> type, List<T> values) {
        this.name = name;
        this.type = type;
        this.values = List.copyOf(values);
    }

    /** getName */
    public String method_11899() { return name; }

    /** getType */
    public Class<T> method_11902() { return type; }

    /** getValues */
    public List<T> method_11898() { return values; }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((class_2769<?>) o).name.equals(name) && ((class_2769<?>) o).values.equals(values);
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + values.hashCode();
    }

    /**
     * Gives only the property's name in this stub; the game's Property prints its name, value
     * class and values.
     */
    @Override
    public String toString() {
        return name;
    }
}
