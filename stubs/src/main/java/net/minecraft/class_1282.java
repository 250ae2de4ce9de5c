// Stand-in for Minecraft's DamageSource (intermediary class_1282).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1282 {
    @Nullable
    private final class_1297 attacker;

    public class_1282(@Nullable class_1297 attacker) {
        this.attacker = attacker;
    }

    /** getAttacker */
    @Nullable
    public class_1297 method_5529() { return attacker; }
}
