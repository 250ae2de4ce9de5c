// Stand-in for Minecraft's Entity (intermediary class_1297): position, motion, riding, data tracker and NBT.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class class_1297 {
    private static int nextId = 1;

    private final class_1299<?> type;
    private class_1937 world;
    private final int id = nextId++;
    protected final class_2945 field_6011;
    public int field_6012;
    public float field_5982;
    public boolean field_6007;
    private double x, y, z;
    private float yaw, pitch;
    private class_243 velocity = class_243.field_1353;
    private boolean onGround;
    private boolean noGravity;
    private boolean removed;
    private boolean sneaking;
    private class_4050 pose = class_4050.field_18076;
    @Nullable
    private class_1297 vehicle;
    private final List<class_1297> passengers = new ArrayList<>();

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.field_6011 = new class_2945();
        method_5693();
    }

    protected abstract void method_5693();

    protected abstract void method_5749(class_2487 nbt);

    protected abstract void method_5652(class_2487 nbt);

    /** writeNbt */
    public class_2487 method_5647(class_2487 nbt) {
        // Position and yaw are stored as flat X, Y, Z and Yaw doubles plus NoGravity, unlike the
        // game, which writes Pos, Motion and Rotation lists among much else.
        nbt.method_10549("X", x);
        nbt.method_10549("Y", y);
        nbt.method_10549("Z", z);
        nbt.method_10549("Yaw", yaw);
        nbt.method_10556("NoGravity", noGravity);
        method_5652(nbt);
        return nbt;
    }

    /** readNbt */
    public void method_5651(class_2487 nbt) {
        // Pitch always comes back as zero, because only Yaw is stored.
        method_5808(nbt.method_10574("X"), nbt.method_10574("Y"), nbt.method_10574("Z"), (float) nbt.method_10574("Yaw"), 0.0F);
        noGravity = nbt.method_10577("NoGravity");
        method_5749(nbt);
    }

    /**
     * Tick here only copies the yaw into field_5982, while the game's base entity tick also
     * updates previous position, fire, portals and more.
     */
    public void method_5773() {
        field_5982 = yaw;
    }

    public boolean method_30948() { return false; }

    public boolean method_5810() { return false; }

    public boolean method_5863() { return false; }

    public boolean method_31481() { return removed; }

    public boolean method_5805() { return !removed; }

    public void method_5875(boolean value) { noGravity = value; }

    public boolean method_5740() { return noGravity; }

    public class_243 method_18798() { return velocity; }

    public void method_18799(class_243 value) { velocity = value; }

    public void method_18800(double vx, double vy, double vz) { velocity = new class_243(vx, vy, vz); }

    /** move: adds the motion and lands on top of a solid block below; no other collision. */
    public void method_5784(class_1313 type, class_243 motion) {
        double targetY = y + motion.field_1351;
        double nx = x + motion.field_1352, nz = z + motion.field_1350;
        onGround = false;
        if (motion.field_1351 <= 0.0) {
            int top = class_3532.method_15357(y - 1.0E-7);
            for (int by = top; by >= class_3532.method_15357(targetY) - 1; by--) {
                class_2338 pos = new class_2338(class_3532.method_15357(nx), by, class_3532.method_15357(nz));
                class_2680 state = world.method_8320(pos);
                class_265 shape = state.method_26220(world, pos);
                if (!shape.method_1110() && by + shape.maxY() >= targetY && by + shape.maxY() <= y + 1.0E-7) {
                    targetY = by + shape.maxY();
                    onGround = true;
                    velocity = new class_243(velocity.field_1352, 0.0, velocity.field_1350);
                    break;
                }
            }
        }
        method_5814(nx, targetY, nz);
    }

    public boolean method_24828() { return onGround; }

    public double method_23317() { return x; }

    public double method_23318() { return y; }

    public double method_23321() { return z; }

    public class_2338 method_24515() {
        return new class_2338(class_3532.method_15357(x), class_3532.method_15357(y), class_3532.method_15357(z));
    }

    public float method_36454() { return yaw; }

    public void method_36456(float value) { yaw = value; }

    /** setPosition */
    public void method_5814(double px, double py, double pz) {
        x = px;
        y = py;
        z = pz;
    }

    public void method_5808(double px, double py, double pz, float newYaw, float newPitch) {
        method_5814(px, py, pz);
        yaw = newYaw;
        pitch = newPitch;
        field_5982 = newYaw;
    }

    public class_238 method_5829() {
        double half = type.method_17685().field_18067 / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + type.method_17685().field_18068, z + half);
    }

    public int method_5628() { return id; }

    public class_1937 method_37908() { return world; }

    /** setWorld */
    public void method_51502(class_1937 value) { world = value; }

    public class_1299<?> method_5864() { return type; }

    public double method_5649(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double method_5858(class_1297 other) {
        return method_5649(other.x, other.y, other.z);
    }

    public List<class_1297> method_5685() { return List.copyOf(passengers); }

    protected boolean method_5818(class_1297 passenger) { return passengers.isEmpty(); }

    protected void method_5627(class_1297 passenger) {
        if (passenger.method_5854() != this) throw new IllegalStateException("Use x.startRiding(y), not y.addPassenger(x)");
        passengers.add(passenger);
    }

    protected void method_5793(class_1297 passenger) {
        if (passenger.vehicle == this) throw new IllegalStateException("Use x.stopRiding(y), not y.removePassenger(x)");
        passengers.remove(passenger);
    }

    public boolean method_5804(class_1297 target) {
        // No loop check stops an entity from riding one that already rides it, unlike the game,
        // which walks the vehicle chain before accepting a ride.
        if (target == vehicle || sneaking || !target.method_5818(this)) return false;
        if (vehicle != null) method_5848();
        method_18380(class_4050.field_18076);
        vehicle = target;
        target.method_5627(this);
        return true;
    }

    public void method_5848() {
        if (vehicle == null) return;
        class_1297 old = vehicle;
        vehicle = null;
        old.method_5793(this);
        // A living rider on the server is set on top of the old vehicle, not at the free dismount
        // spot the game searches for.
        if (!world.method_8608() && this instanceof class_1309) {
            method_5814(old.x, old.y + old.type.method_17685().field_18068, old.z);
        }
    }

    /** removeAllPassengers */
    public void method_5772() {
        for (class_1297 passenger : method_5685()) passenger.method_5848();
    }

    @Nullable
    public class_1297 method_5854() { return vehicle; }

    public boolean method_5765() { return vehicle != null; }

    public boolean method_5782() { return !passengers.isEmpty(); }

    public boolean method_5626(class_1297 entity) { return passengers.contains(entity); }

    @Nullable
    public class_1297 method_31483() { return passengers.isEmpty() ? null : passengers.get(0); }

    @Nullable
    public class_1309 method_5642() { return null; }

    public void method_5865(class_1297 passenger, class_4738 updater) {
        if (method_5626(passenger)) updater.accept(passenger, x, y + type.method_17685().field_18068, z);
    }

    public class_1269 method_5688(class_1657 player, class_1268 hand) { return class_1269.field_5811; }

    public boolean method_5643(class_1282 source, float amount) { return false; }

    @Nullable
    public class_1542 method_5775(class_1799 stack) {
        if (stack.method_7960() || world.method_8608()) return null;
        class_1542 item = new class_1542(world, x, y, z, stack);
        world.method_8649(item);
        return item;
    }

    public void method_5650(class_5529 reason) {
        removed = true;
        if (reason == class_5529.field_26998) {
            method_5772();
            method_5848();
        }
    }

    public class_4050 method_18376() { return pose; }

    public void method_18380(class_4050 value) { pose = value; }

    /** isSneaking */
    public boolean method_5715() { return sneaking; }

    /** setSneaking */
    public void method_5660(boolean value) { sneaking = value; }

    @FunctionalInterface
    public interface class_4738 {
        void accept(class_1297 entity, double x, double y, double z);
    }

    public enum class_5529 {
        field_26998,
        field_26999
    }
}
