/*
 * Handles a tool item with four connection modes chosen by constructor flags and tested in a fixed
 * order: cabinet-to-signal, node-to-signal, detector-to-cabinet, and otherwise node-to-node
 * routes. Each mode works in two clicks. The first click stores a packed block position in the
 * stack's NBT under ConnectionTarget, and in cabinet-signal mode also a kind code under
 * ConnectionType. The second click reads that position back, checks it against the live world,
 * writes the link into the world's TrafficLinkState and clears the stored selection. Player
 * feedback is sent as overlay messages, and the 32-block distance limits are checked as squared
 * distances against 1024.
 */
package ixlavik.item;

import java.util.List;

import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import ixlavik.SignalboundCars;
import ixlavik.TrafficLinkState;
import ixlavik.block.ControlCabinetBlock;
import ixlavik.block.ModelPartBlock;

public final class ConnectionToolItem extends class_1792
{
    /**
     * If more than one flag is set, cabinetSignalMode wins, then signalMode, then detectorMode,
     * because method_7884 tests them in that order and each branch returns.
     */
    private final boolean detectorMode;
    private final boolean signalMode;
    private final boolean cabinetSignalMode;

    /**
     * Three-flag form that leaves cabinet-signal mode off.
     */
    public ConnectionToolItem(class_1792.class_1793 settings, boolean detectorMode, boolean signalMode)
    {
        this(settings, detectorMode, signalMode, false);
    }

    public ConnectionToolItem(class_1792.class_1793 settings, boolean detectorMode, boolean signalMode, boolean cabinetSignalMode)
    {
        super(settings);
        this.detectorMode = detectorMode;
        this.signalMode = signalMode;
        this.cabinetSignalMode = cabinetSignalMode;
    }

