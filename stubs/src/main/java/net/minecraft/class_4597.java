// Stand-in for Minecraft's VertexConsumerProvider (intermediary class_4597); the stand-in draws no vertices.
package net.minecraft;

public interface class_4597 {
}
