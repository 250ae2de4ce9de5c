// Stand-in for Minecraft's RegistryKey (intermediary class_5321).
package net.minecraft;

public final class class_5321<T> {
    private final class_2960 value;

    private class_5321(class_2960 value) {
        this.value = value;
    }

    /** of, for the keys the stand-in declares */
    public static <T> class_5321<T> of(class_2960 value) {
        return new class_5321<>(value);
    }

    @Override
    public String toString() { return "ResourceKey[" + value + "]"; }
}
