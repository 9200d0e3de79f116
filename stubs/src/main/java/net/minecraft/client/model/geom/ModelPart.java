// Stand-in for Minecraft's ModelPart (host); written from this project's callers.
package net.minecraft.client.model.geom;

/** One posable part of an entity model: offset, rotation (radians) and scale. */
public class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public float xScale = 1.0F, yScale = 1.0F, zScale = 1.0F;
    public boolean visible = true;
    private final int cubeCount;
    private final java.util.Map<String, ModelPart> children;

    public ModelPart() {
        this(0, java.util.Map.of());
    }

    public ModelPart(int cubeCount, java.util.Map<String, ModelPart> children) {
        this.cubeCount = cubeCount;
        this.children = children;
    }
}
