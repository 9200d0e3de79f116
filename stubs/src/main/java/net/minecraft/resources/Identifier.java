// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.resources;

public class Identifier extends ResourceLocation {
    Identifier(String namespace, String path) {
        super(namespace, path);
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier(DEFAULT_NAMESPACE, path);
    }

    public static Identifier parse(String id) {
        return (Identifier) ResourceLocation.parse(id);
    }

    /**
     * Catches no parse error, unlike the host, whose tryParse gives null for an invalid id.
     */
    public static Identifier tryParse(String id) {
        return id == null || id.isEmpty() ? null : parse(id);
    }

    public static Identifier of(ResourceLocation id) {
        return id instanceof Identifier same ? same : new Identifier(id.getNamespace(), id.getPath());
    }
}
