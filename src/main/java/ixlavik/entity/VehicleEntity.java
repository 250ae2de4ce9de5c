/*
 * A rideable vehicle entity. On each update it turns one rider's forward and strafe inputs into
 * horizontal velocity, or, when the synced autopilot flag is set on the server, steers itself
 * toward road-node blocks. Both modes probe blocks ahead along the current heading. A signal phase
 * of 0 or a positive hasRedstoneSignalAhead stops forward motion, and phase 1 caps it. Autopilot
 * picks targets through findNextRouteNode, which prefers links stored in TrafficLinkState and uses
 * the last two reached nodes to avoid turning back. Damage on the server drops MAIN_ITEM and
 * discards the entity.
 */
package ixlavik.entity;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_4050;

import ixlavik.SignalboundCars;
import ixlavik.TrafficLinkState;
import ixlavik.block.ModelPartBlock;

public class VehicleEntity extends class_1297 {
    /**
     * Re-entry guard for method_5643. It is true only while the drop and discard run, so a nested
     * call during that window returns early without a second drop.
     */
    private boolean discarding = false;
    // Ticks after mounting during which exit requests are ignored.
    private int mountGraceTicks = 0;

    /**
     * Synced boolean read and written through field_6011, persisted under the "Autopilot" key by
     * the two NBT methods below.
     */
    private static final class_2940<Boolean> AUTOPILOT =
            class_2945.method_12791(VehicleEntity.class, class_2943.field_13323);

    /**
     * The node being steered toward. Null means a new one is searched for on the next tick that is
     * a multiple of 10. It is cleared on arrival and when autopilot is switched off.
     */
    private class_2338 routeTarget;
    /**
     * lastRouteNode is the most recently reached node and previousRouteNode the one before it.
     * Route searches use them to leave a node by a link other than the one arrived on, and the
     * block scan skips nodes within 2.0 of either.
     */
    private class_2338 lastRouteNode;
    private class_2338 previousRouteNode;

    /**
     * Pose saved when a player mounts and restored on dismount. It is null when nothing is saved.
     */
    private class_4050 previousPassengerPose;

    public boolean clientAscend = false;
    /**
     * Raised from outside and consumed in method_5773 on the server: discarded during the mount
     * grace period, otherwise it dismounts the player.
     */
    public boolean clientExit = false;

    public VehicleEntity(class_1299<? extends VehicleEntity> type, class_1937 world) {
        super(type, world);
        method_5875(false);
    }

    @Override
    protected void method_5693() {
        // The autopilot flag starts as false.
        this.field_6011.method_12784(AUTOPILOT, false);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        // Restores the flag from the same "Autopilot" key that method_5652 writes.
        this.field_6011.method_12778(AUTOPILOT, nbt.method_10577("Autopilot"));
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10556("Autopilot", isAutopilot());
    }

    @Override
    public boolean method_30948() {
        return !method_31481();
    }

    @Override
    public boolean method_5810() {
        return true;
    }

    @Override
    public boolean method_5863() {
        return !method_31481();
    }

    public boolean isAutopilot() {
        return this.field_6011.method_12789(AUTOPILOT);
    }

    /**
     * Turning autopilot off also clears all route memory, so a later switch-on starts a fresh
     * search. Turning it on keeps whatever route state remains.
     */
    public void setAutopilot(boolean enabled) {
        this.field_6011.method_12778(AUTOPILOT, enabled);

        if (!enabled) {
            routeTarget = null;
            lastRouteNode = null;
            previousRouteNode = null;
        }
    }

    @Override
    protected boolean method_5818(class_1297 passenger) {
        // Only one passenger at a time, and only a class_1657.
        return this.method_5685().isEmpty() && passenger instanceof class_1657;
    }

    @Override
    protected void method_5627(class_1297 passenger) {
        // The pose is saved before it is overwritten so that method_5793 can put it back.
        if (passenger instanceof class_1657 player) {
            previousPassengerPose = player.method_18376();
            player.method_18380(class_4050.field_40118);
        }

        super.method_5627(passenger);
        // Set after the super call. For the next 10 server ticks with a class_3222 rider, exit
        // requests are cleared instead of acted on; for example, clientExit raised 3 ticks after
        // mounting is ignored.
        mountGraceTicks = 10;
    }

