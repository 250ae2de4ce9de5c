// Stand-in for Minecraft's GameOptions (intermediary class_315).
package net.minecraft;

public class class_315 {
    public final class_304 field_1867 = new class_304("key.sprint");
    private class_5498 perspective = class_5498.field_26664;

    public class_5498 method_31044() { return perspective; }

    public void method_31043(class_5498 value) { perspective = value; }
}
