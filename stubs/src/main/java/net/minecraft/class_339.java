// Stand-in for Minecraft's ClickableWidget (intermediary class_339).
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_8021 {
    private int x;
    private int y;
    protected int field_22758;
    protected int field_22759;
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    private class_2561 message;
    private boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    /** getX */
    public int method_46426() { return x; }

    /** getY */
    public int method_46427() { return y; }

    /** getWidth */
    public int method_25368() { return field_22758; }

    /** getHeight */
    public int method_25364() { return field_22759; }

    @Override
    public void method_46421(int value) { x = value; }

    @Override
    public void method_46419(int value) { y = value; }

    public void method_25358(int value) { field_22758 = value; }

    public void method_25355(class_2561 value) { message = value; }

    /** getMessage */
    public class_2561 method_25369() { return message; }

    @Override
    public boolean method_25370() { return focused; }

    @Override
    public void method_25365(boolean value) { focused = value; }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Updates neither the hovered flag nor the tooltip, which the game's widget does around
        // drawing.
        if (field_22764) method_48579(context, mouseX, mouseY, delta);
    }

    public abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    /** onClick */
    public void method_25348(double mouseX, double mouseY) {
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (field_22763 && field_22764 && button == 0 && method_25405(mouseX, mouseY)) {
            // Calls onClick without the press sound the game's widget plays first.
            method_25348(mouseX, mouseY);
            return true;
        }
        return false;
    }
}
