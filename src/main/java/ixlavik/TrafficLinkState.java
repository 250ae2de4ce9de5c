/*
 * Persists the route graph and traffic-controller links as world saved data, storing every
 * position as the packed long from method_10063. Four single-target maps link nodes and cabinets
 * to their targets, one set flags cabinets in detector mode, and an adjacency map holds node
 * connections. The connection methods update both directions and drop neighbour sets that become
 * empty, which keeps the graph symmetric. fromNbt rebuilds the maps, skips self-connections, keeps
 * detector-mode flags only for cabinets with a detector, and re-symmetrises the graph. Mutators
 * call method_80 when they change something, and the link methods call it on every call. Queries
 * unpack with method_10092 and return null or an empty list when nothing is stored.
 */
package ixlavik;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ixlavik.block.ModelPartBlock;

/**
 * Persistent server state for the selectable route graph and traffic-controller links.
 */
public final class TrafficLinkState extends net.minecraft.class_18 {
    /**
     * Key used by get to find or create the saved instance. Changing it would leave previously
     * saved links unread.
     */
    private static final String SAVE_ID = "signalbound_traffic_links";

    /**
     * Each of the four maps holds at most one target per key, so linking again replaces the old
     * target.
     */
    private final Map<Long, Long> nodeSignals = new HashMap<>();
    private final Map<Long, Long> cabinetNodes = new HashMap<>();
    private final Map<Long, Long> cabinetSignals = new HashMap<>();
    private final Map<Long, Long> cabinetDetectors = new HashMap<>();
    /**
     * Undirected adjacency: if A lists B, B also lists A, and nodes without connections have no
     * entry at all.
     */
    private final Map<Long, Set<Long>> nodeConnections = new HashMap<>();
    /**
     * After loading, holds only cabinets that also have a detector entry. unlinkCabinet and
     * unlinkCabinetDetector clear the flag together with the detector.
     */
    private final Set<Long> detectorModeCabinets = new HashSet<>();

    public static TrafficLinkState get(net.minecraft.class_3218 world) {
        // Passes fromNbt as the loader, the constructor for a fresh state, and SAVE_ID as the key.
        return world.method_17983().method_17924(
            TrafficLinkState::fromNbt,
            TrafficLinkState::new,
            SAVE_ID
        );
    }

    private static TrafficLinkState fromNbt(net.minecraft.class_2487 nbt) {
        TrafficLinkState state = new TrafficLinkState();
        // The 10 selects lists of NBT compound tags, which matches what writeLinks and method_75
        // store.
        readLinks(nbt.method_10554("NodeSignals", 10), state.nodeSignals);
        readLinks(nbt.method_10554("CabinetNodes", 10), state.cabinetNodes);
        readLinks(nbt.method_10554("CabinetSignals", 10), state.cabinetSignals);
        readLinks(nbt.method_10554("CabinetDetectors", 10), state.cabinetDetectors);
        net.minecraft.class_2499 detectorModes = nbt.method_10554("DetectorModeCabinets", 10);
        // Detector-mode entries are kept only when the cabinet already has a detector link, so
        // CabinetDetectors must be read before this loop.
        for (int i = 0; i < detectorModes.size(); i++) {
            net.minecraft.class_2487 link = detectorModes.method_10602(i);
            long cabinet = link.method_10537("Cabinet");
            if (state.cabinetDetectors.containsKey(cabinet)) {
                state.detectorModeCabinets.add(cabinet);
            }
        }

        net.minecraft.class_2499 connections = nbt.method_10554("NodeConnections", 10);
        for (int i = 0; i < connections.size(); i++) {
            net.minecraft.class_2487 link = connections.method_10602(i);
            long from = link.method_10537("From");
            long to = link.method_10537("To");
            // Self-connections are dropped, matching connectNodes, which refuses equal positions.
            if (from == to) {
                continue;
            }
            state.nodeConnections.computeIfAbsent(from, ignored -> new HashSet<>()).add(to);
        }

        // Connections are undirected; make the loaded graph symmetric.
        for (Map.Entry<Long, Set<Long>> entry : new ArrayList<>(state.nodeConnections.entrySet())) {
            for (long neighbor : entry.getValue()) {
                state.nodeConnections.computeIfAbsent(neighbor, ignored -> new HashSet<>())
                    .add(entry.getKey());
            }
        }
        return state;
    }

