/*
 * Replays a UiCanvas draw list onto a class_332 in list order, handling each entry by its type.
 * Clip entries push or pop a region, Fill paints a colored rectangle, Image blits part of a
 * texture, and Label writes text with the given class_327. No balancing is done here, so each
 * pushed Clip needs a matching pop later in the list.
 */
package ixlavik.ui.preview;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public final class MinecraftRenderer {

    public static void draw(UiCanvas canvas, class_332 graphics, class_327 font) {
        for (UiCanvas.Draw draw : canvas.draws()) {
            UiCanvas.Rect b = draw.bounds();
            if (draw instanceof UiCanvas.Clip clip) {
                if (clip.push()) {
                    // Bounds are passed as two corners (x, y, right, bottom), not as a width and
                    // height.
                    graphics.method_44379(b.x(), b.y(), b.right(), b.bottom());
                } else {
                    graphics.method_44380();
                }
            } else if (draw instanceof UiCanvas.Fill fill) {
                graphics.method_25294(b.x(), b.y(), b.right(), b.bottom(), fill.color());
            } else if (draw instanceof UiCanvas.Image image) {
                UiCanvas.Rect t = image.textureRegion();
                // Blending is turned on only for this blit and turned off afterward, so it does
                // not stay on for later entries.
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                // The asset name is placed under textures/gui/ in the fixed namespace, so asset
                // "a.png" becomes textures/gui/a.png. The call then gets the destination bounds,
                // the texture region and the whole texture's size.
                graphics.method_25293(new class_2960("signalbound-cars-pqow7vnn",
                                "textures/gui/" + image.asset()),
                        b.x(), b.y(), b.width(), b.height(),
                        t.x(), t.y(), t.width(), t.height(),
                        image.textureWidth(), image.textureHeight());
                RenderSystem.disableBlend();
            } else if (draw instanceof UiCanvas.Label label) {
                // Only the top-left corner of the bounds positions the text; its width and height
                // are not used.
                graphics.method_51433(font, label.value(), b.x(), b.y(), label.color(), false);
            }
        }
    }
}
