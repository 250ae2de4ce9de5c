// Stand-in for Minecraft's ButtonWidget (intermediary class_4185).
package net.minecraft;

import java.util.function.Supplier;

public class class_4185 extends class_339 {
    protected static final class_7841 field_40754 = textSupplier -> textSupplier.get();

    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress, class_7841 narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** onPress */
    public void method_25306() {
        onPress.onPress(this);
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        method_25306();
    }

    @Override
    public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // Flat fill, lighter when active, with left-aligned text; the game draws a textured button
        // with its message centered.
        context.method_25294(method_46426(), method_46427(), method_46426() + field_22758, method_46427() + field_22759, field_22763 ? 0xFF6F6F6F : 0xFF3A3A3A);
        context.method_51433(class_310.method_1551().field_1772, method_25369().getString(), method_46426() + 4, method_46427() + (field_22759 - 8) / 2, 0xFFFFFFFF, false);
    }

    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    @FunctionalInterface
    public interface class_7841 {
        class_5250 createNarrationMessage(Supplier<class_5250> textSupplier);
    }
}