    /**
     * A repeated From key overwrites the earlier entry, so the last one in the list wins.
     */
    private static void readLinks(net.minecraft.class_2499 links, Map<Long, Long> target) {
        for (int i = 0; i < links.size(); i++) {
            net.minecraft.class_2487 link = links.method_10602(i);
            target.put(link.method_10537("From"), link.method_10537("To"));
        }
    }

    /**
     * Each connection is written twice, once per direction. fromNbt tolerates this because the
     * neighbour sets discard duplicates.
     */
    @Override
    public net.minecraft.class_2487 method_75(net.minecraft.class_2487 nbt) {
        nbt.method_10566("NodeSignals", writeLinks(nodeSignals));
        nbt.method_10566("CabinetNodes", writeLinks(cabinetNodes));
        nbt.method_10566("CabinetSignals", writeLinks(cabinetSignals));
        nbt.method_10566("CabinetDetectors", writeLinks(cabinetDetectors));
        net.minecraft.class_2499 detectorModes = new net.minecraft.class_2499();
        for (long cabinet : detectorModeCabinets) {
            net.minecraft.class_2487 link = new net.minecraft.class_2487();
            link.method_10544("Cabinet", cabinet);
            detectorModes.add(link);
        }
        nbt.method_10566("DetectorModeCabinets", detectorModes);

        net.minecraft.class_2499 connections = new net.minecraft.class_2499();
        for (Map.Entry<Long, Set<Long>> entry : nodeConnections.entrySet()) {
            for (long neighbor : entry.getValue()) {
                net.minecraft.class_2487 link = new net.minecraft.class_2487();
                link.method_10544("From", entry.getKey());
                link.method_10544("To", neighbor);
                connections.add(link);
            }
        }
        nbt.method_10566("NodeConnections", connections);
        return nbt;
    }

    private static net.minecraft.class_2499 writeLinks(Map<Long, Long> links) {
        net.minecraft.class_2499 list = new net.minecraft.class_2499();
        for (Map.Entry<Long, Long> entry : links.entrySet()) {
            net.minecraft.class_2487 link = new net.minecraft.class_2487();
            link.method_10544("From", entry.getKey());
            link.method_10544("To", entry.getValue());
            list.add(link);
        }
        return list;
    }

    /**
     * The four lookups here share one pattern: a packed-key map read, unpacked to a position, or
     * null when the key has no link.
     */
    public net.minecraft.class_2338 signalForNode(net.minecraft.class_2338 node) {
        Long packed = nodeSignals.get(node.method_10063());
        return packed == null ? null : net.minecraft.class_2338.method_10092(packed);
    }

    public net.minecraft.class_2338 nodeForCabinet(net.minecraft.class_2338 cabinet) {
        Long packed = cabinetNodes.get(cabinet.method_10063());
        return packed == null ? null : net.minecraft.class_2338.method_10092(packed);
    }

    public net.minecraft.class_2338 signalForCabinet(net.minecraft.class_2338 cabinet) {
        Long packed = cabinetSignals.get(cabinet.method_10063());
        return packed == null ? null : net.minecraft.class_2338.method_10092(packed);
    }

    public net.minecraft.class_2338 detectorForCabinet(net.minecraft.class_2338 cabinet) {
        Long packed = cabinetDetectors.get(cabinet.method_10063());
        return packed == null ? null : net.minecraft.class_2338.method_10092(packed);
    }

    /**
     * Linear scan that checks direct cabinet-to-signal links first, then cabinets whose linked
     * node has this signal. It returns the first match in HashMap order, so when several cabinets
     * qualify, which one is returned is not fixed.
     */
    public net.minecraft.class_2338 cabinetForSignal(net.minecraft.class_2338 signal) {
        for (Map.Entry<Long, Long> entry : cabinetSignals.entrySet()) {
            if (entry.getValue() == signal.method_10063()) {
                return net.minecraft.class_2338.method_10092(entry.getKey());
            }
        }
        for (Map.Entry<Long, Long> entry : cabinetNodes.entrySet()) {
            Long linkedSignal = nodeSignals.get(entry.getValue());
            if (linkedSignal != null && linkedSignal == signal.method_10063()) {
                return net.minecraft.class_2338.method_10092(entry.getKey());
            }
        }
        return null;
    }

