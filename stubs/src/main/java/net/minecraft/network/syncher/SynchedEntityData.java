// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

/** Values an entity shares with its copy on the other side; the host copies dirty ones server to client. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> COUNTS = new HashMap<>();
    private final Map<Integer, Object> values;
    private boolean dirty;
    private Object owner;

    private SynchedEntityData(Map<Integer, Object> values) {
        this.values = values;
    }

    /** One shared value as sent to the other side. */
    public record DataValue<T>(int id, T value) {
    }

    /** Ids count up per class hierarchy, so subclasses never reuse a parent's id. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
            if (COUNTS.containsKey(c)) {
                id = COUNTS.get(c) + 1;
                break;
            }
        }
        id = Math.max(id, COUNTS.getOrDefault(owner, -1) + 1);
        COUNTS.put(owner, id);
        // Unlike the game, whose ids are the plain per-class count, the id here adds the class
        // name's hash times 256.
        return serializer.createAccessor(id + owner.getName().hashCode() * 256);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Unknown data id " + accessor.id());
        }
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        if (!values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Unknown data id " + accessor.id());
        }
        // The game also tells the owning entity at once through onSyncedDataUpdated. Here the
        // owner hears of a change only when copyTo updates the other side.
        if (force || !java.util.Objects.equals(values.get(accessor.id()), value)) {
            values.put(accessor.id(), value);
            dirty = true;
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    /** The host's sync: the other side's copy takes these values. */
    public void copyTo(SynchedEntityData other) {
        java.util.List<DataValue<?>> changed = new java.util.ArrayList<>();
        values.forEach((id, value) -> {
            if (!java.util.Objects.equals(other.values.get(id), value)) {
                changed.add(new DataValue<>(id, value));
            }
        });
        other.values.putAll(values);
        dirty = false;
        if (!changed.isEmpty() && other.owner instanceof net.minecraft.world.entity.Entity entity) {
            entity.onSyncedDataUpdated(changed);
        }
    }

    public static class Builder {
        private final Map<Integer, Object> values = new HashMap<>();
        private final Object owner;

        public Builder(Object owner) {
            this.owner = owner;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            values.put(accessor.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            SynchedEntityData data = new SynchedEntityData(values);
            data.owner = owner;
            return data;
        }
    }
}
