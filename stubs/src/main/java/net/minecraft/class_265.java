// Stand-in for Minecraft's VoxelShape (intermediary class_265): a list of boxes in block units.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_265 {
    final List<double[]> boxes;

    class_265(List<double[]> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public class_265 method_1097() {
        List<double[]> merged = new ArrayList<>();
        for (double[] box : boxes) {
            if (merged.stream().noneMatch(other -> contains(other, box))) {
                merged.removeIf(other -> contains(box, other));
                merged.add(box);
            }
        }
        boolean changed = true;
        while (changed) {
            changed = false;
            outer:
            for (int i = 0; i < merged.size(); i++) {
                for (int j = i + 1; j < merged.size(); j++) {
                    double[] joined = join(merged.get(i), merged.get(j));
                    if (joined != null) {
                        merged.remove(j);
                        merged.set(i, joined);
                        changed = true;
                        break outer;
                    }
                }
            }
        }
        return new class_265(merged);
    }

    private static boolean contains(double[] outer, double[] inner) {
        return outer[0] <= inner[0] && outer[1] <= inner[1] && outer[2] <= inner[2]
            && outer[3] >= inner[3] && outer[4] >= inner[4] && outer[5] >= inner[5];
    }

    /** Two boxes that match on two axes and touch on the third make one box. */
    private static double[] join(double[] a, double[] b) {
        for (int axis = 0; axis < 3; axis++) {
            boolean othersMatch = true;
            for (int other = 0; other < 3; other++) {
                if (other != axis && (a[other] != b[other] || a[other + 3] != b[other + 3])) othersMatch = false;
            }
            if (othersMatch && a[axis + 3] >= b[axis] && b[axis + 3] >= a[axis]) {
                double[] joined = a.clone();
                joined[axis] = Math.min(a[axis], b[axis]);
                joined[axis + 3] = Math.max(a[axis + 3], b[axis + 3]);
                return joined;
            }
        }
        return null;
    }

    public boolean method_1110() {
        return boxes.isEmpty();
    }

    public void method_1089(class_259.class_260 consumer) {
        // Passes the stored boxes as they are, overlaps included, while the game's shape hands
        // over its voxels merged into larger boxes.
        for (double[] box : boxes) consumer.consume(box[0], box[1], box[2], box[3], box[4], box[5]);
    }

    /** getMax on the Y axis, 0 when empty. */
    public double maxY() {
        return boxes.stream().mapToDouble(box -> box[4]).max().orElse(0.0);
    }

    @Override
    public boolean equals(Object o) {
        // Shapes here are equal when their box lists match box by box, in order; the game's shapes
        // do not override equals and compare by identity.
        if (!(o instanceof class_265 shape) || shape.boxes.size() != boxes.size()) return false;
        for (int i = 0; i < boxes.size(); i++) if (!java.util.Arrays.equals(boxes.get(i), shape.boxes.get(i))) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return boxes.size();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("shape");
        for (double[] box : boxes) text.append(java.util.Arrays.toString(box));
        return text.toString();
    }
}
