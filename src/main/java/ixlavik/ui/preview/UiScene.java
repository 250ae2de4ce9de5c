package ixlavik.ui.preview;

import java.util.Map;
import java.util.function.ToIntFunction;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** A self-contained screen (background, modal, tooltip, sprites) that turns live state into a {@link UiCanvas}. */
@Environment(EnvType.CLIENT)
public interface UiScene {
    /**
     * @param screenWidth the current screen width used for full-screen backgrounds/modals.
     * @param screenHeight the current screen height used for full-screen backgrounds/modals.
     * @param measure maps a component's text string to its rendered pixel width (font-dependent).
     * @param hoveredId the currently hovered control id, or "" when nothing is hovered.
     */
    UiCanvas compose(int screenWidth, int screenHeight, Map<String, String> state,
                     ToIntFunction<String> measure, String hoveredId);
}
