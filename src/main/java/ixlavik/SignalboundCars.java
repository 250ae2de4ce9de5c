/*
 * Sets up the mod at startup. It builds multiblock part blocks from JSON structure files bundled
 * under the mod's assets, registers fixed utility blocks and tool items with matching item
 * entries, and adds them to creative tabs. It also installs server-side packet handlers for the
 * editor tool. Those handlers read and change a per-world TrafficLinkState that links road nodes,
 * control cabinets, signals and detectors, and they copy a cabinet's SIGNAL_PHASE onto whichever
 * signal the cabinet reaches through those links. Static maps filled while loading let other code
 * find the placement list and item for a structure's main block, and the vehicle entity type is
 * registered when the class loads, before onInitialize runs.
 */
package ixlavik;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityTypeBuilder;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2540;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4048;
import net.minecraft.class_4970;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ixlavik.block.ControlCabinetBlock;
import ixlavik.block.FacingUtilityBlock;
import ixlavik.block.HorizontalTrafficPoleBlock;
import ixlavik.block.ModelPartBlock;
import ixlavik.block.RoadNodeBlock;
import ixlavik.block.TrafficPoleBlock;
import ixlavik.block.TrafficSignalPartBlock;
import ixlavik.entity.VehicleEntity;
import ixlavik.item.ConnectionToolItem;
import ixlavik.item.RoadRemoverItem;
import ixlavik.item.RotationToolItem;
import ixlavik.item.TrafficEditorItem;

/**
 * All state here is static and is filled once by onInitialize; the lookup helpers further down
 * return null or empty results if they are called before that, or if a structure file failed to
 * load.
 */
public class SignalboundCars implements ModInitializer {
    /**
     * Prefixes every registry id and packet id here, and also forms the resource folder both
     * loaders read, for example "/assets/" + MOD_ID + "/traffic_signal_structure.json".
     */
    public static final String MOD_ID = "signalbound-cars-pqow7vnn";
    /**
     * Packet ids shared with the client side; the receivers registered in onInitialize only match
     * packets sent under these exact ids, and EDITOR_STATUS_RESPONSE_PACKET is the only one this
     * class sends.
     */
    public static final class_2960 VEHICLE_EXIT_PACKET = new class_2960(MOD_ID, "vehicle_exit");
    public static final class_2960 EDITOR_ACTION_PACKET = new class_2960(MOD_ID, "editor_action");
    public static final class_2960 EDITOR_STATUS_PACKET = new class_2960(MOD_ID, "editor_status");
    public static final class_2960 EDITOR_STATUS_RESPONSE_PACKET = new class_2960(MOD_ID, "editor_status_response");
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * One parser instance is reused by both structure loaders.
     */
    private static final Gson GSON = new Gson();
    
    // Store all block references for this mod
    public static final Map<String, class_2248> MODEL_BLOCKS = new HashMap<>();
    /**
     * Maps each infrastructure root block to the offsets of every part in its structure; an entry
     * is added only at the very end of a structure load, after its root block has been found.
     */
    private static final Map<class_2248, List<BlockPlacement>> INFRASTRUCTURE_PLACEMENTS = new HashMap<>();
    /**
     * Root block to the item registered under the root block's name, read by
     * getInfrastructureItem.
     */
    private static final Map<class_2248, class_1792> INFRASTRUCTURE_ITEMS = new HashMap<>();
    /**
     * Root items in load order; the creative-tab listener reads this list when it runs, so it
     * lists every root item the loaders added.
     */
    private static final List<class_1792> INFRASTRUCTURE_CREATIVE_ITEMS = new ArrayList<>();
    
    // Record to store block placement data
    public record BlockPlacement(int offsetX, int offsetY, int offsetZ, class_2248 block) {}
    
    // Store structure placements
    public static final List<BlockPlacement> STRUCTURE_PLACEMENTS = new ArrayList<>();
    
    // The main block (first block found in structure)
    public static class_2248 MAIN_BLOCK = null;
    /**
     * Stays null when the main structure file is missing or fails before its first entry is
     * registered, which is why onInitialize checks it before adding it to a creative tab.
     */
    public static class_1792 MAIN_ITEM = null;
    /**
     * The editor instance stored here is compared by reference in isHoldingEditor and in the
     * entity callback, so those checks only match once onInitialize has assigned it.
     */
    public static class_1792 EDITOR_ITEM;
    public static class_2248 ROAD_NODE;
    public static class_1792 ROAD_REMOVER;
    public static class_1792 ROTATION_TOOL;
    public static class_1792 NODE_CONNECTOR;
    public static class_1792 SIGNAL_CONNECTOR;
    public static class_1792 SIGNAL_CABINET_CONNECTOR;
    public static class_1792 DETECTION_CONNECTOR;
    public static class_2248 TRAFFIC_ROAD;
    public static class_2248 CONTROL_CABINET;
    public static class_2248 TRAFFIC_CAMERA;
    public static class_2248 TRAFFIC_RADAR;
    public static class_2248 INDUCTIVE_LOOP;
    public static class_2248 MAST_ARM_BASE;
    public static class_2248 TRAFFIC_POLE;
    public static class_2248 HORIZONTAL_TRAFFIC_POLE;
    /**
     * Set from the structure file's "render_layer" value; it is true only when that value equals
     * "translucent", and stays false when the key is absent or the file doesn't load.
     */
    public static boolean USES_TRANSLUCENCY = false;

    // Register the vehicle entity
    public static final class_1299<VehicleEntity> VEHICLE_ENTITY_TYPE = class_2378.method_10230(
        class_7923.field_41177,
        new class_2960(MOD_ID, "vehicle"),
        FabricEntityTypeBuilder.create(class_1311.field_17715, VehicleEntity::new)
            .dimensions(class_4048.method_18385(1.5f, 1.0f))
            .trackRangeBlocks(64)
            .trackedUpdateRate(2)
            .build()
    );
    
