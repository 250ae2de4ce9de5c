// Stand-in for Blaze3D's RenderSystem: only the blend switch, kept as a flag.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static boolean blend;

    private RenderSystem() {
    }

    public static void enableBlend() { blend = true; }

    public static void defaultBlendFunc() {
    }

    public static void disableBlend() { blend = false; }

    public static boolean blendEnabled() { return blend; }
}
