// Stand-in for Minecraft's NbtCompound (intermediary class_2487): a map of named values.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class class_2487 implements class_2520 {
    private final Map<String, Object> entries = new LinkedHashMap<>();

    @Override
    public byte method_10711() { return 10; }

    /**
     * The number getters here give 0 (false for the boolean getter) unless the value was stored
     * with the matching Java type, for example an int read with the long getter; the game's
     * compound converts any numeric tag.
     */
    public long method_10537(String key) { return entries.get(key) instanceof Long value ? value : 0L; }

    public void method_10544(String key, long value) { entries.put(key, value); }

    public int method_10550(String key) { return entries.get(key) instanceof Integer value ? value : 0; }

    public void method_10569(String key, int value) { entries.put(key, value); }

    /** getDouble */
    public double method_10574(String key) { return entries.get(key) instanceof Double value ? value : 0.0; }

    /** putDouble */
    public void method_10549(String key, double value) { entries.put(key, value); }

    public boolean method_10577(String key) { return entries.get(key) instanceof Byte value && value != 0; }

    public void method_10556(String key, boolean value) { entries.put(key, (byte) (value ? 1 : 0)); }

    public boolean method_10545(String key) { return entries.containsKey(key); }

    public void method_10551(String key) { entries.remove(key); }

    public boolean method_33133() { return entries.isEmpty(); }

    @Nullable
    public class_2520 method_10566(String key, class_2520 element) {
        Object previous = entries.put(key, element);
        return previous instanceof class_2520 nbt ? nbt : null;
    }

    /** getCompound */
    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 compound ? compound : new class_2487();
    }

    public class_2499 method_10554(String key, int type) {
        if (entries.get(key) instanceof class_2499 list && (list.isEmpty() || list.method_10601() == type)) return list;
        return new class_2499();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 other && other.entries.equals(entries);
    }

    @Override
    public int hashCode() { return entries.hashCode(); }

    @Override
    public String toString() { return entries.toString(); }
}
