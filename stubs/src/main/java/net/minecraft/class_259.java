// Stand-in for Minecraft's VoxelShapes (intermediary class_259).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_259 {
    private static final class_265 EMPTY = new class_265(List.of());
    private static final class_265 FULL = new class_265(List.<double[]>of(new double[]{0, 0, 0, 1, 1, 1}));

    private class_259() {
    }

    public static class_265 method_1077() { return FULL; }

    public static class_265 method_1073() { return EMPTY; }

    public static class_265 method_1081(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        if (minX > maxX || minY > maxY || minZ > maxZ) throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        // Only exactly flat boxes give the empty shape here; the game also empties very thin ones.
        if (minX == maxX || minY == maxY || minZ == maxZ) return EMPTY;
        return new class_265(List.<double[]>of(new double[]{minX, minY, minZ, maxX, maxY, maxZ}));
    }

    public static class_265 method_1084(class_265 first, class_265 second) {
        // Only concatenates box lists, overlaps included, where the game merges the voxels.
        List<double[]> boxes = new ArrayList<>(first.boxes);
        boxes.addAll(second.boxes);
        return new class_265(boxes);
    }

    public static class_265 method_17786(class_265 first, class_265... others) {
        class_265 result = first;
        for (class_265 other : others) result = method_1084(result, other);
        return result;
    }

    public interface class_260 {
        void consume(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);
    }
}
