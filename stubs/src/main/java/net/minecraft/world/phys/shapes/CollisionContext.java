// Stand-in for Minecraft's CollisionContext (host); written from this project's callers.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext empty() {
        return new CollisionContext() {};
    }

    static CollisionContext of(Entity entity) {
        return empty();
    }
}
