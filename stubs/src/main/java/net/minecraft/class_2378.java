// Stand-in for Minecraft's Registry (intermediary class_2378): ids to entries, both ways.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class class_2378<T> {
    private final String name;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new java.util.IdentityHashMap<>();

    public class_2378(String name) {
        this.name = name;
    }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in registry " + registry.name);
        if (registry.ids.containsKey(entry)) throw new IllegalStateException("Entry registered twice in " + registry.name + ": " + id);
        registry.byId.put(id, entry);
        registry.ids.put(entry, id);
        // The game's Registry.register leaves BLOCK_ITEMS alone.
        if (entry instanceof class_1747 blockItem) class_1747.BLOCK_ITEMS.put(blockItem.method_7711(), blockItem);
        return entry;
    }

    @Nullable
    public class_2960 method_10221(T entry) {
        return ids.get(entry);
    }

    /** get */
    @Nullable
    public T method_10223(class_2960 id) {
        // Unknown ids give null, while the game's item and block registries give air.
        return byId.get(id);
    }
}