    /**
     * Returns a fresh list in set iteration order. The no-connection case returns the immutable
     * List.of(), so callers must not add to the result.
     */
    public List<net.minecraft.class_2338> connectedNodes(net.minecraft.class_2338 node) {
        Set<Long> packed = nodeConnections.get(node.method_10063());
        if (packed == null || packed.isEmpty()) {
            return List.of();
        }
        List<net.minecraft.class_2338> result = new ArrayList<>(packed.size());
        for (long neighbor : packed) {
            result.add(net.minecraft.class_2338.method_10092(neighbor));
        }
        return result;
    }

    public int connectionCount(net.minecraft.class_2338 node) {
        Set<Long> neighbors = nodeConnections.get(node.method_10063());
        return neighbors == null ? 0 : neighbors.size();
    }

    public boolean isConnected(net.minecraft.class_2338 first, net.minecraft.class_2338 second) {
        Set<Long> neighbors = nodeConnections.get(first.method_10063());
        return neighbors != null && neighbors.contains(second.method_10063());
    }

    /** True when any route node connection exists. */
    public boolean hasNodeConnections() {
        return !nodeConnections.isEmpty();
    }

    /**
     * Adds both directions and returns true if either set gained an entry. Connecting A and B
     * twice returns true and then false, calling method_80 only the first time.
     */
    public boolean connectNodes(net.minecraft.class_2338 first, net.minecraft.class_2338 second) {
        if (first.equals(second)) {
            return false;
        }
        boolean changed = nodeConnections.computeIfAbsent(first.method_10063(), ignored -> new HashSet<>())
            .add(second.method_10063());
        changed |= nodeConnections.computeIfAbsent(second.method_10063(), ignored -> new HashSet<>())
            .add(first.method_10063());
        if (changed) {
            this.method_80();
        }
        return changed;
    }

    /** Remove a route node's connections without touching its signal or cabinet links. */
    public boolean unlinkNodeConnections(net.minecraft.class_2338 node) {
        Set<Long> neighbors = nodeConnections.remove(node.method_10063());
        if (neighbors == null) {
            return false;
        }
        for (long neighbor : neighbors) {
            Set<Long> reverse = nodeConnections.get(neighbor);
            if (reverse != null) {
                reverse.remove(node.method_10063());
                if (reverse.isEmpty()) {
                    nodeConnections.remove(neighbor);
                }
            }
        }
        this.method_80();
        return true;
    }

    /**
     * Removes the pair in both directions. Either side may already lack an entry, and an empty set
     * left on either side is removed.
     */
    public boolean disconnectNodes(net.minecraft.class_2338 first, net.minecraft.class_2338 second) {
        Set<Long> firstNeighbors = nodeConnections.get(first.method_10063());
        Set<Long> secondNeighbors = nodeConnections.get(second.method_10063());
        boolean changed = firstNeighbors != null && firstNeighbors.remove(second.method_10063());
        changed |= secondNeighbors != null && secondNeighbors.remove(first.method_10063());
        if (firstNeighbors != null && firstNeighbors.isEmpty()) {
            nodeConnections.remove(first.method_10063());
        }
        if (secondNeighbors != null && secondNeighbors.isEmpty()) {
            nodeConnections.remove(second.method_10063());
        }
        if (changed) {
            this.method_80();
        }
        return changed;
    }

    /**
     * Clears the node's signal link, its connections and every cabinet linked to it; the map is
     * copied so keys can be removed during the scan. Those cabinets keep their signal and detector
     * links. unlinkNodeConnections already calls method_80 itself when it removes anything.
     */
    public void removeNode(net.minecraft.class_2338 node) {
        boolean changed = nodeSignals.remove(node.method_10063()) != null;
        changed |= unlinkNodeConnections(node);
        for (Map.Entry<Long, Long> entry : new ArrayList<>(cabinetNodes.entrySet())) {
            if (entry.getValue() == node.method_10063()) {
                cabinetNodes.remove(entry.getKey());
                changed = true;
            }
        }
        if (changed) {
            this.method_80();
        }
    }

