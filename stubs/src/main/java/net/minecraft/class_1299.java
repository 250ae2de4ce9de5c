// Stand-in for Minecraft's EntityType (intermediary class_1299).
package net.minecraft;

public class class_1299<T extends class_1297> {
    private final class_4049<T> factory;
    private final class_1311 spawnGroup;
    private final class_4048 dimensions;
    private final int trackRange;
    private final int trackTickInterval;

    public class_1299(class_4049<T> factory, class_1311 spawnGroup, class_4048 dimensions, int trackRange, int trackTickInterval) {
        this.factory = factory;
        this.spawnGroup = spawnGroup;
        this.dimensions = dimensions;
        this.trackRange = trackRange;
        this.trackTickInterval = trackTickInterval;
    }

    /** create */
    public T method_5883(class_1937 world) { return factory.create(this, world); }

    /** getDimensions */
    public class_4048 method_17685() { return dimensions; }

    /** getSpawnGroup */
    public class_1311 method_5891() { return spawnGroup; }

    /** getMaxTrackDistance (chunks) */
    public int method_18387() { return trackRange; }

    /** getTrackTickInterval */
    public int method_18388() { return trackTickInterval; }

    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
