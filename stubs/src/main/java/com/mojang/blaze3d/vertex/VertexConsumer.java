// Stand-in for Minecraft's VertexConsumer (host); written from this project's callers.
package com.mojang.blaze3d.vertex;

/** Takes vertices for one render type; the stand-in draws nothing. */
public interface VertexConsumer {
    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        return this;
    }

    default VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return this;
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        return this;
    }

    default VertexConsumer setLineWidth(float width) {
        return this;
    }
}
