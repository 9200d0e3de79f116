// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.resources;

/** The older name of a namespaced id; {@link Identifier} is the newer one and is a ResourceLocation too. */
public class ResourceLocation implements Comparable<ResourceLocation> {
    public static final String DEFAULT_NAMESPACE = "minecraft";
    private final String namespace;
    private final String path;

    protected ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new Identifier(DEFAULT_NAMESPACE, path);
    }

    public static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        // Nothing is checked here. The game throws for characters not allowed in a namespace or
        // path.
        return colon < 0 ? new Identifier(DEFAULT_NAMESPACE, id) : new Identifier(id.substring(0, colon), id.substring(colon + 1));
    }

    public static ResourceLocation tryParse(String id) {
        return id == null || id.isEmpty() ? null : parse(id);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    public String toLanguageKey(String type) {
        return type + "." + namespace + "." + path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation id && namespace.equals(id.namespace) && path.equals(id.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation other) {
        // This orders by the whole namespace:path text. The game compares paths first, then
        // namespaces.
        return toString().compareTo(other.toString());
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
