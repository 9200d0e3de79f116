// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;

/** Collects what a renderer submits for drawing; the stand-in draws nothing. */
public interface SubmitNodeCollector {
    default void submitModelPart(ModelPart part, PoseStack matrices, RenderType type, int light, int overlay, Object sprite) {
    }
}