    /**
     * The client side returns at once without touching anything, so selections and links are only
     * changed in the server world; any non-server world passes the click on.
     */
    @Override
    public class_1269 method_7884(class_1838 context)
    {
        class_1937 world = context.method_8045();
        class_2338 clicked = context.method_8037().method_10062();
        class_1799 stack = context.method_8041();
        if (world.field_9236)
            return class_1269.field_5812;
        if (!(world instanceof class_3218 serverWorld))
            return class_1269.field_5811;
        class_2680 state = world.method_8320(clicked);

        // The stored kind is 1 when a cabinet was picked first and 2 when a signal root was picked
        // first; getSelectedKind gives 0 when no kind is stored, including untyped selections
        // written by the other modes.
        if (cabinetSignalMode)
        {
            TrafficLinkState links = TrafficLinkState.get(serverWorld);
            class_2338 signalRoot = findSignalRoot(serverWorld, clicked);
            int selectedKind = getSelectedKind(stack);
            if (state.method_27852(SignalboundCars.CONTROL_CABINET))
            {
                // A pending signal is checked again before linking, because its chunk may have
                // unloaded or the block may no longer be a signal root since it was picked.
                if (selectedKind == 2)
                {
                    class_2338 selectedSignal = getSelected(stack);
                    if (selectedSignal != null && world.method_22340(selectedSignal)
                        && TrafficLinkState.isSignalRoot(serverWorld, selectedSignal))
                    {
                        return connectCabinetToSignal(context, stack, links, clicked, selectedSignal);
                    }
                    // A stale selection is dropped so the next click starts a fresh pair instead
                    // of failing again.
                    clearSelected(stack);
                    context.method_8036().method_7353(class_2561.method_43470("Select a traffic controller or signal first."), true);
                    return class_1269.field_5812;
                }
                // Any other stored kind, including an earlier cabinet, is replaced by this
                // cabinet, so clicking two cabinets in a row just moves the selection.
                select(stack, clicked, 1);
                context.method_8036().method_7353(class_2561.method_43470("Controller selected. Click a traffic signal to connect it."), true);
                return class_1269.field_5812;
            }
            // signalRoot is non-null for any block of a traffic_signal model, not only its root,
            // so clicking the pole or housing works too.
            if (signalRoot != null)
            {
                if (selectedKind == 1)
                {
                    class_2338 selectedCabinet = getSelected(stack);
                    if (selectedCabinet != null && world.method_22340(selectedCabinet)
                        && world.method_8320(selectedCabinet).method_27852(SignalboundCars.CONTROL_CABINET))
                    {
                        return connectCabinetToSignal(context, stack, links, selectedCabinet, signalRoot);
                    }
                    clearSelected(stack);
                    context.method_8036().method_7353(class_2561.method_43470("Select a traffic controller first."), true);
                    return class_1269.field_5812;
                }
                select(stack, signalRoot, 2);
                context.method_8036().method_7353(class_2561.method_43470("Traffic signal selected. Click a control cabinet to connect it."), true);
                return class_1269.field_5812;
            }
            // Clicks on unrelated blocks keep a pending selection and only remind the player; with
            // nothing pending, the click passes to normal handling.
            if (getSelected(stack) != null)
            {
                context.method_8036().method_7353(class_2561.method_43470("Click the matching controller or traffic signal to finish the connection."), true);
                return class_1269.field_5812;
            }
            return class_1269.field_5811;
        }

        if (signalMode)
        {
            TrafficLinkState links = TrafficLinkState.get(serverWorld);
            class_2338 selected = getSelected(stack);
            if (state.method_27852(SignalboundCars.ROAD_NODE))
            {
                // Clicking the already selected node clears it, and clicking any other node
                // replaces the selection, so the player can re-pick freely.
                if (selected != null && selected.equals(clicked))
                {
                    clearSelected(stack);
                    context.method_8036().method_7353(class_2561.method_43470("Road node selection cleared."), true);
                }
                else
                {
                    select(stack, clicked);
                    context.method_8036().method_7353(class_2561.method_43470("Road node selected. Click a traffic signal to connect it."), true);
                }
                return class_1269.field_5812;
            }

            class_2338 signalRoot = findSignalRoot(serverWorld, clicked);
            if (signalRoot == null)
            {
                if (selected != null)
                {
                    context.method_8036().method_7353(class_2561.method_43470("Click a traffic signal to finish the connection."), true);
                    return class_1269.field_5812;
                }
                return class_1269.field_5811;
            }
            // A stored position is only accepted if it is loaded and still a road node, which
            // rejects leftovers from other modes or broken nodes.
            if (selected == null || !world.method_22340(selected) || !world.method_8320(selected).method_27852(SignalboundCars.ROAD_NODE))
            {
                context.method_8036().method_7353(class_2561.method_43470("Select a road node first, then click a traffic signal."), true);
                return class_1269.field_5812;
            }
            // The limit is 32 * 32 = 1024 in squared distance; for example, a node at (0,64,0) and
            // a root at (20,70,25) give 400 + 36 + 625 = 1061, which is refused, and the selection
            // is kept for another try.
            if (selected.method_10262(signalRoot) > 1024.0)
            {
                context.method_8036().method_7353(class_2561.method_43470("Road nodes and traffic signals must be within 32 blocks."), true);
                return class_1269.field_5812;
            }

            // Clicking the signal the node is already linked to acts as a toggle and removes the
            // link.
            class_2338 linkedSignal = links.signalForNode(selected);
            if (signalRoot.equals(linkedSignal))
            {
                links.unlinkNode(selected);
                context.method_8036().method_7353(class_2561.method_43470("Traffic signal disconnected from road node."), true);
            }
            else
            {
                links.linkNode(selected, signalRoot);
                // After a new link, a cabinet already tied to this node has its current
                // SIGNAL_PHASE applied again through applyCabinetPhase, so the change takes effect
                // without waiting for the cabinet's next phase change.
                class_2338 cabinet = SignalboundCars.findCabinetLinkedToNode(serverWorld, selected);
                if (cabinet != null && world.method_22340(cabinet))
                {
                    SignalboundCars.applyCabinetPhase(world, cabinet,
                        world.method_8320(cabinet).method_11654(ControlCabinetBlock.SIGNAL_PHASE));
                }
                context.method_8036().method_7353(class_2561.method_43470("Traffic signal connected to road node."), true);
            }
            // Cleared after both link and unlink, so each change needs a fresh node click.
            clearSelected(stack);
            return class_1269.field_5812;
        }

        if (detectorMode)
        {
            // Detector mode has no distance limit and no toggle, and clicking a detector always
            // replaces whatever was stored.
            if (state.method_27852(SignalboundCars.CONTROL_CABINET))
            {
                class_2338 detector = getSelected(stack);
                if (detector == null || !world.method_22340(detector)
                    || !SignalboundCars.isDetectionBlock(world.method_8320(detector)))
                {
                    context.method_8036().method_7353(class_2561.method_43470("Select a detector first, then click its control cabinet."), true);
                    return class_1269.field_5812;
                }
                TrafficLinkState.get(serverWorld).linkCabinetDetector(clicked, detector);
                // Schedules a block tick for the cabinet one game tick after the link is recorded.
                world.method_39279(clicked, SignalboundCars.CONTROL_CABINET, 1);
                clearSelected(stack);
                context.method_8036().method_7353(class_2561.method_43470("Detector connected to control cabinet."), true);
                return class_1269.field_5812;
            }
            if (SignalboundCars.isDetectionBlock(state))
            {
                select(stack, clicked);
                context.method_8036().method_7353(class_2561.method_43470("Detector selected. Click a traffic control cabinet to connect it."), true);
                return class_1269.field_5812;
            }
            return class_1269.field_5811;
        }

        // Route mode, used when no flag is set, reacts only to road node clicks.
        if (!state.method_27852(SignalboundCars.ROAD_NODE))
            return class_1269.field_5811;
        class_2338 selected = getSelected(stack);
        // A missing or no-longer-valid first node makes this click the new first node instead of
        // producing an error.
        if (selected == null || !world.method_22340(selected)
            || !world.method_8320(selected).method_27852(SignalboundCars.ROAD_NODE))
        {
            select(stack, clicked);
            context.method_8036().method_7353(class_2561.method_43470("Road node selected. Click another node to connect the route."), true);
            return class_1269.field_5812;
        }
        if (selected.equals(clicked))
        {
            clearSelected(stack);
            context.method_8036().method_7353(class_2561.method_43470("Node selection cleared."), true);
            return class_1269.field_5812;
        }
        if (selected.method_10262(clicked) > 1024.0)
        {
            context.method_8036().method_7353(class_2561.method_43470("Route nodes must be within 32 blocks."), true);
            return class_1269.field_5812;
        }
        TrafficLinkState links = TrafficLinkState.get(serverWorld);
        // Both ends must have fewer than 8 connections; if the selected node already has 8, the
        // click is refused even when the other node has room, and the selection stays.
        if (links.connectionCount(selected) >= 8 || links.connectionCount(clicked) >= 8)
        {
            context.method_8036().method_7353(class_2561.method_43470("A route node can have at most 8 connections."), true);
            return class_1269.field_5812;
        }
        links.connectNodes(selected, clicked);
        clearSelected(stack);
        context.method_8036().method_7353(class_2561.method_43470("Route nodes connected in both directions."), true);
        return class_1269.field_5812;
    }

