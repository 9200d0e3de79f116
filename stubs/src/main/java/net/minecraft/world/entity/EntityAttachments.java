// Stand-in for Minecraft's EntityAttachments (host); written from this project's callers.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

/** Attachment points of an entity; the plain host puts every point at the entity's feet. */
public final class EntityAttachments {
    public static final EntityAttachments AT_FEET = new EntityAttachments();

    public Vec3 get(EntityAttachment attachment, int index, float yRot) {
        return Vec3.ZERO;
    }
}
