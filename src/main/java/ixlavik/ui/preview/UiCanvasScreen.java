/*
 * Each frame, the canvas is recomposed from the current size, state, font measurement and hovered
 * id, buttons are reconciled with its controls, and the canvas is drawn. Buttons are hit areas
 * keyed by control id in canvas order. They are rebuilt only when the id list changes; otherwise
 * they are only moved, resized and relabeled. Hover is read from the buttons before composing, so
 * it reflects the previous frame's layout.
 */
package ixlavik.ui.preview;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Shared lifecycle for a screen whose visuals and layout come from a {@link UiScene}: it composes
 * the canvas, mirrors its controls onto native buttons, and renders with the generic
 * {@link MinecraftRenderer}. Game screens extend this and supply their scene plus logic only.
 */
@Environment(EnvType.CLIENT)
public abstract class UiCanvasScreen extends class_437 {

    /**
     * Insertion order must match control order for the comparison in syncControls. Duplicate ids
     * collapse into one entry, so the lists never match and buttons are rebuilt every frame.
     */
    private final Map<String, CanvasButton> buttons = new LinkedHashMap<>();

    protected UiCanvasScreen(class_2561 title) {
        super(title);
    }

    protected abstract UiScene scene();

    protected abstract Map<String, String> uiState();

    protected abstract void onAction(String id);

    /**
     * Returning false hides a button and also disables it.
     */
    protected boolean controlVisible(UiCanvas.Control control) {
        return true;
    }

    /**
     * The font's method_1727 supplies text widths to the scene. An empty hoveredId means nothing
     * is hovered.
     */
    private UiCanvas compose(String hoveredId) {
        return scene().compose(this.field_22789, this.field_22790, uiState(), this.field_22793::method_1727, hoveredId);
    }

    @Override
    protected final void method_25426() {
        this.method_37067();
        // Emptying the map forces syncControls to rebuild, unless the scene has no controls.
        this.buttons.clear();
        syncControls(compose(""));
    }

    private void syncControls(UiCanvas canvas) {
        List<String> latestIds = canvas.controls().stream().map(UiCanvas.Control::id).toList();
        // The comparison is order-sensitive, so merely reordering controls also causes a rebuild.
        if (!latestIds.equals(buttons.keySet().stream().toList())) {
            this.method_37067();
            this.buttons.clear();
            for (UiCanvas.Control control : canvas.controls()) {
                // The lambda captures this control, so onAction gets the id the button was built
                // for.
                CanvasButton button = new CanvasButton(control, ignored -> onAction(control.id()));
                buttons.put(control.id(), button);
                this.method_37063(button);
            }
        }
        // Geometry and labels are refreshed on every call, even without a rebuild.
        for (UiCanvas.Control control : canvas.controls()) {
            CanvasButton button = buttons.get(control.id());
            UiCanvas.Rect bounds = control.bounds();
            button.method_46421(bounds.x());
            button.method_46419(bounds.y());
            button.method_25358(bounds.width());
            button.setHeight(bounds.height());
            button.method_25355(class_2561.method_43470(control.label()));
            button.field_22764 = controlVisible(control);
            // A button can be enabled only while it is visible.
            button.field_22763 = control.enabled() && button.field_22764;
        }
    }

    @Override
    public final void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
        String hovered = "";
        for (Map.Entry<String, CanvasButton> entry : buttons.entrySet()) {
            CanvasButton button = entry.getValue();
            // The last matching visible button in control order wins: with "a" passing
            // method_25370 and the mouse over "b", "b" is reported.
            if (button.field_22764 && (button.method_25370() || button.method_25405(mouseX, mouseY))) {
                hovered = entry.getKey();
            }
        }
        UiCanvas canvas = compose(hovered);
        // Syncing after composing keeps the hit areas aligned with the layout being drawn.
        syncControls(canvas);
        MinecraftRenderer.draw(canvas, graphics, this.field_22793);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Environment(EnvType.CLIENT)
    private static final class CanvasButton extends class_4185 {
        CanvasButton(UiCanvas.Control control, class_4185.class_4241 onPress) {
            super(control.bounds().x(), control.bounds().y(), control.bounds().width(), control.bounds().height(),
                    class_2561.method_43470(control.label()), onPress, field_40754);
        }

        /**
         * Lets syncControls set height through field_22759, alongside method_25358 for width.
         */
        void setHeight(int value) {
            this.field_22759 = value;
        }

        @Override
        public void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
            // Hit area + hover only; the MinecraftRenderer draws all visuals.
        }
    }
}
