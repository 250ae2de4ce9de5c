// Stand-in for Minecraft's EntityRenderDispatcher (intermediary class_898): renderers made from their registered factories.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import standin.Mixins;

public class class_898 {
    private final Map<class_1299<?>, class_897<?>> renderers = new HashMap<>();
    private final class_897<class_1297> plain;
    private final List<class_1297> drawn = new ArrayList<>();

    public class_898() {
        plain = new class_897<>(new class_5617.class_5618(this)) {
            @Override
            public class_2960 method_3931(class_1297 entity) {
                return new class_2960("minecraft", "textures/entity/steve.png");
            }
        };
    }

    @SuppressWarnings("unchecked")
    public <E extends class_1297> class_897<? super E> method_3953(E entity) {
        // Built on first request per type from its registered factory; the game builds them all
        // when resources reload. A type with no factory gets the fallback and, as null isn't
        // stored, is looked up again.
        class_897<?> renderer = renderers.computeIfAbsent(entity.method_5864(), type -> {
            class_5617<?> factory = EntityRendererRegistry.factory(type);
            return factory == null ? null : factory.create(new class_5617.class_5618(this));
        });
        return renderer == null ? plain : (class_897<? super E>) renderer;
    }

    public <E extends class_1297> boolean method_3950(E entity, class_4604 frustum, double x, double y, double z) {
        CallbackInfoReturnable<Boolean> head = Mixins.head(this, "method_3950", entity, frustum, x, y, z);
        if (head != null && head.isCancelled()) return head.getReturnValue();
        return method_3953(entity).method_3933(entity, frustum, x, y, z);
    }

    /** render */
    public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta, class_4587 matrices, class_4597 vertices, int light) {
        drawn.add(entity);
        matrices.method_22903();
        matrices.method_22904(x, y, z);
        method_3953(entity).method_3936(entity, yaw, tickDelta, matrices, vertices, light);
        matrices.method_22909();
    }

    /** The entities drawn so far, in draw order. */
    public List<class_1297> drawn() { return drawn; }
}
