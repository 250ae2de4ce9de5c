// Stand-in for Minecraft's MinecraftClient (intermediary class_310): the client's player, options, screen and task queue.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;

import org.jetbrains.annotations.Nullable;

public class class_310 {
    private static class_310 instance;

    public class_746 field_1724;
    public class_1937 field_1687;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    @Nullable
    public class_437 field_1755;
    @Nullable
    public class_239 field_1765;
    private final class_1041 window = new class_1041(427, 240);
    private final class_776 blockRenderManager = new class_776();
    private final class_898 entityRenderDispatcher = new class_898();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    public void method_1507(@Nullable class_437 screen) {
        // Stores the screen as given; the game's client also closes the old screen and replaces a
        // null screen with the title or death screen.
        field_1755 = screen;
        class_304.method_1437();
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    public class_776 method_1541() { return blockRenderManager; }

    /** getEntityRenderDispatcher */
    public class_898 method_1561() { return entityRenderDispatcher; }

    public class_1041 method_22683() { return window; }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks, as the client thread does each tick. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }
}