    @Override
    public void method_7851(class_1799 stack, class_1937 world, List<class_2561> tooltip, class_1836 context)
    {
        // Chooses the line in the same flag order as method_7884, and adds a second line while a
        // first point is stored.
        tooltip.add(class_2561.method_43470(cabinetSignalMode
            ? "Click a control cabinet and a traffic signal to connect them; repeat to disconnect."
            : detectorMode ? "Click a camera, radar, or loop; then click a control cabinet."
            : signalMode ? "Click a road node, then a traffic signal to connect them."
                : "Click two road nodes to create a bidirectional route."));
        if (getSelected(stack) != null)
            tooltip.add(class_2561.method_43470("First connection point selected."));
    }

    /**
     * Decodes the packed long under ConnectionTarget; null when the stack has no NBT or no such
     * key, which every caller treats as nothing selected.
     */
    private static class_2338 getSelected(class_1799 stack)
    {
        class_2487 data = stack.method_7969();
        return data != null && data.method_10545("ConnectionTarget")
            ? class_2338.method_10092(data.method_10537("ConnectionTarget")) : null;
    }

    /**
     * Untyped selection for the signal, detector and route modes; it writes only ConnectionTarget
     * and leaves any existing ConnectionType in place.
     */
    private static void select(class_1799 stack, class_2338 pos)
    {
        stack.method_7948().method_10544("ConnectionTarget", pos.method_10063());
    }

