/*
 * Sets up the client side of the vehicle and traffic features: render layers and tint providers
 * for the model blocks, a phase-coloured tint for the traffic signal root, the vehicle renderer
 * and HUD, a tick handler, a receiver for editor status packets, and three use callbacks that open
 * VehicleEditorScreen while EDITOR_ITEM is held. The tick handler keeps two static fields between
 * ticks, the saved perspective and the previous exit-key state. These let it send one exit packet
 * per key press and restore the saved view once the player stops riding a VehicleEntity. Status
 * packets are decoded in the receiver, and only the screen update is deferred through
 * client.execute.
 */
package ixlavik;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ixlavik.block.ControlCabinetBlock;
import ixlavik.block.ModelPartBlock;
import ixlavik.client.ui.VehicleEditorScreen;
import ixlavik.entity.VehicleEntity;
import ixlavik.entity.VehicleEntityRenderer;
import ixlavik.entity.VehicleHud;

/**
 * Client-side initialization for Signalbound Cars.
 */
@Environment(EnvType.CLIENT)
public class SignalboundCarsClient implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("SignalboundCarsClient");
    /**
     * Perspective saved on the first riding tick. Null means nothing is saved, and it also marks
     * that the camera has not yet been switched for the current ride.
     */
    private static net.minecraft.class_5498 previousPerspective;
    /**
     * Exit-key state from the previous tick, used for edge detection so a held key counts as one
     * press.
     */
    private static boolean wasExitPressed;

    @Override
    public void onInitializeClient() {
        LOGGER.info("Initializing Signalbound Cars client...");

        // Set block render layers and tint colors for registered blocks.
        for (net.minecraft.class_2248 block : SignalboundCars.MODEL_BLOCKS.values()) {
            // The translucent layer is applied only when USES_TRANSLUCENCY is set, but every model
            // block gets a tint provider either way.
            if (SignalboundCars.USES_TRANSLUCENCY) {
                BlockRenderLayerMap.INSTANCE.putBlock(block, net.minecraft.class_1921.method_23583());
            }
            // The tint index itself is returned as the colour, so a model face's tint index
            // carries its RGB value directly: a face with tint index 0x00FF00 is drawn with
            // 0x00FF00. Index -1 maps to 0xFFFFFF.
            ColorProviderRegistry.BLOCK.register(
                (state, world, pos, tintIndex) -> tintIndex == -1 ? 0xFFFFFF : tintIndex,
                block
            );
        }

        // If no block is registered under this key, the signal root keeps only the generic
        // provider from the loop above.
        net.minecraft.class_2248 signalRoot = SignalboundCars.MODEL_BLOCKS.get("traffic_signal_0_0_0");
        if (signalRoot != null) {
            ColorProviderRegistry.BLOCK.register(
                (state, world, pos, tintIndex) -> {
                    // Only tint index 0 on a state that has SIGNAL_PHASE is phase-coloured. Phases
                    // 0, 1 and 2 each get their own colour, and any other phase value falls back
                    // to phase 0's colour. All other tint indexes return 0xFFFFFF, not the index
                    // as the generic provider does.
                    if (tintIndex == 0 && state.method_28498(ModelPartBlock.SIGNAL_PHASE)) {
                        int phase = state.method_11654(ModelPartBlock.SIGNAL_PHASE);
                        return switch (phase) {
                            case 0 -> 0xFFFF4545;
                            case 1 -> 0xFFFFC52E;
                            case 2 -> 0xFF56F26B;
                            default -> 0xFFFF4545;
                        };
                    }
                    return 0xFFFFFF;
                },
                signalRoot
            );
        }

        // Entity renderer for vehicles.
        EntityRendererRegistry.register(
            SignalboundCars.VEHICLE_ENTITY_TYPE,
            VehicleEntityRenderer::new
        );

        // Client-side HUD callback.
        HudRenderCallback.EVENT.register(VehicleHud::render);

        // While riding, the exit key sends the exit packet; the previous camera view is restored afterward.
        ClientTickEvents.END_CLIENT_TICK.register(SignalboundCarsClient::onClientTick);

        // Receive editor status answers from the server.
        ClientPlayNetworking.registerGlobalReceiver(
            SignalboundCars.EDITOR_STATUS_RESPONSE_PACKET,
            (client, handler, buf, responseSender) -> {
                // Reads must follow the exact order the server writes them. Note that
                // connectionCount sits before hasDetectorLink in the buffer but after it in the
                // receiveStatus arguments, so reordering either side silently swaps values.
                int targetType = buf.method_10816();
                net.minecraft.class_2338 targetPos = buf.method_10811();
                boolean hasNodeLink = buf.readBoolean();
                boolean hasSignalLink = buf.readBoolean();
                int connectionCount = buf.method_10816();
                boolean hasDetectorLink = buf.readBoolean();
                int signalPhase = buf.method_10816();
                boolean autoCycle = buf.readBoolean();
                boolean detectorMode = buf.readBoolean();
                client.execute(() -> VehicleEditorScreen.receiveStatus(
                    targetType,
                    targetPos,
                    hasNodeLink,
                    hasSignalLink,
                    hasDetectorLink,
                    connectionCount,
                    signalPhase,
                    autoCycle,
                    detectorMode
                ));
            }
        );

        // Open the in-game vehicle editor when using the editor item on road nodes, cabinets and signals.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            net.minecraft.class_1799 stack = player.method_5998(hand);
            // Every callback acts only when world.field_9236 is true and EDITOR_ITEM is in the
            // used hand. Every other case returns field_5811 so other handlers still run.
            if (!world.field_9236 || stack.method_7909() != SignalboundCars.EDITOR_ITEM) {
                return net.minecraft.class_1269.field_5811;
            }

            net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
            net.minecraft.class_2338 clickedPos = hitResult.method_17777();
            net.minecraft.class_2680 state = world.method_8320(clickedPos);
            // Road nodes open the editor with just the position. Cabinets pass true plus their
            // current SIGNAL_PHASE and AUTO_CYCLE state values.
            if (state.method_27852(SignalboundCars.ROAD_NODE)) {
                client.method_1507(new VehicleEditorScreen(clickedPos));
                return net.minecraft.class_1269.field_5812;
            }
            if (state.method_27852(SignalboundCars.CONTROL_CABINET)) {
                client.method_1507(new VehicleEditorScreen(
                    clickedPos,
                    true,
                    state.method_11654(ControlCabinetBlock.SIGNAL_PHASE),
                    state.method_11654(ControlCabinetBlock.AUTO_CYCLE)
                ));
                return net.minecraft.class_1269.field_5812;
            }
            net.minecraft.class_2248 clickedBlock = state.method_26204();
            // For any part of a traffic_signal model, a 5x5x5 cube of 125 positions is scanned,
            // including the clicked block. The editor opens on the first state with SIGNAL_PHASE,
            // found in order of increasing dx, then dy, then dz, so a signal at dx -2 wins over
            // one at dx +1. With no match the code falls through to the final pass.
            if (clickedBlock instanceof ModelPartBlock part && "traffic_signal".equals(part.getModelName())) {
                // Search the surrounding parts for the signal block that carries the phase.
                for (int dx = -2; dx <= 2; dx++) {
                    for (int dy = -2; dy <= 2; dy++) {
                        for (int dz = -2; dz <= 2; dz++) {
                            net.minecraft.class_2338 signalPos = clickedPos.method_10069(dx, dy, dz);
                            net.minecraft.class_2680 signalState = world.method_8320(signalPos);
                            if (signalState.method_28498(ModelPartBlock.SIGNAL_PHASE)) {
                                client.method_1507(new VehicleEditorScreen(
                                    signalPos,
                                    false,
                                    signalState.method_11654(ModelPartBlock.SIGNAL_PHASE),
                                    false
                                ));
                                return net.minecraft.class_1269.field_5812;
                            }
                        }
                    }
                }
            }
            return net.minecraft.class_1269.field_5811;
        });

        // Open the in-game vehicle editor for autonomous or manual vehicles.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Clicking a vehicle directly opens the editor with the entity's method_5628 value and
            // its autopilot flag.
            net.minecraft.class_1799 stack = player.method_5998(hand);
            if (world.field_9236
                && stack.method_7909() == SignalboundCars.EDITOR_ITEM
                && entity instanceof VehicleEntity vehicle) {
                net.minecraft.class_310.method_1551().method_1507(
                    new VehicleEditorScreen(vehicle.method_5628(), vehicle.isAutopilot())
                );
                return net.minecraft.class_1269.field_5812;
            }
            return net.minecraft.class_1269.field_5811;
        });

        // Open the editor for a targeted vehicle when the editor item is used.
        UseItemCallback.EVENT.register((player, world, hand) -> {
            // For item use not aimed at a block, the client's current hit target field_1765 is
            // checked. The editor opens only when that target is an entity hit on a VehicleEntity;
            // otherwise the stack is returned through method_22430.
            net.minecraft.class_1799 stack = player.method_5998(hand);
            if (!world.field_9236 || stack.method_7909() != SignalboundCars.EDITOR_ITEM) {
                return net.minecraft.class_1271.method_22430(stack);
            }
            net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
            net.minecraft.class_239 hit = client.field_1765;
            if (hit instanceof net.minecraft.class_3966 entityHit
                && entityHit.method_17782() instanceof VehicleEntity vehicle) {
                client.method_1507(new VehicleEditorScreen(vehicle.method_5628(), vehicle.isAutopilot()));
                return net.minecraft.class_1271.method_22427(stack);
            }
            return net.minecraft.class_1271.method_22430(stack);
        });

        LOGGER.info("Signalbound Cars client initialized!");
    }

    /**
     * Runs at the end of every client tick. When field_1724 is null, both fields are reset so a
     * perspective saved in an earlier session is never restored into a later one.
     */
    private static void onClientTick(net.minecraft.class_310 client) {
        if (client.field_1724 == null) {
            previousPerspective = null;
            wasExitPressed = false;
            return;
        }

        // On the first riding tick the current perspective is saved and field_26665 is forced. On
        // later ticks previousPerspective is non-null, so any view change the player makes while
        // riding is left alone.
        if (client.field_1724.method_5854() instanceof VehicleEntity) {
            if (previousPerspective == null) {
                previousPerspective = client.field_1690.method_31044();
                client.field_1690.method_31043(net.minecraft.class_5498.field_26665);
            }

            // The packet goes out only on the not-pressed to pressed transition. For example,
            // holding the key for 10 ticks sends exactly one packet.
            boolean exitPressed = client.field_1690.field_1867.method_1434();
            if (exitPressed && !wasExitPressed) {
                ClientPlayNetworking.send(
                    SignalboundCars.VEHICLE_EXIT_PACKET,
                    PacketByteBufs.empty()
                );
            }
            wasExitPressed = exitPressed;
        } else {
            // Clearing the key state lets the first press on the next ride count as new. The saved
            // perspective is restored once and then cleared.
            wasExitPressed = false;
            if (previousPerspective != null) {
                client.field_1690.method_31043(previousPerspective);
                previousPerspective = null;
            }
        }
    }
}
