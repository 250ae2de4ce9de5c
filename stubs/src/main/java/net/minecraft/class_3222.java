// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222).
package net.minecraft;

public class class_3222 extends class_1657 {
    /**
     * This TYPE field exists only in the stub; in the game, players use EntityType.PLAYER.
     */
    public static final class_1299<class_3222> TYPE = new class_1299<>((type, world) -> new class_3222(type, world), class_4048.method_18385(0.6F, 1.8F));

    protected class_3222(class_1299<?> type, class_1937 world) {
        super(type, world);
    }
}
