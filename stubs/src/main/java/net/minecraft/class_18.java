// Stand-in for Minecraft's PersistentState (intermediary class_18).
package net.minecraft;

public abstract class class_18 {
    private boolean dirty;

    public abstract class_2487 method_75(class_2487 nbt);

    public void method_80() { dirty = true; }

    /** isDirty */
    public boolean method_79() { return dirty; }

    /** setDirty */
    public void method_78(boolean value) { dirty = value; }
}
