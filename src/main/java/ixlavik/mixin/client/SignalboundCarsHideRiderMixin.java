/*
 * Injects at the head of class_898's shouldRender and forces a false result for any class_1657
 * entity whose method_5854 vehicle has a type id, looked up in class_7923.field_41177, whose
 * method_12836 value equals SignalboundCars.MOD_ID; all other entities run the original check.
 */
package ixlavik.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_4604;
import net.minecraft.class_7923;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ixlavik.SignalboundCars;

@Mixin(class_898.class)
@Environment(EnvType.CLIENT)
public abstract class SignalboundCarsHideRiderMixin {
    @Inject(method = "shouldRender", at = @At("HEAD"), cancellable = true)
    private <E extends class_1297> void hideVehicleRider(E entity, class_4604 frustum, double cameraX, double cameraY, double cameraZ, CallbackInfoReturnable<Boolean> cir) {
        // Returning without setting a value leaves the original method to decide.
        if (!(entity instanceof class_1657)) return;
        class_1297 vehicle = entity.method_5854();
        // A null vehicle means the entity is not riding anything, so it renders normally.
        if (vehicle == null) return;
        class_2960 typeId = class_7923.field_41177.method_10221(vehicle.method_5864());
        if (SignalboundCars.MOD_ID.equals(typeId.method_12836())) {
            // This ends the method early with false because the injection is cancellable.
            cir.setReturnValue(false);
        }
    }
}
