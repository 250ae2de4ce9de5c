/*
 * Builds multi-block structures from one block class. Placing a structure's main block lays out
 * its other parts from SignalboundCars placement offsets, rotated by FACING. The static
 * BLOCK_TO_MAIN map links each registered part position to its main position, and the other paths
 * run on that map. Using a mapped part or the main block spawns a VehicleEntity and removes the
 * structure. Breaking a mapped part removes every part mapped to the same main position, and
 * rotateAssembly turns a whole structure a quarter turn.
 */
package ixlavik.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_2758;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

import ixlavik.SignalboundCars;
import ixlavik.entity.VehicleEntity;

public class ModelPartBlock extends class_2248 {
    public static final class_2753 FACING = class_2741.field_12481;
    /**
     * An integer state property with values 0 to 2; it is part of the state definition only for
     * blocks constructed with signalPhaseRoot true.
     */
    public static final class_2758 SIGNAL_PHASE = class_2758.method_11867("signal_phase", 0, 2);

    // When true, breaking this block must NOT trigger cascadeBreak on siblings
    private static boolean isBreakingStructure = false;

    private final String modelName;
    /**
     * True when this block's state definition includes SIGNAL_PHASE; hasSignalPhase returns it.
     */
    private final boolean signalPhaseRoot;

    // Cached collision shapes for each horizontal facing
    private final class_265 northShape;
    private final class_265 southShape;
    private final class_265 eastShape;
    private final class_265 westShape;

    // Static map: block position -> main block position for structure tracking
    public static final Map<class_2338, class_2338> BLOCK_TO_MAIN = new HashMap<>();

    /**
     * Search radius of findAssemblyRoot: offsets -4 through 4 on each axis, so up to 9 × 9 × 9 =
     * 729 candidate positions are checked.
     */
    public static final int STRUCTURE_SIZE = 4;

    // Center offsets for structure origin positioning
    public static final double STRUCTURE_CENTER_OFFSET_X = 1.5;
    public static final double STRUCTURE_CENTER_OFFSET_Y = 2.0;
    public static final double STRUCTURE_CENTER_OFFSET_Z = 1.5;

    /**
     * Delegates with class_259.method_1077() as the north shape and signalPhaseRoot false.
     */
    public ModelPartBlock(class_4970.class_2251 settings, String modelName) {
        this(settings, modelName, class_259.method_1077());
    }

    public ModelPartBlock(class_4970.class_2251 settings, String modelName, class_265 shapeNorth) {
        this(settings, modelName, shapeNorth, false);
    }

    // method_9515 runs inside the super constructor, before signalPhaseRoot is assigned, so the
    // flag reaches it through here.
    private static final ThreadLocal<Boolean> CONSTRUCTING_SIGNAL_PHASE_ROOT = ThreadLocal.withInitial(() -> false);

    /**
     * Runs as the argument to super, so the flag is stored before the super constructor calls
     * method_9515. Every constructor path ends in the four-argument one, so each instance sets the
     * flag afresh and never reads a value left from an earlier construction on the same thread.
     */
    private static class_4970.class_2251 constructing(class_4970.class_2251 settings, boolean signalPhaseRoot) {
        CONSTRUCTING_SIGNAL_PHASE_ROOT.set(signalPhaseRoot);
        return settings;
    }

    public ModelPartBlock(class_4970.class_2251 settings, String modelName, class_265 shapeNorth, boolean signalPhaseRoot) {
        super(constructing(settings, signalPhaseRoot));
        this.modelName = modelName;
        this.signalPhaseRoot = signalPhaseRoot;

        // Only the north shape is supplied. The other three facings are derived from it once here,
        // so each later shape request just picks a cached field.
        this.northShape = shapeNorth.method_1097();
        this.southShape = rotateShape(this.northShape, class_2350.field_11035);
        this.eastShape = rotateShape(this.northShape, class_2350.field_11034);
        this.westShape = rotateShape(this.northShape, class_2350.field_11039);

        // SIGNAL_PHASE can be set only when the state definition contains it, so it is guarded by
        // the same flag that added it.
        class_2680 defaultState = this.method_9595().method_11664().method_11657(FACING, class_2350.field_11043);
        if (signalPhaseRoot) {
            defaultState = defaultState.method_11657(SIGNAL_PHASE, 0);
        }
        this.method_9590(defaultState);
    }

