// Stand-in for Minecraft's ServerWorld (intermediary class_3218).
package net.minecraft;

public class class_3218 extends class_1937 {
    private final class_26 persistentStates = new class_26();

    public class_3218(Storage storage) {
        super(storage, false);
    }

    public class_26 method_17983() { return persistentStates; }

    public <T extends class_2394> int method_14199(T effect, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        storage.particles.add(new SpawnedParticles(effect, x, y, z, count));
        // Returns the count passed in; the game returns how many players were sent the particles.
        return count;
    }
}
