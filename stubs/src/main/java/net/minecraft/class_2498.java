// Stand-in for Minecraft's BlockSoundGroup (intermediary class_2498).
package net.minecraft;

/**
 * Only a name here; the game's groups also carry volume, pitch and sounds.
 */
public class class_2498 {
    public static final class_2498 field_11544 = new class_2498("stone");
    public static final class_2498 field_11533 = new class_2498("metal");

    private final String name;

    public class_2498(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
