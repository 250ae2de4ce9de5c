// Stand-in for Minecraft's PlayerEntity (intermediary class_1657): keeps the messages sent to it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1657 extends class_1309 {
    public record Message(String text, boolean overlay) {}

    private final List<Message> messages = new ArrayList<>();

    protected class_1657(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public void method_7353(class_2561 message, boolean overlay) {
        // This records the message for messages(), while the game's PlayerEntity does nothing
        // here.
        messages.add(new Message(message.getString(), overlay));
    }

    public List<Message> messages() { return messages; }

    @Override
    public void method_5773() {
        super.method_5773();
        if (!method_37908().method_8608() && method_5715() && method_5765()) method_5848();
    }

    @Override
    protected void method_5693() {
    }

    @Override
    protected void method_5749(class_2487 nbt) {
    }

    @Override
    protected void method_5652(class_2487 nbt) {
    }
}
