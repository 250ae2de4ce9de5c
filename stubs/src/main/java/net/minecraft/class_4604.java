// Stand-in for Minecraft's Frustum (intermediary class_4604): a box of view around the camera.
package net.minecraft;

public class class_4604 {
    private final class_238 view;

    public class_4604(class_238 view) {
        this.view = view;
    }

    public boolean method_23093(class_238 box) {
        return view.method_994(box);
    }
}
