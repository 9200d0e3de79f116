// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.client.model.geom.builders;

/** Boxes of a model part, each with its texture offset. */
public class CubeListBuilder {
    private int cubes;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        cubes++;
        return this;
    }
}