    /**
     * The link methods here do no validation of the target. They overwrite any earlier target,
     * always call method_80, and always return true.
     */
    public boolean linkNode(net.minecraft.class_2338 node, net.minecraft.class_2338 signalRoot) {
        nodeSignals.put(node.method_10063(), signalRoot.method_10063());
        this.method_80();
        return true;
    }

    public boolean linkCabinet(net.minecraft.class_2338 cabinet, net.minecraft.class_2338 node) {
        cabinetNodes.put(cabinet.method_10063(), node.method_10063());
        this.method_80();
        return true;
    }

    public boolean linkCabinetSignal(net.minecraft.class_2338 cabinet, net.minecraft.class_2338 signalRoot) {
        cabinetSignals.put(cabinet.method_10063(), signalRoot.method_10063());
        this.method_80();
        return true;
    }

    public boolean linkCabinetDetector(net.minecraft.class_2338 cabinet, net.minecraft.class_2338 detector) {
        cabinetDetectors.put(cabinet.method_10063(), detector.method_10063());
        this.method_80();
        return true;
    }

    /**
     * Compares the unboxed packed value, and returns false when the cabinet has no detector.
     */
    public boolean isDetectorLinked(net.minecraft.class_2338 cabinet, net.minecraft.class_2338 detector) {
        Long packed = cabinetDetectors.get(cabinet.method_10063());
        return packed != null && packed == detector.method_10063();
    }

    public boolean isDetectorMode(net.minecraft.class_2338 cabinet) {
        return detectorModeCabinets.contains(cabinet.method_10063());
    }

    /**
     * Calls method_80 only when the set actually changed. Enabling does not check for a detector
     * link, but unlinkCabinetDetector removes the flag.
     */
    public void setDetectorMode(net.minecraft.class_2338 cabinet, boolean enabled) {
        boolean changed = enabled
            ? detectorModeCabinets.add(cabinet.method_10063())
            : detectorModeCabinets.remove(cabinet.method_10063());
        if (changed) {
            this.method_80();
        }
    }

    /**
     * Removes only the signal link; connections and cabinet links to this node stay.
     */
    public void unlinkNode(net.minecraft.class_2338 node) {
        if (nodeSignals.remove(node.method_10063()) != null) {
            this.method_80();
        }
    }

    /**
     * Clears all four cabinet entries in one call, calling method_80 once if any existed.
     */
    public void unlinkCabinet(net.minecraft.class_2338 cabinet) {
        boolean changed = cabinetNodes.remove(cabinet.method_10063()) != null;
        changed |= cabinetSignals.remove(cabinet.method_10063()) != null;
        changed |= cabinetDetectors.remove(cabinet.method_10063()) != null;
        changed |= detectorModeCabinets.remove(cabinet.method_10063());
        if (changed) {
            this.method_80();
        }
    }

    /**
     * Leaves the cabinet's node and detector links untouched.
     */
    public void unlinkCabinetSignal(net.minecraft.class_2338 cabinet) {
        if (cabinetSignals.remove(cabinet.method_10063()) != null) {
            this.method_80();
        }
    }

    public void unlinkCabinetDetector(net.minecraft.class_2338 cabinet) {
        // Removing the detector also removes detector mode, matching the rule fromNbt applies on
        // load.
        boolean changed = cabinetDetectors.remove(cabinet.method_10063()) != null;
        changed |= detectorModeCabinets.remove(cabinet.method_10063());
        if (changed) {
            this.method_80();
        }
    }

    public static boolean isSignalRoot(net.minecraft.class_3218 world, net.minecraft.class_2338 pos) {
        // Evaluation stops early: the block is read only when method_22340 returns true, and it
        // must be a ModelPartBlock whose hasSignalPhase returns true.
        return world.method_22340(pos)
            && world.method_8320(pos).method_26204() instanceof ModelPartBlock model
            && model.hasSignalPhase();
    }
}
