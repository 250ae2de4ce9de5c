// Stand-in for Minecraft's PersistentStateManager (intermediary class_26): live states, and the NBT a save leaves behind.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public class class_26 {
    private final Map<String, class_18> loaded = new HashMap<>();
    private final Map<String, class_2487> saved = new HashMap<>();

    public <T extends class_18> T method_17924(Function<class_2487, T> readFunction, Supplier<T> supplier, String id) {
        @SuppressWarnings("unchecked") T state = (T) loaded.get(id);
        if (state == null) {
            class_2487 file = saved.get(id);
            state = file != null ? readFunction.apply(file.method_10562("data")) : supplier.get();
            loaded.put(id, state);
        }
        return state;
    }

    /** save: writes the NBT of every state marked dirty and drops the live objects, as a world save and reload does. */
    public void method_125() {
        for (Map.Entry<String, class_18> entry : loaded.entrySet()) {
            if (!entry.getValue().method_79()) continue;
            class_2487 file = new class_2487();
            file.method_10566("data", entry.getValue().method_75(new class_2487()));
            saved.put(entry.getKey(), file);
            entry.getValue().method_78(false);
        }
        loaded.clear();
    }
}