    /**
     * The structure loaders run first so that MAIN_ITEM is already set, or still null, when the
     * creative-tab check further down is evaluated.
     */
    @Override
    public void onInitialize() {
        LOGGER.info("Initializing Signalbound Cars multiblock mod...");
        
        // Load structure data and register blocks
        loadStructure();
        // Each call loads one "<name>_structure.json"; a missing or malformed file is logged and
        // skipped inside the call, so the remaining calls and the rest of onInitialize still run.
        loadInfrastructureStructure("traffic_mast_arm");
        loadInfrastructureStructure("span_wire");
        loadInfrastructureStructure("traffic_signal");
        
        // Registered by hand rather than through registerSimpleBlock because that helper always
        // constructs a plain class_2248, while this needs RoadNodeBlock; the item under the same
        // id follows.
        ROAD_NODE = class_2378.method_10230(
            class_7923.field_41175,
            new class_2960(MOD_ID, "road_node"),
            new RoadNodeBlock(class_4970.class_2251.method_9630(class_2246.field_22422).method_9632(1.0f))
        );
        
        class_2378.method_10230(
            class_7923.field_41178,
            new class_2960(MOD_ID, "road_node"),
            new class_1747(ROAD_NODE, new class_1792.class_1793())
        );

        // registerSimpleBlock creates both the block and its item under "traffic_road" and returns
        // the block.
        TRAFFIC_ROAD = registerSimpleBlock(
            "traffic_road",
            class_4970.class_2251.method_9630(class_2246.field_10458).method_9632(1.0f));
        // The handlers recognise cabinets by comparing block states against this exact instance
        // with method_27852, so every cabinet check and cabinet scan below depends on this field.
        CONTROL_CABINET = class_2378.method_10230(
            class_7923.field_41175,
            new class_2960(MOD_ID, "control_cabinet"),
            new ControlCabinetBlock(class_4970.class_2251.method_9630(class_2246.field_10085).method_9632(2.0f))
        );
        class_2378.method_10230(
            class_7923.field_41178,
            new class_2960(MOD_ID, "control_cabinet"),
            new class_1747(CONTROL_CABINET, new class_1792.class_1793())
        );
        // Camera and radar use FacingUtilityBlock; together with INDUCTIVE_LOOP they are the three
        // blocks isDetectionBlock accepts, so findNearestDetector and the detector-mode checks see
        // only these.
        TRAFFIC_CAMERA = registerFacingBlock(
            "traffic_camera",
            class_4970.class_2251.method_9630(class_2246.field_10085).method_9632(1.5f));
        TRAFFIC_RADAR = registerFacingBlock(
            "traffic_radar",
            class_4970.class_2251.method_9630(class_2246.field_10085).method_9632(1.5f));
        INDUCTIVE_LOOP = registerSimpleBlock(
            "inductive_loop",
            class_4970.class_2251.method_9630(class_2246.field_10458).method_9632(1.0f));
        MAST_ARM_BASE = registerSimpleBlock(
            "mast_arm_base",
            class_4970.class_2251.method_9630(class_2246.field_10085).method_9632(2.0f));
        // Poles use their own block classes, so like ROAD_NODE they are registered by hand, each
        // followed by a separate item entry with the same id.
        TRAFFIC_POLE = class_2378.method_10230(
            class_7923.field_41175,
            new class_2960(MOD_ID, "traffic_pole"),
            new TrafficPoleBlock(class_4970.class_2251.method_9630(class_2246.field_10085).method_9632(1.5f).method_22488())
        );
        class_2378.method_10230(
            class_7923.field_41178,
            new class_2960(MOD_ID, "traffic_pole"),
            new class_1747(TRAFFIC_POLE, new class_1792.class_1793())
        );
        HORIZONTAL_TRAFFIC_POLE = class_2378.method_10230(
            class_7923.field_41175,
            new class_2960(MOD_ID, "horizontal_traffic_pole"),
            new HorizontalTrafficPoleBlock(class_4970.class_2251.method_9630(class_2246.field_10085).method_9632(1.5f).method_22488())
        );
        class_2378.method_10230(
            class_7923.field_41178,
            new class_2960(MOD_ID, "horizontal_traffic_pole"),
            new class_1747(HORIZONTAL_TRAFFIC_POLE, new class_1792.class_1793())
        );
        // Tools are registered as items only, with no block behind them.
        EDITOR_ITEM = class_2378.method_10230(
            class_7923.field_41178,
            new class_2960(MOD_ID, "vehicle_editor"),
            new TrafficEditorItem(new class_1792.class_1793().method_7889(1))
        );
        ROAD_REMOVER = class_2378.method_10230(
            class_7923.field_41178,
            new class_2960(MOD_ID, "road_remover"),
            new RoadRemoverItem(new class_1792.class_1793().method_7889(1))
        );
        ROTATION_TOOL = class_2378.method_10230(
            class_7923.field_41178,
            new class_2960(MOD_ID, "rotation_tool"),
            new RotationToolItem(new class_1792.class_1793().method_7889(1))
        );
        // The four connector items share ConnectionToolItem and differ only in the boolean
        // arguments passed here; SIGNAL_CABINET_CONNECTOR uses a four-argument form.
        NODE_CONNECTOR = class_2378.method_10230(
            class_7923.field_41178,
            new class_2960(MOD_ID, "node_connector"),
            new ConnectionToolItem(new class_1792.class_1793().method_7889(1), false, false)
        );
        DETECTION_CONNECTOR = class_2378.method_10230(
            class_7923.field_41178,
            new class_2960(MOD_ID, "detection_connector"),
            new ConnectionToolItem(new class_1792.class_1793().method_7889(1), true, false)
        );
        SIGNAL_CONNECTOR = class_2378.method_10230(
            class_7923.field_41178,
            new class_2960(MOD_ID, "signal_connector"),
            new ConnectionToolItem(new class_1792.class_1793().method_7889(1), false, true)
        );
        SIGNAL_CABINET_CONNECTOR = class_2378.method_10230(
            class_7923.field_41178,
            new class_2960(MOD_ID, "signal_cabinet_connector"),
            new ConnectionToolItem(new class_1792.class_1793().method_7889(1), false, false, true)
        );
        
        // Register Client -> Server packet for vehicle exit
        ServerPlayNetworking.registerGlobalReceiver(VEHICLE_EXIT_PACKET, (server, player, handler, buf, responseSender) -> {
            // Runs on the server thread and only sets clientExit when method_5854 returns a
            // VehicleEntity; any other result, including none, leaves everything unchanged.
            server.execute(() -> {
                class_1297 vehicle = player.method_5854();
                if (vehicle instanceof VehicleEntity ve) {
                    ve.clientExit = true;
                }
            });
        });

        // Returns field_5811 whenever world.field_9236 is set; otherwise it returns field_5812
        // only when the stack from method_5998(hand) holds EDITOR_ITEM and the target is a
        // VehicleEntity, and field_5811 for every other interaction.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (world.field_9236) {
                return class_1269.field_5811;
            }
            return player.method_5998(hand).method_7909() == EDITOR_ITEM && entity instanceof VehicleEntity
                ? class_1269.field_5812
                : class_1269.field_5811;
        });

        // Type and position are read from the buffer before server.execute, so the deferred lambda
        // captures plain values rather than the buffer itself.
        ServerPlayNetworking.registerGlobalReceiver(EDITOR_STATUS_PACKET, (server, player, handler, buf, responseSender) -> {
            int targetType = buf.method_10816();
            class_2338 targetPos = buf.method_10811();
            server.execute(() -> sendEditorStatus(player, targetType, targetPos));
        });

        // Wire layout: an int targetType; for type 0 an entity id, otherwise a position; then an
        // action int and a value int. The client must write the fields in this order, because the
        // type decides whether the next field is an id or a position. Type 0 targets a vehicle, 1
        // a signal part, 2 a cabinet and 3 a road node.
        ServerPlayNetworking.registerGlobalReceiver(EDITOR_ACTION_PACKET, (server, player, handler, buf, responseSender) -> {
            int targetType = buf.method_10816();
            // For type 0 no position is sent, so targetPos gets class_2338.field_10980 and the
            // type 0 branch returns before reading it; for other types entityId is -1 and unused.
            int entityId = targetType == 0 ? buf.method_10816() : -1;
            class_2338 targetPos = targetType == 0 ? class_2338.field_10980 : buf.method_10811();
            int action = buf.method_10816();
            int value = buf.method_10816();
            // Everything below runs on the server thread, where block states and TrafficLinkState
            // are read and written.
            server.execute(() -> {
                // Re-checked at execution time, so a request from a player no longer holding the
                // editor in either stack changes nothing.
                if (!isHoldingEditor(player)) return;
                if (targetType == 0) {
                    // Only action 0 is handled for vehicles: autopilot turns on for any non-zero
                    // value, and only when an entity exists under that id, is a VehicleEntity and
                    // passes the method_5858 limit of 100.0.
                    class_1297 entity = player.method_37908().method_8469(entityId);
                    if (entity instanceof VehicleEntity vehicle && player.method_5858(vehicle) <= 100.0D && action == 0) {
                        vehicle.setAutopilot(value != 0);
                    }
                    return;
                }
                // Every block-targeted action is rejected unless the centre of targetPos is within
                // the method_5649 limit of 1024.0 and method_22340 accepts the position.
                class_1937 world = player.method_37908();
                if (player.method_5649(targetPos.method_10263() + 0.5, targetPos.method_10264() + 0.5, targetPos.method_10260() + 0.5) > 1024.0
                    || !world.method_22340(targetPos)) return;
                // Signal target: action 1 with value 0, 1 or 2 sets the phase, and action 2 with
                // value 1 toggles the signal's cabinet link; any other combination, or a block
                // without a signal phase, has no effect.
                if (targetType == 1) {
                    class_2680 state = world.method_8320(targetPos);
                    if (state.method_26204() instanceof ModelPartBlock part
                        && part.hasSignalPhase() && action == 1 && value >= 0 && value <= 2) {
                        // When the signal's cabinet is loaded and still a CONTROL_CABINET, the
                        // phase is stored on the cabinet with auto-cycle and detector mode
                        // switched off, then pushed out through applyCabinetPhase, so the
                        // cabinet's stored phase matches what it sends to its signal.
                        TrafficLinkState links = TrafficLinkState.get((class_3218) world);
                        class_2338 cabinetPos = links.cabinetForSignal(targetPos);
                        if (cabinetPos != null && world.method_22340(cabinetPos)
                            && world.method_8320(cabinetPos).method_27852(CONTROL_CABINET)) {
                            links.setDetectorMode(cabinetPos, false);
                            class_2680 cabinetState = world.method_8320(cabinetPos)
                                .method_11657(ControlCabinetBlock.SIGNAL_PHASE, value)
                                .method_11657(ControlCabinetBlock.AUTO_CYCLE, false);
                            world.method_8652(cabinetPos, cabinetState, 3);
                            applyCabinetPhase(world, cabinetPos, value);
                        } else {
                            // No usable cabinet, so the phase goes straight onto the signal
                            // block's own SIGNAL_PHASE.
                            world.method_8652(targetPos, state.method_11657(ModelPartBlock.SIGNAL_PHASE, value), 3);
                        }
                    } else if (state.method_26204() instanceof ModelPartBlock part
                        && part.hasSignalPhase() && action == 2 && value == 1) {
                        // Toggle: a signal that already has a cabinet is detached from it, an
                        // unlinked one is attached to the nearest cabinet.
                        TrafficLinkState links = TrafficLinkState.get((class_3218) world);
                        class_2338 cabinetPos = links.cabinetForSignal(targetPos);
                        if (cabinetPos != null) {
                            class_2338 directSignal = links.signalForCabinet(cabinetPos);
                            // The cabinet can reach this signal either directly or through its
                            // road node; only the matching link is removed, and if neither matches
                            // nothing changes.
                            if (targetPos.equals(directSignal)) {
                                links.unlinkCabinetSignal(cabinetPos);
                            } else {
                                // The node route counts only when that node's stored signal is
                                // exactly this position.
                                class_2338 node = links.nodeForCabinet(cabinetPos);
                                if (node != null && targetPos.equals(links.signalForNode(node))) {
                                    links.unlinkNode(node);
                                }
                            }
                        } else {
                            // Searches 32 blocks sideways and 12 up or down from the signal; when
                            // a cabinet is found, the new link shows the cabinet's current phase
                            // at once.
                            cabinetPos = findNearestCabinet((class_3218) world, targetPos, 32);
                            if (cabinetPos != null) {
                                links.linkCabinetSignal(cabinetPos, targetPos);
                                applySignalAt(world, targetPos, world.method_8320(cabinetPos).method_11654(ControlCabinetBlock.SIGNAL_PHASE));
                            }
                        }
                    }
                } else if (targetType == 2 && world.method_8320(targetPos).method_27852(CONTROL_CABINET)) {
                    // Cabinet target. Actions: 1 manual phase, 2 auto-cycle on or off, 3 link the
                    // nearest road node, 4 unlink the node, 5 toggle a direct signal link, 6
                    // toggle a detector link, 7 leave or enter detector mode. Any other action or
                    // value does nothing.
                    class_2680 state = world.method_8320(targetPos);
                    TrafficLinkState links = TrafficLinkState.get((class_3218) world);
                    // Values outside 0 to 2 are dropped, so only those three phases are ever
                    // written to the cabinet's SIGNAL_PHASE from here.
                    if (action == 1 && value >= 0 && value <= 2) {
                        // Manual control turns off detector mode for the cabinet.
                        links.setDetectorMode(targetPos, false);
                        world.method_8652(targetPos, state
                            .method_11657(ControlCabinetBlock.SIGNAL_PHASE, value)
                            .method_11657(ControlCabinetBlock.AUTO_CYCLE, false), 3);
                        applyCabinetPhase(world, targetPos, value);
                    } else if (action == 2) {
                        // Any non-zero value enables auto-cycle; detector mode is cleared in both
                        // cases.
                        boolean enabled = value != 0;
                        links.setDetectorMode(targetPos, false);
                        world.method_8652(targetPos, state.method_11657(ControlCabinetBlock.AUTO_CYCLE, enabled), 3);
                        if (enabled) {
                            // state was read before the write, but the write only changes
                            // AUTO_CYCLE, so this is the cabinet's current phase; it reaches the
                            // signal before method_39279 is called with
                            // ControlCabinetBlock.CYCLE_TICKS.
                            int phase = state.method_11654(ControlCabinetBlock.SIGNAL_PHASE);
                            applyCabinetPhase(world, targetPos, phase);
                            world.method_39279(targetPos, CONTROL_CABINET, ControlCabinetBlock.CYCLE_TICKS);
                        }
                    } else if (action == 3 && value == 1) {
                        // Searches 24 sideways, 5 below and 8 above the cabinet; a found node is
                        // linked, and if it already has a live signal root that signal takes the
                        // cabinet's current phase.
                        class_2338 node = findNearestNode((class_3218) world, targetPos, 24);
                        if (node != null) {
                            links.linkCabinet(targetPos, node);
                            class_2338 signal = links.signalForNode(node);
                            if (signal != null && TrafficLinkState.isSignalRoot((class_3218) world, signal)) {
                                applySignalAt(world, signal, state.method_11654(ControlCabinetBlock.SIGNAL_PHASE));
                            }
                        }
                    } else if (action == 4 && value == 1) {
                        // Value 1 confirms the unlink; any other value with action 4 does nothing.
                        links.unlinkCabinet(targetPos);
                    } else if (action == 5 && value == 1) {
                        // Handled in priority order: a direct signal link is removed first;
                        // otherwise a node that has a signal is unlinked; only when neither exists
                        // is the nearest signal root within 32 linked directly and given the
                        // cabinet's phase.
                        class_2338 directSignal = links.signalForCabinet(targetPos);
                        if (directSignal != null) {
                            links.unlinkCabinetSignal(targetPos);
                        } else {
                            class_2338 node = links.nodeForCabinet(targetPos);
                            if (node != null && links.signalForNode(node) != null) {
                                links.unlinkNode(node);
                            } else {
                                class_2338 signal = findNearestSignal((class_3218) world, targetPos, 32);
                                if (signal != null) {
                                    links.linkCabinetSignal(targetPos, signal);
                                    applySignalAt(world, signal, state.method_11654(ControlCabinetBlock.SIGNAL_PHASE));
                                }
                            }
                        }
                    } else if (action == 6 && value == 1) {
                        // A stored detector makes this a removal; otherwise the nearest camera,
                        // radar or inductive loop within 32 sideways and 8 vertically is linked.
                        // Both paths call method_39279 with 1 rather than with CYCLE_TICKS.
                        class_2338 detector = links.detectorForCabinet(targetPos);
                        if (detector != null) {
                            // A second click removes the linked detector and re-enables auto cycling.
                            links.unlinkCabinetDetector(targetPos);
                            // Re-reads the block state instead of reusing state before turning
                            // AUTO_CYCLE back on.
                            state = world.method_8320(targetPos).method_11657(ControlCabinetBlock.AUTO_CYCLE, true);
                            world.method_8652(targetPos, state, 3);
                            world.method_39279(targetPos, CONTROL_CABINET, 1);
                        } else {
                        // If no detector is in range, nothing is linked and nothing is scheduled.
                        detector = findNearestDetector((class_3218) world, targetPos, 32);
                        if (detector != null) {
                            links.linkCabinetDetector(targetPos, detector);
                            world.method_39279(targetPos, CONTROL_CABINET, 1);
                        }
                        }
                    } else if (action == 7 && value == 0) {
                        // Value 0 leaves detector mode: auto-cycle is switched on and the current
                        // phase is pushed to the signal before the cycle is scheduled with
                        // CYCLE_TICKS.
                        links.setDetectorMode(targetPos, false);
                        state = world.method_8320(targetPos).method_11657(ControlCabinetBlock.AUTO_CYCLE, true);
                        world.method_8652(targetPos, state, 3);
                        applyCabinetPhase(world, targetPos, state.method_11654(ControlCabinetBlock.SIGNAL_PHASE));
                        world.method_39279(targetPos, CONTROL_CABINET, ControlCabinetBlock.CYCLE_TICKS);
                    } else if (action == 7 && value == 1) {
                        // Value 1 enters detector mode only when the stored detector is loaded and
                        // still a camera, radar or inductive loop; otherwise the request does
                        // nothing and AUTO_CYCLE keeps its value.
                        class_2338 detector = links.detectorForCabinet(targetPos);
                        if (detector != null && world.method_22340(detector)
                            && SignalboundCars.isDetectionBlock(world.method_8320(detector))) {
                            links.setDetectorMode(targetPos, true);
                            state = world.method_8320(targetPos).method_11657(ControlCabinetBlock.AUTO_CYCLE, false);
                            world.method_8652(targetPos, state, 3);
                            world.method_39279(targetPos, CONTROL_CABINET, 1);
                        }
                    }
                } else if (targetType == 3 && world.method_8320(targetPos).method_27852(ROAD_NODE)) {
                    // Road node target: 3 links the nearest signal, 4 unlinks it, 5 adds a
                    // connection to another node, 6 removes the node's connections. Other values
                    // do nothing.
                    TrafficLinkState links = TrafficLinkState.get((class_3218) world);
                    if (action == 3 && value == 1) {
                        // Signal roots are searched 24 sideways and 12 up or down from the node.
                        class_2338 signal = findNearestSignal((class_3218) world, targetPos, 24);
                        if (signal != null) {
                            links.linkNode(targetPos, signal);
                            // Cabinets store the node, not the other way round, so this scans for
                            // a cabinet whose nodeForCabinet is this node; when one exists the new
                            // signal takes that cabinet's phase immediately.
                            class_2338 cabinetPos = findCabinetLinkedToNode((class_3218) world, targetPos);
                            if (cabinetPos != null) {
                                class_2680 state = world.method_8320(cabinetPos);
                                applySignalAt(world, signal, state.method_11654(ControlCabinetBlock.SIGNAL_PHASE));
                            }
                        }
                    } else if (action == 4 && value == 1) {
                        links.unlinkNode(targetPos);
                    } else if (action == 5 && value == 1 && links.connectionCount(targetPos) < 8) {
                        class_2338 other = findNearestUnconnectedNode((class_3218) world, targetPos, 24, links);
                        if (other != null) links.connectNodes(targetPos, other);
                    } else if (action == 6 && value == 1) {
                        links.unlinkNodeConnections(targetPos);
                    }
                }
            });
        });

        // Creative tab integration
        if (MAIN_ITEM != null) {
            // Added only when the main structure produced an item; it goes into the same
            // field_40197 tab as the fixed blocks below.
            ItemGroupEvents.modifyEntriesEvent(class_7706.field_40197)
                .register(entries -> entries.method_45421(MAIN_ITEM));
        }

        // Register the tool items
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060)
            .register(entries -> entries.method_45421(EDITOR_ITEM));
        // Each tool is added through its own listener on field_41060.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060)
            .register(entries -> entries.method_45421(ROAD_REMOVER));
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060)
            .register(entries -> entries.method_45421(ROTATION_TOOL));
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060)
            .register(entries -> entries.method_45421(NODE_CONNECTOR));
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060)
            .register(entries -> entries.method_45421(SIGNAL_CONNECTOR));
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060)
            .register(entries -> entries.method_45421(SIGNAL_CABINET_CONNECTOR));
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060)
            .register(entries -> entries.method_45421(DETECTION_CONNECTOR));
        // INFRASTRUCTURE_CREATIVE_ITEMS is read when this listener runs rather than now, so every
        // root item added by the loaders is listed after the fixed blocks.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40197).register(entries -> {
            entries.method_45421(ROAD_NODE.method_8389());
            entries.method_45421(TRAFFIC_ROAD.method_8389());
            entries.method_45421(CONTROL_CABINET.method_8389());
            entries.method_45421(TRAFFIC_CAMERA.method_8389());
            entries.method_45421(TRAFFIC_RADAR.method_8389());
            entries.method_45421(INDUCTIVE_LOOP.method_8389());
            entries.method_45421(MAST_ARM_BASE.method_8389());
            entries.method_45421(TRAFFIC_POLE.method_8389());
            entries.method_45421(HORIZONTAL_TRAFFIC_POLE.method_8389());
            for (class_1792 item : INFRASTRUCTURE_CREATIVE_ITEMS) {
                entries.method_45421(item);
            }
        });
        
        // MODEL_BLOCKS holds only the JSON-built parts, main and infrastructure together and keyed
        // by name, so parts sharing a name count once; the hand-registered blocks above are not in
        // it.
        LOGGER.info("Signalbound Cars multiblock mod initialized! {} blocks registered", MODEL_BLOCKS.size());
    }

    /**
     * Registers a plain class_2248 and a class_1747 for it under the same id, and returns the
     * registered block so callers can keep it for state comparisons.
     */
    private static class_2248 registerSimpleBlock(String id, class_4970.class_2251 settings) {
        class_2248 block = class_2378.method_10230(
            class_7923.field_41175,
            new class_2960(MOD_ID, id),
            new class_2248(settings)
        );
        class_2378.method_10230(
            class_7923.field_41178,
            new class_2960(MOD_ID, id),
            new class_1747(block, new class_1792.class_1793())
        );
        return block;
    }

    /**
     * Same steps as registerSimpleBlock, but the block is a FacingUtilityBlock.
     */
    private static class_2248 registerFacingBlock(String id, class_4970.class_2251 settings) {
        class_2248 block = class_2378.method_10230(
            class_7923.field_41175,
            new class_2960(MOD_ID, id),
            new FacingUtilityBlock(settings)
        );
        class_2378.method_10230(
            class_7923.field_41178,
            new class_2960(MOD_ID, id),
            new class_1747(block, new class_1792.class_1793())
        );
        return block;
    }
    
    /**
     * Reads the main multiblock definition. For each entry in "blocks" it builds a collision
     * shape, registers one part block under the entry's name, and records it in MODEL_BLOCKS and,
     * with its offset, in STRUCTURE_PLACEMENTS. The first entry's block also gets an item and
     * becomes MAIN_BLOCK. Any exception is logged and stops loading, keeping the entries already
     * registered.
     */
    private void loadStructure() {
        String structurePath = "/assets/" + MOD_ID + "/ixlavik_structure.json";
        
        // try-with-resources accepts a null resource and simply doesn't close it, so the
        // missing-file check can sit inside the block.
        try (InputStream stream = getClass().getResourceAsStream(structurePath)) {
            if (stream == null) {
                LOGGER.warn("Structure file not found at {}", structurePath);
                return;
            }
            
            JsonObject structureInfo = GSON.fromJson(new InputStreamReader(stream), JsonObject.class);
            // "model_name" and "blocks" must be present: if either is missing a call below throws
            // before the loop and the catch logs it, so no part block is registered.
            String modelName = structureInfo.get("model_name").getAsString();
            USES_TRANSLUCENCY = structureInfo.has("render_layer")
                && structureInfo.get("render_layer").getAsString().equals("translucent");
            JsonArray blocks = structureInfo.getAsJsonArray("blocks");
            
            LOGGER.info("Loading model '{}' with {} blocks", modelName, blocks.size());
            
            String firstBlockName = null;
            
            // Grid size (default 3)
            int gridSize = structureInfo.has("grid_size") ? structureInfo.get("grid_size").getAsInt() : 3;
            
            // Register all blocks
            for (int i = 0; i < blocks.size(); i++) {
                // Each entry needs an "offset" array with at least three ints and a "block_id"; an
                // entry lacking them throws and ends the loop, leaving the earlier entries
                // registered.
                JsonObject blockInfo = blocks.get(i).getAsJsonObject();
                JsonArray offset = blockInfo.getAsJsonArray("offset");
                // Only the text after a colon is kept: "ns:pole_part" becomes "pole_part", an id
                // without a colon is used whole, and with several colons split keeps only the
                // second piece.
                String blockId = blockInfo.get("block_id").getAsString();
                
                // Offsets as given in the structure file
                int ox = offset.get(0).getAsInt();
                int oy = offset.get(1).getAsInt();
                int oz = offset.get(2).getAsInt();
                
                // Extract block name from ID
                String blockName = blockId.contains(":") ? blockId.split(":")[1] : blockId;
                
                // Track first block as main
                if (firstBlockName == null) {
                    firstBlockName = blockName;
                }
                
                // Build shape from shape_boxes
                class_265 shape = class_259.method_1073();
                // Shape precedence: all "shape_boxes" are unioned; only if there are none does
                // "bounds" give a single box; if neither exists a full cube is used. Values are in
                // pixels, so a box from 4 to 12 becomes 0.25 to 0.75 of a block.
                boolean hasCustomShape = false;
                
                if (blockInfo.has("shape_boxes")) {
                    JsonArray shapeBoxes = blockInfo.getAsJsonArray("shape_boxes");
                    for (JsonElement shapeBoxElem : shapeBoxes) {
                        JsonObject shapeBox = shapeBoxElem.getAsJsonObject();
                        
                        double minX = shapeBox.get("minX").getAsDouble();
                        double minY = shapeBox.get("minY").getAsDouble();
                        double minZ = shapeBox.get("minZ").getAsDouble();
                        double maxX = shapeBox.get("maxX").getAsDouble();
                        double maxY = shapeBox.get("maxY").getAsDouble();
                        double maxZ = shapeBox.get("maxZ").getAsDouble();
                        
                        // Convert from 16-pixel units to block units (0-1)
                        shape = class_259.method_1084(shape, class_259.method_1081(
                            minX / 16.0, minY / 16.0, minZ / 16.0,
                            maxX / 16.0, maxY / 16.0, maxZ / 16.0
                        ));
                        hasCustomShape = true;
                    }
                }
                
                // Fallback: use bounds if there are no shape_boxes
                if (!hasCustomShape && blockInfo.has("bounds")) {
                    JsonObject bounds = blockInfo.getAsJsonObject("bounds");
                    double minX = bounds.get("minX").getAsDouble();
                    double minY = bounds.get("minY").getAsDouble();
                    double minZ = bounds.get("minZ").getAsDouble();
                    double maxX = bounds.get("maxX").getAsDouble();
                    double maxY = bounds.get("maxY").getAsDouble();
                    double maxZ = bounds.get("maxZ").getAsDouble();
                    
                    // Convert from 16-pixel units to block units (0-1)
                    shape = class_259.method_1081(
                        minX / 16.0, minY / 16.0, minZ / 16.0,
                        maxX / 16.0, maxY / 16.0, maxZ / 16.0
                    );
                    hasCustomShape = true;
                }
                
                // If no shapes found, use a full cube
                if (!hasCustomShape) {
                    // Only a custom shape goes through method_1097; the full cube is used as
                    // returned.
                    shape = class_259.method_1077();
                } else {
                    shape = shape.method_1097();
                }
                
                // Create block settings
                var settings = class_4970.class_2251.method_9637()
                        .method_9632(1.5f)
                        .method_9626(class_2498.field_11544)
                        .method_22488()
                        .method_26236((state, world, pos) -> false);
                
                // Use appropriate block class
                class_2248 block;
                // The entry named exactly "traffic_signal_0_0_0" becomes a TrafficSignalPartBlock;
                // every other part is a ModelPartBlock, and both receive the model name and the
                // shape.
                if ("traffic_signal_0_0_0".equals(blockName)) {
                    block = new TrafficSignalPartBlock(settings, modelName, shape);
                } else {
                    block = new ModelPartBlock(settings, modelName, shape);
                }
                
                // Register using the block name from JSON
                class_2378.method_10230(
                    class_7923.field_41175,
                    new class_2960(MOD_ID, blockName),
                    block
                );
                
                // STRUCTURE_PLACEMENTS is appended in file order, so placements keep the order of
                // the "blocks" array.
                MODEL_BLOCKS.put(blockName, block);
                STRUCTURE_PLACEMENTS.add(new BlockPlacement(ox, oy, oz, block));
                
                // Register the first block as a BlockItem so it can be placed
                if (blockName.equals(firstBlockName)) {
                    // Only an entry whose name matches the first entry's gets an item; MAIN_BLOCK
                    // is what getStructurePlacements and isMainBlock compare against.
                    MAIN_BLOCK = block;
                    MAIN_ITEM = new class_1747(block, new class_1792.class_1793().method_7889(1));
                    class_2378.method_10230(
                        class_7923.field_41178,
                        new class_2960(MOD_ID, blockName),
                        MAIN_ITEM
                    );
                    LOGGER.info("Registered main block item: {}", blockName);
                }
                
                LOGGER.debug("Registered block: {} at offset ({}, {}, {})", blockName, ox, oy, oz);
            }
            
            LOGGER.info("Loaded {} blocks for model '{}'", STRUCTURE_PLACEMENTS.size(), modelName);
        } catch (Exception e) {
            // Reached on any exception, including a malformed file; loading stops at that point,
            // but blocks already registered stay registered.
            LOGGER.error("Failed to load structure", e);
        }
    }

    /**
     * Loads one named infrastructure structure much as loadStructure does, with differences:
     * coordinates are clamped into 0 to 1, every part bases its settings on
     * class_2246.field_10085, the signal part gets a phase-dependent function, and the item goes
     * to a declared root block instead of the first entry. Placements and item reach the static
     * maps only after all entries are registered and the root is found.
     */
    private void loadInfrastructureStructure(String structureName) {
        String resourcePath = "/assets/" + MOD_ID + "/" + structureName + "_structure.json";
        try (InputStream stream = getClass().getResourceAsStream(resourcePath)) {
            if (stream == null) {
                LOGGER.warn("Infrastructure structure not found at {}", resourcePath);
                return;
            }

            JsonObject structureInfo = GSON.fromJson(new InputStreamReader(stream), JsonObject.class);
            JsonArray blocks = structureInfo.getAsJsonArray("blocks");
            // An absent or empty "blocks" array is logged and skipped before anything is
            // registered.
            if (blocks == null || blocks.isEmpty()) {
                LOGGER.warn("Infrastructure structure '{}' has no blocks", structureName);
                return;
            }

            // The root name comes from "main_block" with everything up to its first colon removed,
            // or, when that key is absent, from the first entry's "block_id" with the MOD_ID + ":"
            // prefix removed. A "main_block" without a colon is kept whole, because indexOf
            // returns -1 and substring then starts at 0.
            String rootBlockName = structureInfo.has("main_block")
                ? structureInfo.get("main_block").getAsString().substring(structureInfo.get("main_block").getAsString().indexOf(':') + 1)
                : blocks.get(0).getAsJsonObject().get("block_id").getAsString().replace(MOD_ID + ":", "");
            List<BlockPlacement> placements = new ArrayList<>();
            class_2248 rootBlock = null;

            for (JsonElement element : blocks) {
                JsonObject blockInfo = element.getAsJsonObject();
                JsonArray offset = blockInfo.getAsJsonArray("offset");
                String blockId = blockInfo.get("block_id").getAsString();
                // Same colon rule as the "main_block" path, so a part's name equals rootBlockName
                // when both come from the same id.
                String blockName = blockId.substring(blockId.indexOf(':') + 1);

                class_265 shape = class_259.method_1073();
                boolean hasShape = false;
                if (blockInfo.has("shape_boxes")) {
                    for (JsonElement shapeElement : blockInfo.getAsJsonArray("shape_boxes")) {
                        JsonObject box = shapeElement.getAsJsonObject();
                        // Each coordinate is divided by 16 and clamped, so a box reaching 20
                        // pixels stops at 1.0 and a negative start becomes 0.0.
                        shape = class_259.method_1084(shape, class_259.method_1081(
                            clampVoxel(box.get("minX").getAsDouble() / 16.0),
                            clampVoxel(box.get("minY").getAsDouble() / 16.0),
                            clampVoxel(box.get("minZ").getAsDouble() / 16.0),
                            clampVoxel(box.get("maxX").getAsDouble() / 16.0),
                            clampVoxel(box.get("maxY").getAsDouble() / 16.0),
                            clampVoxel(box.get("maxZ").getAsDouble() / 16.0)
                        ));
                        hasShape = true;
                    }
                }
                if (!hasShape && blockInfo.has("bounds")) {
                    JsonObject bounds = blockInfo.getAsJsonObject("bounds");
                    shape = class_259.method_1081(
                        clampVoxel(bounds.get("minX").getAsDouble() / 16.0),
                        clampVoxel(bounds.get("minY").getAsDouble() / 16.0),
                        clampVoxel(bounds.get("minZ").getAsDouble() / 16.0),
                        clampVoxel(bounds.get("maxX").getAsDouble() / 16.0),
                        clampVoxel(bounds.get("maxY").getAsDouble() / 16.0),
                        clampVoxel(bounds.get("maxZ").getAsDouble() / 16.0)
                    );
                    hasShape = true;
                }
                // Neither shape_boxes nor bounds, so the part uses method_1077.
                if (!hasShape) shape = class_259.method_1077();

                var settings = class_4970.class_2251.method_9630(class_2246.field_10085)
                    .method_9632(1.5f)
                    .method_22488()
                    .method_26236((state, world, pos) -> false);
                // Only the part named "traffic_signal_0_0_0" gets the function passed to
                // method_9631, which maps SIGNAL_PHASE 0 to 8, phase 1 to 7 and any other phase to
                // 8. Both kinds receive the structure name as their model name and the shape after
                // method_1097.
                class_2248 part = "traffic_signal_0_0_0".equals(blockName)
                    ? new TrafficSignalPartBlock(settings.method_9631(state -> state.method_11654(ModelPartBlock.SIGNAL_PHASE) == 0 ? 8 : state.method_11654(ModelPartBlock.SIGNAL_PHASE) == 1 ? 7 : 8), structureName, shape.method_1097())
                    : new ModelPartBlock(settings, structureName, shape.method_1097());
                class_2378.method_10230(class_7923.field_41175,
                    new class_2960(MOD_ID, blockName), part);
                // Parts go into the same MODEL_BLOCKS map as the main structure, so a name reused
                // in another structure file replaces the earlier entry there.
                MODEL_BLOCKS.put(blockName, part);

                if (blockName.equals(rootBlockName)) {
                    rootBlock = part;
                }
                placements.add(new BlockPlacement(
                    offset.get(0).getAsInt(),
                    offset.get(1).getAsInt(),
                    offset.get(2).getAsInt(),
                    part
                ));
            }

            // Without a matching root the parts stay registered and in MODEL_BLOCKS, but no item
            // is created and none of the three infrastructure maps get an entry.
            if (rootBlock == null) {
                LOGGER.error("Infrastructure structure '{}' does not contain its declared root block {}", structureName, rootBlockName);
                return;
            }

            // The root item is registered under the root block's name; the three maps below are
            // filled together, so getStructurePlacements, getInfrastructureItem and isMainBlock
            // agree for this root.
            class_1792 rootItem = new class_1747(rootBlock, new class_1792.class_1793().method_7889(1));
            class_2378.method_10230(class_7923.field_41178,
                new class_2960(MOD_ID, rootBlockName), rootItem);
            INFRASTRUCTURE_PLACEMENTS.put(rootBlock, placements);
            INFRASTRUCTURE_ITEMS.put(rootBlock, rootItem);
            INFRASTRUCTURE_CREATIVE_ITEMS.add(rootItem);
            LOGGER.info("Loaded {} blocks for infrastructure '{}'", placements.size(), structureName);
        } catch (Exception e) {
            // Any exception ends this structure only; parts registered before it stay registered,
            // and the placements built so far are not published.
            LOGGER.error("Failed to load infrastructure structure '{}'", structureName, e);
        }
    }

    /**
     * Limits a block-unit coordinate to 0.0 through 1.0: 1.25 becomes 1.0, -0.125 becomes 0.0, and
     * 0.5 stays 0.5.
     */
    private static double clampVoxel(double coordinate) {
        return Math.max(0.0, Math.min(1.0, coordinate));
    }

    /**
     * Returns the live list for the main structure, not a copy, so a caller that changes it
     * changes every later lookup.
     */
    public static List<BlockPlacement> getStructurePlacements() {
        return STRUCTURE_PLACEMENTS;
    }

    /**
     * Returns the main structure's list for MAIN_BLOCK, otherwise the infrastructure entry, or
     * null for any block that isn't a loaded root. The check is by reference, so a null argument
     * matches while MAIN_BLOCK is still null.
     */
    @Nullable
    public static List<BlockPlacement> getStructurePlacements(class_2248 mainBlock) {
        if (mainBlock == MAIN_BLOCK) return STRUCTURE_PLACEMENTS;
        return INFRASTRUCTURE_PLACEMENTS.get(mainBlock);
    }

    /**
     * Null when the block isn't the root of a successfully loaded infrastructure structure.
     */
    @Nullable
    public static class_1792 getInfrastructureItem(class_2248 rootBlock) {
        return INFRASTRUCTURE_ITEMS.get(rootBlock);
    }

    /**
     * True for the main structure's first part and for each infrastructure root; the other parts
     * of a structure return false.
     */
    public static boolean isMainBlock(class_2248 block) {
        return MAIN_BLOCK == block || INFRASTRUCTURE_PLACEMENTS.containsKey(block);
    }

    /**
     * Either of the two stacks counts; both editor packet handlers run this check on the server
     * side before doing anything.
     */
    private static boolean isHoldingEditor(class_3222 player) {
        return player.method_6047().method_7909() == EDITOR_ITEM
            || player.method_6079().method_7909() == EDITOR_ITEM;
    }

    /**
     * Builds the status reply for one target. The guards match those in the action handler, and
     * when any fails no reply is sent at all. Once they pass a reply is always sent, with false, 0
     * and -1 left in fields that don't apply, including when the block at pos doesn't match
     * targetType.
     */
    private static void sendEditorStatus(class_3222 player, int targetType, class_2338 pos) {
        class_1937 world = player.method_37908();
        if (!isHoldingEditor(player)
            || player.method_5649(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5) > 1024.0
            || !world.method_22340(pos)
            || !(world instanceof class_3218 serverWorld)) {
            return;
        }
        boolean nodeLinked = false, signalLinked = false, detectionLinked = false, detectionMode = false;
        int nodeConnections = 0, phase = -1;
        boolean autoCycle = false;
        // Node target: its connection count, and whether its stored signal is still a signal root.
        if (targetType == 3 && world.method_8320(pos).method_27852(ROAD_NODE)) {
            TrafficLinkState links = TrafficLinkState.get(serverWorld);
            nodeConnections = links.connectionCount(pos);
            class_2338 signal = links.signalForNode(pos);
            signalLinked = signal != null && TrafficLinkState.isSignalRoot(serverWorld, signal);
        } else if (targetType == 2 && world.method_8320(pos).method_27852(CONTROL_CABINET)) {
            TrafficLinkState links = TrafficLinkState.get(serverWorld);
            class_2680 state = world.method_8320(pos);
            phase = state.method_11654(ControlCabinetBlock.SIGNAL_PHASE);
            autoCycle = state.method_11654(ControlCabinetBlock.AUTO_CYCLE);
            class_2338 node = links.nodeForCabinet(pos);
            // The node link counts only when the stored node is loaded and still ROAD_NODE; the
            // node's connections and signal are read only in that case.
            nodeLinked = node != null && world.method_22340(node) && world.method_8320(node).method_27852(ROAD_NODE);
            if (nodeLinked) {
                nodeConnections = links.connectionCount(node);
                class_2338 signal = links.signalForNode(node);
                signalLinked = signal != null && TrafficLinkState.isSignalRoot(serverWorld, signal);
            }
            class_2338 directSignal = links.signalForCabinet(pos);
            // signalLinked is OR-ed with the direct link, so it is true when either route reaches
            // a live signal root.
            signalLinked |= directSignal != null && TrafficLinkState.isSignalRoot(serverWorld, directSignal);
            class_2338 detector = links.detectorForCabinet(pos);
            detectionLinked = detector != null && world.method_22340(detector) && isDetectionBlock(world.method_8320(detector));
            // detectionMode only needs a stored detector position and the mode flag, while
            // detectionLinked also requires the detector to be loaded and still a detection block.
            detectionMode = links.isDetectorMode(pos) && detector != null;
        } else if (targetType == 1 && TrafficLinkState.isSignalRoot(serverWorld, pos)) {
            // For a signal, nodeLinked is reused to report that the signal's cabinet exists, is
            // loaded and is a CONTROL_CABINET.
            class_2680 state = world.method_8320(pos);
            phase = state.method_11654(ModelPartBlock.SIGNAL_PHASE);
            class_2338 cabinet = TrafficLinkState.get(serverWorld).cabinetForSignal(pos);
            nodeLinked = cabinet != null && world.method_22340(cabinet)
                && world.method_8320(cabinet).method_27852(CONTROL_CABINET);
        }
        // The client must read the fields in this same order: type, position, nodeLinked,
        // signalLinked, nodeConnections, detectionLinked, phase, autoCycle, detectionMode.
        class_2540 response = PacketByteBufs.create();
        response.method_10804(targetType);
        response.method_10807(pos);
        response.writeBoolean(nodeLinked);
        response.writeBoolean(signalLinked);
        response.method_10804(nodeConnections);
        response.writeBoolean(detectionLinked);
        response.method_10804(phase);
        response.writeBoolean(autoCycle);
        response.writeBoolean(detectionMode);
        ServerPlayNetworking.send(player, EDITOR_STATUS_RESPONSE_PACKET, response);
    }

    /**
     * Finds the nearest ROAD_NODE in a box: radius on x and z, 5 below and 8 above. With radius 24
     * that is 49 by 49 columns of 14 blocks, 33,614 positions. A candidate replaces the best only
     * with a strictly smaller method_10262 value, so the first one scanned wins ties and one at
     * exactly radius squared is never chosen. Returns null when none qualifies.
     */
    private static class_2338 findNearestNode(class_3218 world, class_2338 origin, int radius) {
        class_2338 best = null;
        double distance = radius * (double) radius;
        for (int x = origin.method_10263() - radius; x <= origin.method_10263() + radius; x++) {
            // x >> 4 is a floor division by 16, so x = 17 gives 1 and x = -1 gives -1.
            for (int z = origin.method_10260() - radius; z <= origin.method_10260() + radius; z++) {
                // Skip unloaded chunks
                if (!world.method_8393(x >> 4, z >> 4)) continue;
                for (int y = origin.method_10264() - 5; y <= origin.method_10264() + 8; y++) {
                    class_2338 candidate = new class_2338(x, y, z);
                    if (world.method_8320(candidate).method_27852(ROAD_NODE)) {
                        double candidateDistance = candidate.method_10262(origin);
                        if (candidateDistance < distance) {
                            distance = candidateDistance;
                            best = candidate.method_10062();
                        }
                    }
                }
            }
        }
        return best;
    }

    /**
     * Same box and distance rule as findNearestNode, but skips origin itself and any node that
     * links.isConnected already pairs with origin, so repeated calls move on to the next nearest
     * unconnected node.
     */
    private static class_2338 findNearestUnconnectedNode(class_3218 world, class_2338 origin, int radius, TrafficLinkState links) {
        class_2338 best = null;
        double distance = radius * (double) radius;
        for (int x = origin.method_10263() - radius; x <= origin.method_10263() + radius; x++)
        for (int z = origin.method_10260() - radius; z <= origin.method_10260() + radius; z++) {
            if (!world.method_8393(x >> 4, z >> 4)) continue;
            for (int y = origin.method_10264() - 5; y <= origin.method_10264() + 8; y++) {
                class_2338 candidate = new class_2338(x, y, z);
                if (!candidate.equals(origin) && world.method_8320(candidate).method_27852(ROAD_NODE)
                    && !links.isConnected(origin, candidate)) {
                    double candidateDistance = candidate.method_10262(origin);
                    if (candidateDistance < distance) {
                        distance = candidateDistance;
                        best = candidate.method_10062();
                    }
                }
            }
        }
        return best;
    }

    /**
     * Vertical reach is min(12, radius): radius 32 gives 25 layers over 65 by 65 columns, 105,625
     * positions, and radius 24 gives 60,025. A candidate counts only when
     * TrafficLinkState.isSignalRoot accepts it.
     */
    private static class_2338 findNearestSignal(class_3218 world, class_2338 origin, int radius) {
        class_2338 best = null;
        double distance = radius * (double) radius;
        int vertical = Math.min(12, radius);
        for (int x = origin.method_10263() - radius; x <= origin.method_10263() + radius; x++)
        for (int z = origin.method_10260() - radius; z <= origin.method_10260() + radius; z++) {
            if (!world.method_8393(x >> 4, z >> 4)) continue;
            for (int y = origin.method_10264() - vertical; y <= origin.method_10264() + vertical; y++) {
                class_2338 candidate = new class_2338(x, y, z);
                if (TrafficLinkState.isSignalRoot(world, candidate)) {
                    double candidateDistance = candidate.method_10262(origin);
                    if (candidateDistance < distance) { distance = candidateDistance; best = candidate.method_10062(); }
                }
            }
        }
        return best;
    }

    /**
     * Always ±12 vertically whatever the radius; with the radius of 32 used by the signal toggle
     * that is 105,625 positions.
     */
    private static class_2338 findNearestCabinet(class_3218 world, class_2338 origin, int radius) {
        class_2338 best = null;
        double distance = radius * (double) radius;
        for (int x = origin.method_10263() - radius; x <= origin.method_10263() + radius; x++)
        for (int z = origin.method_10260() - radius; z <= origin.method_10260() + radius; z++) {
            if (!world.method_8393(x >> 4, z >> 4)) continue;
            for (int y = origin.method_10264() - 12; y <= origin.method_10264() + 12; y++) {
                class_2338 candidate = new class_2338(x, y, z);
                if (world.method_8320(candidate).method_27852(CONTROL_CABINET)) {
                    double candidateDistance = candidate.method_10262(origin);
                    if (candidateDistance < distance) {
                        distance = candidateDistance;
                        best = candidate.method_10062();
                    }
                }
            }
        }
        return best;
    }

    /**
     * Scans ±8 vertically; radius 32 gives 65 by 65 by 17, 71,825 positions, and any block
     * isDetectionBlock accepts is a candidate.
     */
    private static class_2338 findNearestDetector(class_3218 world, class_2338 origin, int radius) {
        class_2338 best = null;
        double distance = radius * (double) radius;
        for (int x = origin.method_10263() - radius; x <= origin.method_10263() + radius; x++)
            for (int z = origin.method_10260() - radius; z <= origin.method_10260() + radius; z++) {
                if (!world.method_8393(x >> 4, z >> 4)) continue;
                for (int y = origin.method_10264() - 8; y <= origin.method_10264() + 8; y++) {
                    class_2338 candidate = new class_2338(x, y, z);
                if (isDetectionBlock(world.method_8320(candidate))) {
                    double candidateDistance = candidate.method_10262(origin);
                    if (candidateDistance < distance) {
                        distance = candidateDistance;
                        best = candidate.method_10062();
                    }
                }
                }
            }
        return best;
    }

    /** Camera, radar and inductive-loop blocks count as detectors. */
    public static boolean isDetectionBlock(class_2680 state) {
        // Compares against the three fields assigned in onInitialize.
        return state.method_27852(TRAFFIC_CAMERA) || state.method_27852(TRAFFIC_RADAR) || state.method_27852(INDUCTIVE_LOOP);
    }

    /**
     * Scans ±32 on x and z and ±8 vertically, 71,825 positions, for a cabinet whose stored node is
     * this one, and returns the first match in scan order (lowest x, then z, then y), not the
     * nearest. Returns null when no loaded cabinet in range stores this node.
     */
    public static class_2338 findCabinetLinkedToNode(class_3218 world, class_2338 node) {
        TrafficLinkState links = TrafficLinkState.get(world);
        for (int x = node.method_10263() - 32; x <= node.method_10263() + 32; x++)
            for (int z = node.method_10260() - 32; z <= node.method_10260() + 32; z++) {
                if (!world.method_8393(x >> 4, z >> 4)) continue;
                for (int y = node.method_10264() - 8; y <= node.method_10264() + 8; y++) {
                    class_2338 candidate = new class_2338(x, y, z);
                    if (world.method_8320(candidate).method_27852(CONTROL_CABINET) && node.equals(links.nodeForCabinet(candidate))) return candidate;
                }
            }
        return null;
    }

    /**
     * Returns -1 on a world that isn't a class_3218 or when no signal root is found. The node's
     * own signal is tried first; only if it is missing or no longer a signal root does it fall
     * back to the cabinet scan and that cabinet's direct signal, which costs a full
     * findCabinetLinkedToNode search.
     */
    public static int getNodeSignalPhase(class_1937 world, class_2338 node) {
        if (!(world instanceof class_3218 serverWorld)) return -1;
        TrafficLinkState links = TrafficLinkState.get(serverWorld);
        class_2338 signal = links.signalForNode(node);
        // Fall back to the signal linked directly to the node's cabinet.
        if (signal == null || !TrafficLinkState.isSignalRoot(serverWorld, signal)) {
            class_2338 cabinet = findCabinetLinkedToNode(serverWorld, node);
            signal = cabinet == null ? null : links.signalForCabinet(cabinet);
        }
        if (signal != null && TrafficLinkState.isSignalRoot(serverWorld, signal)) {
            class_2680 state = world.method_8320(signal);
            return state.method_11654(ModelPartBlock.SIGNAL_PHASE);
        }
        return -1;
    }

    /**
     * Sends a phase from a cabinet to one signal: the direct link wins, and the node's signal is
     * used only when there is no direct link. If the chosen position is no longer a signal root
     * nothing is written and the other route is not tried. Example: direct link S1 and node linked
     * to S2 means only S1 changes.
     */
    public static void applyCabinetPhase(class_1937 world, class_2338 cabinet, int phase) {
        if (!(world instanceof class_3218 serverWorld)) return;
        TrafficLinkState links = TrafficLinkState.get(serverWorld);
        class_2338 signal = links.signalForCabinet(cabinet);
        class_2338 node = links.nodeForCabinet(cabinet);
        if (signal == null) signal = node == null ? null : links.signalForNode(node);
        if (signal != null && TrafficLinkState.isSignalRoot(serverWorld, signal)) applySignalAt(world, signal, phase);
    }

    /**
     * Writes only when the block there is a ModelPartBlock with hasSignalPhase, so a stored link
     * pointing at a removed or replaced signal changes nothing.
     */
    private static void applySignalAt(class_1937 world, class_2338 signalPos, int phase) {
        class_2680 state = world.method_8320(signalPos);
        if (state.method_26204() instanceof ModelPartBlock part && part.hasSignalPhase())
            world.method_8652(signalPos, state.method_11657(ModelPartBlock.SIGNAL_PHASE, phase), 3);
    }

    /**
     * Sets SIGNAL_PHASE on every signal-capable ModelPartBlock in a box, whether linked or not.
     * Vertical reach is min(radius, 8): radius 4 gives a 9 by 9 by 9 box, radius 16 gives 33 by 33
     * by 17.
     */
    public static void applySignalPhase(class_1937 world, class_2338 center, int phase, int radius) {
        int vertical = Math.min(radius, 8);
        for (int x = center.method_10263() - radius; x <= center.method_10263() + radius; x++)
        for (int z = center.method_10260() - radius; z <= center.method_10260() + radius; z++) {
            // Skip unloaded chunks
            if (!world.method_8393(x >> 4, z >> 4)) continue;
            for (int y = center.method_10264() - vertical; y <= center.method_10264() + vertical; y++) {
                class_2338 pos = new class_2338(x, y, z);
                class_2680 state = world.method_8320(pos);
                if (state.method_26204() instanceof ModelPartBlock part && part.hasSignalPhase()) {
                    world.method_8652(pos, state.method_11657(ModelPartBlock.SIGNAL_PHASE, phase), 3);
                }
            }
        }
    }
}
