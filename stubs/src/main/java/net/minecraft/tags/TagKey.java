// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/** A tag, filled from data/NAMESPACE/tags/REGISTRY/PATH.json files on the class path. */
public final class TagKey<T> {
    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;
    private Set<ResourceLocation> members;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /**
     * Minecraft's TagKey holds no members, as tags are bound to registries from data packs; this
     * stub reads the JSON files on first call instead.
     */
    public synchronized boolean contains(ResourceLocation id) {
        if (members == null) {
            members = new HashSet<>();
            load(location, new HashSet<>());
        }
        return id != null && members.contains(id);
    }

    private void load(ResourceLocation tag, Set<ResourceLocation> seen) {
        if (!seen.add(tag)) {
            return;
        }
        String folder = registry.location().getPath();
        String path = "data/" + tag.getNamespace() + "/tags/" + folder + "/" + tag.getPath() + ".json";
        try (InputStream in = ClassLoader.getSystemResourceAsStream(path)) {
            // A missing file leaves the tag empty here, where Minecraft fails on a missing
            // required tag reference.
            if (in == null) {
                return;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement element : json.getAsJsonArray("values")) {
                String value = element.isJsonObject() ? element.getAsJsonObject().get("id").getAsString() : element.getAsString();
                if (value.startsWith("#")) {
                    load(ResourceLocation.parse(value.substring(1)), seen);
                } else {
                    members.add(ResourceLocation.parse(value));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad tag file " + path, e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TagKey<?> tag && registry.equals(tag.registry) && location.equals(tag.location);
    }

    @Override
    public int hashCode() {
        return registry.hashCode() * 31 + location.hashCode();
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.location() + " / " + location + "]";
    }
}
