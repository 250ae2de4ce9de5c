/*
 * Draws a panel at the top centre of the screen only while the local player rides a VehicleEntity.
 * It shows the driving mode and horizontal speed, and in the method_31034 perspective it adds a
 * second line listing the controls.
 */
package ixlavik.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public final class VehicleHud {
    private VehicleHud() {
    }

    public static void render(class_332 context, float tickDelta) {
        class_310 client = class_310.method_1551();

        if (client.field_1724 == null || !(client.field_1724.method_5854() instanceof VehicleEntity car)) {
            return;
        }

        // The cockpit layout is wider and taller, 278 by 38 instead of 230 by 26, to fit the
        // controls line.
        boolean cockpit = client.field_1690.method_31044().method_31034();
        int panelWidth = cockpit ? 278 : 230;
        int x = (client.method_22683().method_4486() - panelWidth) / 2;
        int y = 8;
        int height = cockpit ? 38 : 26;

        // A translucent background with a 2-pixel accent strip along its top edge.
        context.method_25294(x, y, x + panelWidth, y + height, 0xC810171C);
        context.method_25294(x, y, x + panelWidth, y + 2, 0xFFFFAA33);

        // Only horizontal velocity counts, so falling doesn't raise the shown speed.
        double speed = Math.sqrt(
                car.method_18798().field_1352 * car.method_18798().field_1352
                        + car.method_18798().field_1350 * car.method_18798().field_1350
        );

        String mode = car.isAutopilot() ? "AI ROUTE" : "DRIVER";
        // The factor 72 is 20 ticks per second times 3.6, turning blocks per tick into km/h at one
        // metre per block. For example, autopilot's 0.19 shows as 14 km/h.
        String title = "SIGNALBOUND  |  " + mode + "  |  " + Math.round(speed * 72.0D) + " km/h";

        // The title is centred inside the panel using its measured text width.
        int titleX = x + (panelWidth - client.field_1772.method_1727(title)) / 2;
        context.method_51433(client.field_1772, title, titleX, y + 6, 0xFFFFD08A, false);

        if (cockpit) {
            String controls = car.isAutopilot()
                    ? "AI follows Road Nodes   Ctrl Exit   Red = Stop"
                    : "WASD Drive   Ctrl Exit   Red = Stop";
            int controlsX = x + (panelWidth - client.field_1772.method_1727(controls)) / 2;
            context.method_51433(client.field_1772, controls, controlsX, y + 21, 0xFFE6EDF0, false);
        }
    }
}