    private static void select(class_1799 stack, class_2338 pos, int kind)
    {
        class_2487 data = stack.method_7948();
        data.method_10544("ConnectionTarget", pos.method_10063());
        data.method_10569("ConnectionType", kind);
    }

    private static int getSelectedKind(class_1799 stack)
    {
        class_2487 data = stack.method_7969();
        return data != null && data.method_10545("ConnectionType") ? data.method_10550("ConnectionType") : 0;
    }

    /**
     * Removes both keys and drops the whole NBT compound once it is empty, so a cleared tool
     * stacks again like a fresh one.
     */
    private static void clearSelected(class_1799 stack)
    {
        class_2487 data = stack.method_7969();
        if (data != null)
        {
            data.method_10551("ConnectionTarget");
            data.method_10551("ConnectionType");
            if (data.method_33133())
                stack.method_7980(null);
        }
    }

    /**
     * Shared ending for both click orders; callers have already checked that both ends exist. A
     * link to the cabinet's current signal is toggled off, and otherwise the new link is written
     * and the cabinet's present SIGNAL_PHASE is applied again. When the pair is too far apart, the
     * selection is kept.
     */
    private static class_1269 connectCabinetToSignal(class_1838 context, class_1799 stack,
        TrafficLinkState links, class_2338 cabinet, class_2338 signal)
    {
        if (cabinet.method_10262(signal) > 1024.0)
        {
            context.method_8036().method_7353(class_2561.method_43470("Control cabinets and traffic signals must be within 32 blocks."), true);
            return class_1269.field_5812;
        }
        class_2338 current = links.signalForCabinet(cabinet);
        if (signal.equals(current))
        {
            links.unlinkCabinetSignal(cabinet);
            context.method_8036().method_7353(class_2561.method_43470("Traffic signal disconnected from control cabinet."), true);
        }
        else
        {
            links.linkCabinetSignal(cabinet, signal);
            class_2680 cabinetState = context.method_8045().method_8320(cabinet);
            SignalboundCars.applyCabinetPhase(context.method_8045(), cabinet,
                cabinetState.method_11654(ControlCabinetBlock.SIGNAL_PHASE));
            context.method_8036().method_7353(class_2561.method_43470("Traffic signal connected to control cabinet."), true);
        }
        clearSelected(stack);
        return class_1269.field_5812;
    }

    /**
     * Resolves a clicked block to its signal root as an immutable position that is safe to store.
     * A root is returned directly. Any other traffic_signal model part searches the 9x9x9 cube
     * (729 positions) within 4 blocks on each axis, scanning from offset (-4,-4,-4) with x
     * outermost. The first root whose model is also traffic_signal wins, so when two signals are
     * that close the scan order decides. Blocks that are not traffic_signal parts give null.
     */
    private static class_2338 findSignalRoot(class_3218 world, class_2338 clicked)
    {
        if (TrafficLinkState.isSignalRoot(world, clicked))
            return clicked.method_10062();
        if (!(world.method_8320(clicked).method_26204() instanceof ModelPartBlock part)
            || !"traffic_signal".equals(part.getModelName()))
            return null;
        for (int dx = -4; dx <= 4; ++dx)
            for (int dy = -4; dy <= 4; ++dy)
                for (int dz = -4; dz <= 4; ++dz)
                {
                    class_2338 candidate = clicked.method_10069(dx, dy, dz);
                    if (TrafficLinkState.isSignalRoot(world, candidate)
                        && "traffic_signal".equals(((ModelPartBlock)world.method_8320(candidate).method_26204()).getModelName()))
                    {
                        return candidate.method_10062();
                    }
                }
        return null;
    }
}
