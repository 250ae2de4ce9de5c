// Stand-in for Minecraft's DefaultedRegistry (intermediary class_7922): unknown entries answer the default id.
package net.minecraft;

public class class_7922<T> extends class_2378<T> {
    private final class_2960 defaultId;

    public class_7922(String name, class_2960 defaultId) {
        super(name);
        this.defaultId = defaultId;
    }

    @Override
    public class_2960 method_10221(T entry) {
        class_2960 id = super.method_10221(entry);
        return id == null ? defaultId : id;
    }
}
