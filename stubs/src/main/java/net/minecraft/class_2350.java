// Stand-in for Minecraft's Direction (intermediary class_2350).
package net.minecraft;

public enum class_2350 {
    field_11033(0, -1, 0),
    field_11036(0, 1, 0),
    field_11043(0, 0, -1),
    field_11035(0, 0, 1),
    field_11039(-1, 0, 0),
    field_11034(1, 0, 0);

    private final int offsetX, offsetY, offsetZ;

    class_2350(int x, int y, int z) {
        offsetX = x;
        offsetY = y;
        offsetZ = z;
    }

    public int offsetX() { return offsetX; }
    public int offsetY() { return offsetY; }
    public int offsetZ() { return offsetZ; }

    public float method_10144() {
        return switch (this) {
            case field_11035 -> 0.0F;
            case field_11039 -> 90.0F;
            case field_11043 -> 180.0F;
            default -> 270.0F;
        };
    }

    public class_2350 method_10170() {
        return switch (this) {
            case field_11043 -> field_11034;
            case field_11034 -> field_11035;
            case field_11035 -> field_11039;
            case field_11039 -> field_11043;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public class_2350 method_10153() {
        return switch (this) {
            case field_11033 -> field_11036;
            case field_11036 -> field_11033;
            case field_11043 -> field_11035;
            case field_11035 -> field_11043;
            case field_11039 -> field_11034;
            case field_11034 -> field_11039;
        };
    }

    public class_2351 method_10166() {
        return offsetY != 0 ? class_2351.field_11052 : offsetX != 0 ? class_2351.field_11048 : class_2351.field_11051;
    }

    /** fromHorizontal: 0 SOUTH, 1 WEST, 2 NORTH, 3 EAST. */
    public static class_2350 method_10139(int value) {
        return new class_2350[]{field_11035, field_11039, field_11043, field_11034}[Math.abs(value % 4)];
    }

    /** fromRotation: the horizontal facing of a yaw. */
    public static class_2350 method_10150(double yaw) {
        return method_10139(class_3532.method_15357(yaw / 90.0 + 0.5) & 3);
    }

    public enum class_2351 {
        field_11048,
        field_11052,
        field_11051
    }
}
