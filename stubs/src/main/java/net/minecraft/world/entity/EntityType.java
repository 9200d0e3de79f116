// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final float width;
    private final float height;

    /**
     * The category is dropped in this stub, unlike Minecraft, whose getCategory returns it.
     */
    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    public T create(Level level) {
        return factory.create(this, level);
    }

    public T create(Level level, EntitySpawnReason reason) {
        return create(level);
    }

    /** Whether this type is listed in the entity type tag (data/NS/tags/entity_type/PATH.json). */
    public boolean is(net.minecraft.tags.TagKey<EntityType<?>> tag) {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return id != null && tag.contains(id);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return id == null ? "entity.unregistered" : id.toLanguageKey("entity");
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return id == null ? "unregistered" : id.toString();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * This and the next two setters change nothing here; Minecraft stores the tracking range,
         * update interval and fire immunity on the built type.
         */
        public Builder<T> clientTrackingRange(int range) {
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            return this;
        }

        public Builder<T> fireImmune() {
            return this;
        }

        public EntityType<T> build(String id) {
            return new EntityType<>(factory, category, width, height);
        }

        /**
         * The key is ignored here; Minecraft derives the description id from it, while this stub
         * looks the id up in the registry.
         */
        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(factory, category, width, height);
        }
    }
}
