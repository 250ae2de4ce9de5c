// Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746). In the stand-in's single process the client's
// player is the very object the server holds, so it extends class_3222.
package net.minecraft;

public class class_746 extends class_3222 {
    public class_746(class_1937 world) {
        super(class_3222.TYPE, world);
    }
}
