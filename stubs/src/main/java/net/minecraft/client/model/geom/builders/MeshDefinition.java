// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.client.model.geom.builders;

public class MeshDefinition {
    private final PartDefinition root = new PartDefinition(CubeListBuilder.create());

    public PartDefinition getRoot() {
        return root;
    }
}