    public class_1309 method_5642() {
        // Yields the first passenger only when it is a class_1309, otherwise null.
        return this.method_31483() instanceof class_1309 living ? living : null;
    }

    @Override
    public void method_5865(class_1297 passenger, class_1297.class_4738 positionUpdater) {
        if (this.method_5626(passenger)) {
            // Places its own passenger 0.82 above the vehicle's position and leaves other entities
            // untouched.
            positionUpdater.accept(passenger, this.method_23317(), this.method_23318() + 0.82D, this.method_23321());
        }
    }

    @Override
    protected void method_5793(class_1297 passenger) {
        // Only restores the pose when one was saved, then forgets it so it is not applied twice.
        if (passenger instanceof class_1657 player && previousPassengerPose != null) {
            player.method_18380(previousPassengerPose);
            previousPassengerPose = null;
        }

        super.method_5793(passenger);
    }

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        // A vehicle that already carries someone, or a player already riding, is refused with
        // field_5811.
        if (method_5782() || player.method_5765()) {
            return class_1269.field_5811;
        }

        // Mounting happens only where method_8608 is false, while both sides report field_5812.
        if (!method_37908().method_8608()) {
            player.method_5804(this);
        }

        return class_1269.field_5812;
    }

    @Override
    public void method_5773() {
        super.method_5773();

        class_1937 world = method_37908();
        class_1297 passenger = this.method_31483();

        // Exit handling runs only on the server and only for a class_3222 rider. Setting passenger
        // to null makes the rest of this tick treat the car as unridden.
        if (!world.method_8608() && passenger instanceof class_3222 player) {
            if (mountGraceTicks > 0) {
                mountGraceTicks--;
                clientExit = false;
            } else if (clientExit) {
                clientExit = false;
                player.method_5848();
                passenger = null;
            }
        }

        class_243 velocity = this.method_18798();

        if (passenger instanceof class_1309 rider && !isAutopilot()) {
            float forward = rider.field_6250;
            float strafe = rider.field_6212;
            // Degrees to radians (π/180), because the trig helpers below take radians.
            float yaw = rider.method_36454() * 0.017453292F;

            // -1 means no signal block was found ahead.
            int signalPhase = trafficSignalAhead(yaw);

            // Only positive forward input is limited, so reversing and strafing still work at a
            // red signal. Under phase 1, an input of 1.0 becomes 0.30, giving 0.144 along the
            // heading.
            if (forward > 0.0F && (signalPhase == 0 || hasRedstoneSignalAhead(yaw))) {
                forward = 0.0F;
            } else if (forward > 0.0F && signalPhase == 1) {
                forward = Math.min(forward, 0.30F);
            }

            // Checked independently after the block signal, so the stricter of the two limits
            // wins.
            int linkedNodePhase = linkedNodeSignalAhead(yaw);

            if (forward > 0.0F && linkedNodePhase == 0) {
                forward = 0.0F;
            } else if (forward > 0.0F && linkedNodePhase == 1) {
                forward = Math.min(forward, 0.30F);
            }

            // The heading vector is (-sin, cos) scaled by 0.48 for forward input, and the
            // perpendicular (cos, sin) is scaled by 0.28 for strafe. For example, yaw 0 with
            // forward 1 gives mx 0 and mz 0.48.
            double mx = (-class_3532.method_15374(yaw) * forward * 0.48D) + (class_3532.method_15362(yaw) * strafe * 0.28D);
            double mz = (class_3532.method_15362(yaw) * forward * 0.48D) + (class_3532.method_15374(yaw) * strafe * 0.28D);

            this.method_36456(rider.method_36454());
            velocity = new class_243(mx, velocity.field_1351, mz);

        } else if (isAutopilot() && !world.method_8608()) {
            velocity = tickAutopilot(velocity);
        } else if (isAutopilot()) {
            velocity = this.method_18798();
        } else {
            // With no rider and no autopilot, horizontal speed decays by 0.91 per tick, for
            // example 0.48, then 0.437, then 0.398.
            velocity = new class_243(velocity.field_1352 * 0.91D, velocity.field_1351, velocity.field_1350 * 0.91D);
        }

        // Unless method_5740 is true, 0.08 is subtracted from vertical velocity every tick.
        if (!method_5740()) {
            velocity = velocity.method_1031(0.0D, -0.08D, 0.0D);
        }

        this.method_18799(velocity);
        this.method_5784(class_1313.field_6308, this.method_18798());

        // Downward speed is zeroed when method_24828 is true, so it does not keep growing.
        if (this.method_24828() && this.method_18798().field_1351 < 0.0D) {
            this.method_18800(this.method_18798().field_1352, 0.0D, this.method_18798().field_1350);
        }

        this.field_6007 = true;
    }

    /**
     * Samples the heading in steps of 0.6 from 1.4 up to 2.6 blocks. Each block column is checked
     * from one below to two above the vehicle's floor height, skipping columns whose chunk
     * (coordinate >> 4) isn't loaded.
     */
    private boolean hasRedstoneSignalAhead(float yaw) {
        double dx = -class_3532.method_15374(yaw);
        double dz = class_3532.method_15362(yaw);

        for (double distance = 1.4D; distance <= 2.6D; distance += 0.6D) {
            int x = class_3532.method_15357(this.method_23317() + dx * distance);
            int z = class_3532.method_15357(this.method_23321() + dz * distance);
            int baseY = class_3532.method_15357(this.method_23318());

            if (!method_37908().method_8393(x >> 4, z >> 4)) {
                continue;
            }

            for (int y = baseY - 1; y <= baseY + 2; y++) {
                class_2338 pos = new class_2338(x, y, z);

                if (method_37908().method_49803(pos)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Walks the heading in steps of 0.45 from 1.4 up to at most 3.2 blocks, using the same column
     * and height window. It returns the SIGNAL_PHASE of the first ModelPartBlock with
     * hasSignalPhase, nearest sample first and lowest y first, or -1 if none is found.
     */
    private int trafficSignalAhead(float yaw) {
        double dx = -class_3532.method_15374(yaw);
        double dz = class_3532.method_15362(yaw);

        for (double distance = 1.4D; distance <= 3.2D; distance += 0.45D) {
            int x = class_3532.method_15357(this.method_23317() + dx * distance);
            int z = class_3532.method_15357(this.method_23321() + dz * distance);
            int baseY = class_3532.method_15357(this.method_23318());

            if (!method_37908().method_8393(x >> 4, z >> 4)) {
                continue;
            }

            for (int y = baseY - 1; y <= baseY + 2; y++) {
                class_2338 pos = new class_2338(x, y, z);
                class_2680 state = method_37908().method_8320(pos);

                if (state.method_26204() instanceof ModelPartBlock part && part.hasSignalPhase()) {
                    return state.method_11654(ModelPartBlock.SIGNAL_PHASE);
                }
            }
        }

        return -1;
    }

    /**
     * Reaches farther, from 1.0 to 5.5 in steps of 0.5, giving ten samples. ROAD_NODE blocks whose
     * getNodeSignalPhase is negative are passed over and the search continues, so -1 means no node
     * ahead reports a phase.
     */
    private int linkedNodeSignalAhead(float yaw) {
        double dx = -class_3532.method_15374(yaw);
        double dz = class_3532.method_15362(yaw);

        for (double distance = 1.0D; distance <= 5.5D; distance += 0.5D) {
            int x = class_3532.method_15357(this.method_23317() + dx * distance);
            int z = class_3532.method_15357(this.method_23321() + dz * distance);
            int baseY = class_3532.method_15357(this.method_23318());

            if (!method_37908().method_8393(x >> 4, z >> 4)) {
                continue;
            }

            for (int y = baseY - 1; y <= baseY + 2; y++) {
                class_2338 node = new class_2338(x, y, z);

                if (!method_37908().method_8320(node).method_27852(SignalboundCars.ROAD_NODE)) {
                    continue;
                }

                int phase = SignalboundCars.getNodeSignalPhase(method_37908(), node);

                if (phase >= 0) {
                    return phase;
                }
            }
        }

        return -1;
    }

    /**
     * Returns the new velocity and always keeps the current vertical component. Only the
     * horizontal part is computed here.
     */
    private class_243 tickAutopilot(class_243 current) {
        // Every 10 ticks, pick a new target if the current one is missing or no longer a road node.
        if (field_6012 % 10 == 0 && (routeTarget == null || !method_37908().method_22340(routeTarget) || !method_37908().method_8320(routeTarget).method_27852(SignalboundCars.ROAD_NODE))) {
            routeTarget = findNextRouteNode();
        }

        // Without a target the car slows by 0.75 per tick until the next lookup, which happens at
        // most every 10 ticks.
        if (routeTarget == null) {
            return new class_243(current.field_1352 * 0.75D, current.field_1351, current.field_1350 * 0.75D);
        }

        double dx = (routeTarget.method_10263() + 0.5D) - this.method_23317();
        double dz = (routeTarget.method_10260() + 0.5D) - this.method_23321();
        double distance = Math.sqrt(dx * dx + dz * dz);

        // The phase of the target node itself, which can stop the car before it gets close enough
        // to arrive.
        int linkedSignalPhase = SignalboundCars.getNodeSignalPhase(method_37908(), routeTarget);

        // A red target within 4.5 blocks halts the car short of the node. Because this test
        // precedes the arrival check, the car never reaches a red node.
        if (linkedSignalPhase == 0 && distance < 4.5D) {
            return new class_243(0.0D, current.field_1351, 0.0D);
        }

        // Arrival radius is 1.2. The history shifts by one, and the cleared target makes the next
        // multiple-of-10 tick pick the next node.
        if (distance < 1.2D) {
            previousRouteNode = lastRouteNode;
            lastRouteNode = routeTarget;
            routeTarget = null;
            return new class_243(0.0D, current.field_1351, 0.0D);
        }

        float targetYaw = (float) (class_3532.method_15349(dz, dx) * (180.0D / Math.PI)) - 90.0F;
        // The heading turns toward the target by yawError, limited to the range -4 to 4 degrees
        // each tick, so a sharp turn is spread over several ticks.
        float yawError = class_3532.method_15393(targetYaw - this.method_36454());

        this.method_36456(this.method_36454() + class_3532.method_15363(yawError, -4.0F, 4.0F));

        // Signals are probed along the heading after this tick's turn, not the old one.
        int signalPhase = trafficSignalAhead(this.method_36454() * 0.017453292F);

        if (signalPhase == 0 || hasRedstoneSignalAhead(this.method_36454() * 0.017453292F)) {
            return new class_243(0.0D, current.field_1351, 0.0D);
        }

        // Speed is 0.08 when either the signal ahead or the target node is in phase 1, else 0.19,
        // then capped at 0.12 per block of distance. At 1.3 blocks, 0.19 becomes 0.156, so the car
        // eases into the node.
        double speed = signalPhase == 1 || linkedSignalPhase == 1 ? 0.08D : 0.19D;
        speed = Math.min(speed, distance * 0.12D);

        float yaw = this.method_36454() * 0.017453292F;

        // Moves along the car's own heading rather than straight at the target, so steering lag
        // shows as a curve.
        return new class_243(
                -class_3532.method_15374(yaw) * speed,
                current.field_1351,
                class_3532.method_15362(yaw) * speed
        );
    }

    /**
     * Tries these in order: a linked neighbour of lastRouteNode, then the nearest linked node,
     * then the nearest ROAD_NODE not near lastRouteNode or previousRouteNode. The first two need a
     * class_3218 world. If lastRouteNode has links but none qualifies, null is returned without
     * scanning.
     */
    private class_2338 findNextRouteNode() {
        class_2338 origin = this.method_24515();

        if (method_37908() instanceof class_3218 serverWorld) {
            TrafficLinkState links = TrafficLinkState.get(serverWorld);

            if (lastRouteNode != null && links.connectionCount(lastRouteNode) > 0) {
                return nearestConnectedNode(links, lastRouteNode, previousRouteNode);
            }

            class_2338 nearestNetworkNode = findNearestLinkedNode(origin, links);

            if (nearestNetworkNode != null) {
                return nearestNetworkNode;
            }
        }

        class_2338 best = null;
        double bestDistance = Double.MAX_VALUE;

        // The fallback scan covers a 25 by 25 area of columns and six heights (-2 to +3) around
        // the vehicle, 3750 positions, and skips unloaded chunks.
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                int worldX = origin.method_10263() + x;
                int worldZ = origin.method_10260() + z;

                if (!method_37908().method_8393(worldX >> 4, worldZ >> 4)) {
                    continue;
                }

                for (int y = -2; y <= 3; y++) {
                    class_2338 candidate = origin.method_10069(x, y, z);

                    if (!method_37908().method_8320(candidate).method_27852(SignalboundCars.ROAD_NODE)) {
                        continue;
                    }

                    // && binds tighter than ||, so a candidate is skipped when it is within 2.0 of
                    // either remembered node.
                    if (lastRouteNode != null && candidate.method_19771(lastRouteNode, 2.0D)
                            || previousRouteNode != null && candidate.method_19771(previousRouteNode, 2.0D)) {
                        continue;
                    }

                    double distance = candidate.method_40081(this.method_23317(), this.method_23318(), this.method_23321());

                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = candidate.method_10062();
                    }
                }
            }
        }

        return best;
    }

    /**
     * Uses the same 25 by 25 by 6 scan as the fallback but keeps only nodes with at least one
     * link. History is ignored here, so the nearest linked node wins even if it was just visited.
     */
    private class_2338 findNearestLinkedNode(class_2338 origin, TrafficLinkState links) {
        class_2338 best = null;
        double bestDistance = Double.MAX_VALUE;

        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                int worldX = origin.method_10263() + x;
                int worldZ = origin.method_10260() + z;

                if (!method_37908().method_8393(worldX >> 4, worldZ >> 4)) {
                    continue;
                }

                for (int y = -2; y <= 3; y++) {
                    class_2338 candidate = origin.method_10069(x, y, z);

                    if (!method_37908().method_8320(candidate).method_27852(SignalboundCars.ROAD_NODE)) {
                        continue;
                    }

                    if (links.connectionCount(candidate) == 0) {
                        continue;
                    }

                    double distance = candidate.method_40081(this.method_23317(), this.method_23318(), this.method_23321());

                    if (distance < bestDistance) {
                        best = candidate.method_10062();
                        bestDistance = distance;
                    }
                }
            }
        }

        return best;
    }

    /**
     * The first pass takes the nearest linked neighbour other than previous. It returns null when
     * no neighbour is loaded and still a ROAD_NODE, and tickAutopilot then coasts to a stop.
     */
    private class_2338 nearestConnectedNode(TrafficLinkState links, class_2338 origin, class_2338 previous) {
        class_2338 best = null;
        double bestDistance = Double.MAX_VALUE;

        for (class_2338 candidate : links.connectedNodes(origin)) {
            if (previous != null && candidate.equals(previous)) {
                continue;
            }

            // Links can point at positions that are unloaded or no longer hold a ROAD_NODE, so
            // those are skipped.
            if (!method_37908().method_22340(candidate) || !method_37908().method_8320(candidate).method_27852(SignalboundCars.ROAD_NODE)) {
                continue;
            }

            double distance = candidate.method_40081(this.method_23317(), this.method_23318(), this.method_23321());

            if (distance < bestDistance) {
                best = candidate.method_10062();
                bestDistance = distance;
            }
        }

        // Fall back to the previous node when it is the only way on.
        if (best == null) {
            for (class_2338 candidate : links.connectedNodes(origin)) {
                if (!method_37908().method_22340(candidate) || !method_37908().method_8320(candidate).method_27852(SignalboundCars.ROAD_NODE)) {
                    continue;
                }

                double distance = candidate.method_40081(this.method_23317(), this.method_23318(), this.method_23321());

                if (distance < bestDistance) {
                    best = candidate.method_10062();
                    bestDistance = distance;
                }
            }
        }

        return best;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // On the client, and during a nested call, the method reports true and does nothing else.
        if (method_37908().method_8608() || discarding) {
            return true;
        }

        discarding = true;

        if (SignalboundCars.MAIN_ITEM != null) {
            // The drop is skipped when MAIN_ITEM is null, but the vehicle is still discarded.
            method_5775(new class_1799(SignalboundCars.MAIN_ITEM));
        }

        method_5650(class_1297.class_5529.field_26998);
        discarding = false;
        return true;
    }
}
