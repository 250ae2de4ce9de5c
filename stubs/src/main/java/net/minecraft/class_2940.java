// Stand-in for Minecraft's TrackedData (intermediary class_2940).
package net.minecraft;

public class class_2940<T> {
    private final int id;

    public class_2940(int id, class_2941<T> handler) {
        this.id = id;
    }

    /** getId */
    public int method_12713() { return id; }
}
