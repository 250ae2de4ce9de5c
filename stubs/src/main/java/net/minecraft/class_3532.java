// Stand-in for Minecraft's MathHelper (intermediary class_3532).
package net.minecraft;

public final class class_3532 {
    private static final float[] SINE = new float[65536];

    static {
        for (int i = 0; i < SINE.length; i++) {
            SINE[i] = (float) Math.sin(i * Math.PI * 2.0 / 65536.0);
        }
    }

    private class_3532() {
    }

    public static float method_15374(float value) {
        return SINE[(int) (value * 10430.378F) & 0xFFFF];
    }

    public static float method_15362(float value) {
        return SINE[(int) (value * 10430.378F + 16384.0F) & 0xFFFF];
    }

    /**
     * Exact Math.atan2 here; the game's own atan2 is a table-based approximation, so results can
     * differ slightly.
     */
    public static double method_15349(double y, double x) {
        return Math.atan2(y, x);
    }

    public static int method_15357(double value) {
        return (int) Math.floor(value);
    }

    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float method_15393(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }

    public static float method_17821(float delta, float start, float end) {
        return start + delta * method_15393(end - start);
    }
}