    // ========== Accessors ==========

    public String getModelName() { return modelName; }
    public boolean hasSignalPhase() { return signalPhaseRoot; }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
        if (CONSTRUCTING_SIGNAL_PHASE_ROOT.get()) {
            builder.method_11667(SIGNAL_PHASE);
        }
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        return this.method_9564().method_11657(FACING, ctx.method_8042().method_10153());
    }

    // ========== Structure Placement ==========

    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 itemStack) {
        // Structure layout runs only on the server and only for blocks SignalboundCars has
        // placements for; the main block is already in the world at this point.
        super.method_9567(world, pos, state, placer, itemStack);
        if (!world.method_8608() && SignalboundCars.getStructurePlacements(this) != null) {
            class_2350 facing = state.method_11654(FACING);
            placeStructure((class_3218) world, pos, facing, SignalboundCars.getStructurePlacements(this));
        }
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // The client returns field_5812 at once; all structure and entity changes happen on the
        // server.
        if (world.method_8608()) return class_1269.field_5812;

        // Find main block
        class_2338 mainPos = getMainBlockPos(pos);
        // A part resolves to its main position through BLOCK_TO_MAIN. An unmapped main block falls
        // back to its own position, while an unmapped non-main part gets none and the use is
        // declined.
        if (mainPos == null && SignalboundCars.isMainBlock(this)) {
            mainPos = pos.method_10062();
        }

        // Verify this is the main block
        if (mainPos == null || world.method_8320(mainPos).method_26204() != SignalboundCars.MAIN_BLOCK || player.method_5765()) {
            return class_1269.field_5811;
        }

        class_2680 mainState = world.method_8320(mainPos);

        // Spawn vehicle
        VehicleEntity car = new VehicleEntity(SignalboundCars.VEHICLE_ENTITY_TYPE, world);
        // The car goes 2.0 along x and z from the main position, at the same y, with yaw from the
        // main block's FACING; a main block at (10, 64, 20) puts it at (12.0, 64, 22.0).
        car.method_5808(
                mainPos.method_10263() + 2.0, mainPos.method_10264(), mainPos.method_10260() + 2.0,
                mainState.method_11654(FACING).method_10144(), 0
        );

        // The entity is spawned before any block is removed, so if method_8649 refuses it, the
        // structure stays intact and field_5814 is returned.
        if (!world.method_8649(car)) {
            return class_1269.field_5814;
        }

        // Find all positions belonging to this structure and remove them
        List<class_2338> positionsToRemove = new ArrayList<>();
        // Collecting into a list first keeps BLOCK_TO_MAIN from being modified while its entry set
        // is being iterated.
        for (Map.Entry<class_2338, class_2338> entry : BLOCK_TO_MAIN.entrySet()) {
            if (entry.getValue().equals(mainPos)) {
                positionsToRemove.add(entry.getKey());
            }
        }
        // The main position is added even when unmapped, which covers the fallback where only the
        // main block itself was found.
        if (!positionsToRemove.contains(mainPos)) {
            positionsToRemove.add(mainPos.method_10062());
        }

        // Remove all block positions
        for (class_2338 posToRemove : positionsToRemove) {
            BLOCK_TO_MAIN.remove(posToRemove);
            class_2680 currentState = world.method_8320(posToRemove);
            // Only ModelPartBlock positions are overwritten; a mapped position now holding another
            // block keeps that block, though its entry is still dropped.
            if (currentState.method_26204() instanceof ModelPartBlock) {
                world.method_8652(posToRemove, class_2246.field_10124.method_9564(), 3);
            }
        }

        player.method_5804(car);
        world.method_8396(null, mainPos, class_3417.field_14725.comp_349(), class_3419.field_15245, 0.8f, 1.2f);
        return class_1269.field_5812;
    }

    private void placeStructure(class_3218 world, class_2338 originPos, class_2350 facing, List<SignalboundCars.BlockPlacement> placements) {
        // The origin maps to itself, so collecting entries by main position also picks up the main
        // block.
        BLOCK_TO_MAIN.put(originPos.method_10062(), originPos.method_10062());

        // Place the other blocks of the structure
        for (SignalboundCars.BlockPlacement placement : placements) {
            // This compares blocks, not offsets, so every placement whose block equals this one is
            // skipped whatever its offset.
            if (placement.block() == this) continue; // Skip self (already placed by Minecraft)

            // Rotate offset based on facing
            int[] rotatedOffset = rotateOffset(placement.offsetX(), placement.offsetZ(), facing);
            // For offsetX 1, offsetY 0, offsetZ 2 and facing field_11034, rotateOffset gives (-2,
            // 1), so the target is originPos plus (-2, 0, 1).
            class_2338 targetPos = originPos.method_10069(rotatedOffset[0], placement.offsetY(), rotatedOffset[1]);

            // Only place if target is replaceable — don't overwrite existing blocks
            if (world.method_8320(targetPos).method_45474()) {
                class_2680 state = placement.block().method_9564().method_11657(FACING, facing);
                // Each part takes the main block's facing. Only parts placed here are registered,
                // so later removals by main position never collect a skipped target.
                world.method_8652(targetPos, state, 3);

                // Register in block-to-main map
                BLOCK_TO_MAIN.put(targetPos.method_10062(), originPos.method_10062());
            }
        }
    }

    /**
     * Rotates a structure offset (offsetX, offsetZ) based on the main block's facing direction.
     * NORTH = no rotation, EAST = 90° CW, SOUTH = 180°, WEST = 90° CCW.
     */
    private static int[] rotateOffset(int offsetX, int offsetZ, class_2350 facing) {
        // Offset (1, 2) becomes (-1, -2) for field_11035, (-2, 1) for field_11034 and (2, -1) for
        // field_11039; any other value leaves it unchanged.
        return switch (facing) {
            case field_11043 -> new int[]{offsetX, offsetZ};
            case field_11035 -> new int[]{-offsetX, -offsetZ};
            case field_11034 -> new int[]{-offsetZ, offsetX};
            case field_11039 -> new int[]{offsetZ, -offsetX};
            default -> new int[]{offsetX, offsetZ};
        };
    }

    /**
     * Rotates the whole structure containing the given position by 90° clockwise around its main block,
     * if every part is present and every destination is free.
     */
    public static boolean rotateAssembly(class_3218 world, class_2338 clickedPos) {
        // A mapped position gives the main position directly; otherwise the world is searched,
        // which also re-registers the found structure's parts.
        class_2338 mainPos = getMainBlockPos(clickedPos);
        if (mainPos == null) {
            mainPos = findAssemblyRoot(world, clickedPos);
            if (mainPos == null) return false;
        }

        class_2680 rootState = world.method_8320(mainPos);
        if (!(rootState.method_26204() instanceof ModelPartBlock root) || !SignalboundCars.isMainBlock(root)) return false;

        List<SignalboundCars.BlockPlacement> placements = SignalboundCars.getStructurePlacements(root);
        // The root, like every part and destination below, must pass method_22340, or the method
        // returns false.
        if (placements == null || placements.isEmpty() || !world.method_22340(mainPos)) return false;

        class_2350 currentFacing = rootState.method_11654(FACING);
        class_2350 nextFacing = currentFacing.method_10170();

        Map<class_2338, class_2680> oldStates = new HashMap<>();
        Map<class_2338, class_2680> statesByPosition = new HashMap<>();
        // Each placement must hold exactly its block at its current rotated position; one mismatch
        // returns false with nothing changed.
        for (SignalboundCars.BlockPlacement placement : placements) {
            int[] oldOffset = rotateOffset(placement.offsetX(), placement.offsetZ(), currentFacing);
            class_2338 oldPos = mainPos.method_10069(oldOffset[0], placement.offsetY(), oldOffset[1]).method_10062();
            if (!world.method_22340(oldPos)) return false;
            class_2680 partState = world.method_8320(oldPos);
            if (!partState.method_27852(placement.block())) return false;
            oldStates.put(oldPos, partState);
            statesByPosition.put(oldPos, partState);
        }

        List<class_2338> destinations = new ArrayList<>();
        // A destination may hold a part of this same structure, because all old positions are
        // cleared before any part is written; otherwise it must pass method_45474. Destinations
        // keep placement order, so index i pairs with placements.get(i) below.
        for (SignalboundCars.BlockPlacement placement : placements) {
            int[] newOffset = rotateOffset(placement.offsetX(), placement.offsetZ(), nextFacing);
            class_2338 destination = mainPos.method_10069(newOffset[0], placement.offsetY(), newOffset[1]).method_10062();
            if (!world.method_22340(destination)) return false;

            class_2680 occupant = world.method_8320(destination);
            if (!oldStates.containsKey(destination) && !occupant.method_45474()) return false;
            destinations.add(destination);
        }

        // Every check finishes before this point, so a false return never leaves a half-rotated
        // structure. Clearing all old positions first stops a moved part from overwriting one that
        // has not moved yet.
        for (class_2338 oldPos : oldStates.keySet()) {
            world.method_8652(oldPos, class_2246.field_10124.method_9564(), 3);
        }

        for (int i = 0; i < placements.size(); i++) {
            SignalboundCars.BlockPlacement placement = placements.get(i);
            class_2338 destination = destinations.get(i);
            // The saved state is fetched by its old position and keeps all its other property
            // values; only FACING changes.
            int[] oldOffset = rotateOffset(placement.offsetX(), placement.offsetZ(), currentFacing);
            class_2338 oldPos = mainPos.method_10069(oldOffset[0], placement.offsetY(), oldOffset[1]).method_10062();
            class_2680 rotatedState = statesByPosition.get(oldPos).method_11657(FACING, nextFacing);
            world.method_8652(destination, rotatedState, 3);
            // mainPos itself never moves; only offsets are recomputed, and each destination maps
            // to it.
            BLOCK_TO_MAIN.put(destination, mainPos.method_10062());
        }

        return true;
    }

    @Nullable
    private static class_2338 findAssemblyRoot(class_3218 world, class_2338 clickedPos) {
        // Scans y outermost, then x, then z, and returns the first main ModelPartBlock whose
        // structure is complete at its own FACING and has a part at clickedPos.
        for (int dy = -STRUCTURE_SIZE; dy <= STRUCTURE_SIZE; dy++) {
            for (int dx = -STRUCTURE_SIZE; dx <= STRUCTURE_SIZE; dx++) {
                for (int dz = -STRUCTURE_SIZE; dz <= STRUCTURE_SIZE; dz++) {
                    class_2338 candidate = clickedPos.method_10069(dx, dy, dz);
                    if (!world.method_22340(candidate)) continue;

                    class_2680 candidateState = world.method_8320(candidate);
                    if (!(candidateState.method_26204() instanceof ModelPartBlock root) || !SignalboundCars.isMainBlock(root)) {
                        continue;
                    }

                    List<SignalboundCars.BlockPlacement> placements = SignalboundCars.getStructurePlacements(root);
                    if (placements == null || placements.isEmpty()) continue;

                    class_2350 facing = candidateState.method_11654(FACING);
                    boolean complete = true;
                    boolean containsClickedPos = false;
                    // Stops at the first missing or unloaded part. A complete structure that does
                    // not reach clickedPos is skipped, so a neighbouring root is not chosen.
                    for (SignalboundCars.BlockPlacement placement : placements) {
                        int[] offset = rotateOffset(placement.offsetX(), placement.offsetZ(), facing);
                        class_2338 partPos = candidate.method_10069(offset[0], placement.offsetY(), offset[1]);
                        if (!world.method_22340(partPos) || !world.method_8320(partPos).method_27852(placement.block())) {
                            complete = false;
                            break;
                        }
                        if (partPos.equals(clickedPos)) {
                            containsClickedPos = true;
                        }
                    }

                    if (complete && containsClickedPos) {
                        class_2338 immutableRoot = candidate.method_10062();
                        // The found parts are written back to BLOCK_TO_MAIN, so later lookups hit
                        // the map directly.
                        for (SignalboundCars.BlockPlacement placement : placements) {
                            int[] offset = rotateOffset(placement.offsetX(), placement.offsetZ(), facing);
                            class_2338 partPos = candidate.method_10069(offset[0], placement.offsetY(), offset[1]);
                            BLOCK_TO_MAIN.put(partPos.method_10062(), immutableRoot);
                        }
                        return immutableRoot;
                    }
                }
            }
        }

        return null;
    }

    // ========== Block-to-Main Mapping ==========

    public static class_2338 getMainBlockPos(class_2338 pos) {
        // Returns null for any position not registered by placement, rotation or the root search.
        return BLOCK_TO_MAIN.get(pos);
    }

    // ========== Structure Breaking ==========

    @Override
    public void method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
        // A cascade starts only on the server and only when none is running; the base method_9576
        // runs in every case.
        if (!world.method_8608() && !isBreakingStructure) {
            cascadeBreak(world, pos);
        }
        super.method_9576(world, pos, state, player);
    }

    private void cascadeBreak(class_1937 world, class_2338 brokenPos) {
        // An unmapped position breaks alone, with no extra drop.
        class_2338 mainPos = BLOCK_TO_MAIN.get(brokenPos);
        if (mainPos == null) return;

        // Drop one assembly item when a non-main structure block is broken.
        if (!brokenPos.equals(mainPos)) {
            // The item comes from the block now at the main position. A null result drops nothing,
            // and breaking the main block itself never drops one here.
            class_1792 assemblyItem = SignalboundCars.getInfrastructureItem(world.method_8320(mainPos).method_26204());
            if (assemblyItem != null) {
                method_9577(world, brokenPos, new class_1799(assemblyItem));
            }
        }

        // The finally block clears the flag even if a removal throws, so later breaks still
        // cascade.
        isBreakingStructure = true;
        try {
            // Find all positions belonging to this structure
            List<class_2338> positionsToRemove = new ArrayList<>();
            for (Map.Entry<class_2338, class_2338> entry : BLOCK_TO_MAIN.entrySet()) {
                if (entry.getValue().equals(mainPos)) {
                    positionsToRemove.add(entry.getKey());
                }
            }

            // Remove all block positions
            for (class_2338 posToRemove : positionsToRemove) {
                BLOCK_TO_MAIN.remove(posToRemove);
                // The broken position loses its map entry but is not removed here, since the
                // current break handles that block.
                if (!posToRemove.equals(brokenPos)) {
                    class_2680 currentState = world.method_8320(posToRemove);
                    if (currentState.method_26204() instanceof ModelPartBlock) {
                        world.method_22352(posToRemove, false);
                    }
                }
            }
        } finally {
            isBreakingStructure = false;
        }
    }

    // ========== Collision Shapes ==========

    private class_265 getShapeForFacing(class_2350 facing) {
        // Any value other than the three listed, field_11043 included, gets the north shape.
        return switch (facing) {
            case field_11035 -> southShape;
            case field_11034 -> eastShape;
            case field_11039 -> westShape;
            default -> northShape; // NORTH is default
        };
    }

    private static class_265 rotateShape(class_265 shape, class_2350 facing) {
        // North and empty shapes are returned as they are. Otherwise each box is remapped inside
        // the unit cell, unioned, then passed to method_1097: for field_11034, box x 0.4..0.6, z
        // 0..0.25 becomes x 0.75..1.0, z 0.4..0.6, and y never changes.
        if (facing == class_2350.field_11043 || shape.method_1110()) return shape;
        // A one-element array lets the lambda replace the accumulated shape, since captured locals
        // must be effectively final.
        class_265[] result = {class_259.method_1073()};
        shape.method_1089((x1, y1, z1, x2, y2, z2) -> {
            double nx1, nx2, nz1, nz2;
            switch (facing) {
                case field_11035 -> { nx1 = 1 - x2; nx2 = 1 - x1; nz1 = 1 - z2; nz2 = 1 - z1; }
                case field_11034 -> { nx1 = 1 - z2; nx2 = 1 - z1; nz1 = x1;     nz2 = x2; }
                case field_11039 -> { nx1 = z1;     nx2 = z2;     nz1 = 1 - x2; nz2 = 1 - x1; }
                default          -> { nx1 = x1;     nx2 = x2;     nz1 = z1;     nz2 = z2; }
            }
            result[0] = class_259.method_1084(result[0], class_259.method_1081(nx1, y1, nz1, nx2, y2, nz2));
        });
        return result[0].method_1097();
    }

    @Override
    public void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        // Only a change to a different block drops the entry; a FACING or SIGNAL_PHASE change on
        // the same block keeps the part registered.
        if (!state.method_27852(newState.method_26204())) {
            BLOCK_TO_MAIN.remove(pos);
        }
        super.method_9536(state, world, pos, newState, moved);
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // Both shape overrides return the cached shape for the state's FACING.
        return getShapeForFacing(state.method_11654(FACING));
    }

    @Override
    public class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return getShapeForFacing(state.method_11654(FACING));
    }

    @Override
    public boolean method_9579(class_2680 state, class_1922 world, class_2338 pos) {
        return true;
    }
}
