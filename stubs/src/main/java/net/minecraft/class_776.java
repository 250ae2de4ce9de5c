// Stand-in for Minecraft's BlockRenderManager (intermediary class_776): records each block drawn as an entity part.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;

public class class_776 {
    /** A drawn block: its state, where the matrix put its origin corner, and its tint for index 0 (-1 untinted). */
    public record RenderedBlock(class_2680 state, Vector3f position, int tint) {}

    private final List<RenderedBlock> rendered = new ArrayList<>();

    public void method_3353(class_2680 state, class_4587 matrices, class_4597 vertices, int light, int overlay) {
        if (state.method_26217() != class_2464.field_11458) return;
        Vector3f origin = matrices.positionMatrix().transformPosition(new Vector3f());
        class_322 provider = ColorProviderRegistry.BLOCK.get(state.method_26204());
        rendered.add(new RenderedBlock(state, origin, provider == null ? -1 : provider.getColor(state, null, null, 0)));
    }

    public List<RenderedBlock> rendered() { return rendered; }
}
