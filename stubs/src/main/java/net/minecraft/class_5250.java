// Stand-in for Minecraft's MutableText (intermediary class_5250).
package net.minecraft;

public class class_5250 implements class_2561 {
    private final String text;

    class_5250(String text) {
        this.text = text;
    }

    @Override
    public String getString() { return text; }

    /**
     * Gives the plain text, unlike the game's debug form.
     */
    @Override
    public String toString() { return text; }
}
