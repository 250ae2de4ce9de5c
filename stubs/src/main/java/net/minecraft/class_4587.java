// Stand-in for Minecraft's MatrixStack (intermediary class_4587), on JOML matrices.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new Matrix4f());
    }

    public void method_22903() { stack.push(new Matrix4f(stack.peek())); }

    public void method_22909() { stack.pop(); }

    public void method_22904(double x, double y, double z) { stack.peek().translate((float) x, (float) y, (float) z); }

    public void method_22907(Quaternionf rotation) { stack.peek().rotate(rotation); }

    /** The position matrix on top of the stack. */
    public Matrix4f positionMatrix() { return stack.peek(); }
}
