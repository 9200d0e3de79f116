// Stand-in for Minecraft's CollisionContext (host); written from this project's callers.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() {
        return new CollisionContext() {};
    }
}
