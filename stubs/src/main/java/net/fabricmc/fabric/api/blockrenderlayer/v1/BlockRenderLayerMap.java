// Stand-in for Fabric API's BlockRenderLayerMap.
package net.fabricmc.fabric.api.blockrenderlayer.v1;

import java.util.IdentityHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import net.minecraft.class_1921;
import net.minecraft.class_2248;

public final class BlockRenderLayerMap {
    public static final BlockRenderLayerMap INSTANCE = new BlockRenderLayerMap();

    private final Map<class_2248, class_1921> layers = new IdentityHashMap<>();

    /**
     * Only records the layer for get; the game's renderer never reads it here.
     */
    public void putBlock(class_2248 block, class_1921 layer) {
        layers.put(block, layer);
    }

    @Nullable
    public class_1921 get(class_2248 block) {
        return layers.get(block);
    }
}
