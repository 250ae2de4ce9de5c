/*
 * Draws the vehicle on the client as a set of block models taken from
 * SignalboundCars.getStructurePlacements. The models are turned about the vertical axis by the
 * interpolated yaw and shifted two blocks on x and z. Drawing is skipped when the local player
 * rides this car and method_31034 of the current perspective is true, the same test VehicleHud
 * uses for its cockpit layout.
 */
package ixlavik.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_776;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import ixlavik.SignalboundCars;
import ixlavik.block.ModelPartBlock;

@Environment(EnvType.CLIENT)
public class VehicleEntityRenderer extends class_897<VehicleEntity> {
    private static final class_2960 UNUSED_TEXTURE = new class_2960("minecraft", "textures/misc/white.png");

    public VehicleEntityRenderer(class_5617.class_5618 context) {
        super(context);
    }

    @Override
    public boolean method_3933(VehicleEntity entity, class_4604 frustum, double x, double y, double z) {
        // The culling box is widened by 3, 4 and 3, so the multi-block model is still drawn when
        // only its outer parts are in view.
        return frustum.method_23093(entity.method_5829().method_1009(3.0D, 4.0D, 3.0D));
    }

    @Override
    public void method_3936(VehicleEntity entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertices, int light) {
        class_310 client = class_310.method_1551();

        if (client.field_1724 != null && entity.method_5626(client.field_1724) && client.field_1690.method_31044().method_31034()) {
            return;
        }

        class_776 blockRenderer = client.method_1541();
        float lerpYaw = class_3532.method_17821(tickDelta, entity.field_5982, entity.method_36454());

        matrices.method_22903();
        // Rotating by 180 minus the yaw lines up the models drawn facing north with the entity's
        // heading.
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0F - lerpYaw));

        for (SignalboundCars.BlockPlacement placement : SignalboundCars.getStructurePlacements()) {
            // Every part is forced to face north so that rotation comes only from the matrix
            // above.
            class_2680 state = placement.block().method_9564().method_11657(ModelPartBlock.FACING, class_2350.field_11043);

            // Parts whose render type isn't field_11458 are left out.
            if (state.method_26217() != class_2464.field_11458) {
                continue;
            }

            matrices.method_22903();
            // Each part has its own push and pop, so its offset doesn't add onto the next part's.
            matrices.method_22904(placement.offsetX() - 2.0D, placement.offsetY(), placement.offsetZ() - 2.0D);
            blockRenderer.method_3353(state, matrices, vertices, light, class_4608.field_21444);
            matrices.method_22909();
        }

        matrices.method_22909();

        super.method_3936(entity, yaw, tickDelta, matrices, vertices, light);
    }

    @Override
    public class_2960 method_3931(VehicleEntity entity) {
        // Returned only to satisfy the renderer. The block models above do not use it.
        return UNUSED_TEXTURE;
    }
}
