// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    public static class Properties {
        boolean solid = true;
        float friction = 0.6F;
        float destroyTime;
        float explosionResistance;

        public static Properties of() {
            return new Properties();
        }

        public static Properties ofFullCopy(BlockBehaviour other) {
            Properties copy = new Properties();
            copy.solid = other.properties.solid;
            copy.friction = other.properties.friction;
            copy.destroyTime = other.properties.destroyTime;
            copy.explosionResistance = other.properties.explosionResistance;
            return copy;
        }

        public Properties noCollission() {
            solid = false;
            return this;
        }

        public Properties noOcclusion() {
            return this;
        }

        public Properties air() {
            solid = false;
            return this;
        }

        public Properties friction(float friction) {
            this.friction = friction;
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties requiresCorrectToolForDrops() {
            return this;
        }

        public float getFriction() {
            return friction;
        }

        public float getDestroyTime() {
            return destroyTime;
        }

        public float getExplosionResistance() {
            return explosionResistance;
        }
    }
}
