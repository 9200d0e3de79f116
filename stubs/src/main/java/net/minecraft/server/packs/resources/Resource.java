// Stand-in for Minecraft's Resource (host); written from this project's callers.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

/** One file of a resource pack; the plain host reads it from the class path. */
public class Resource {
    private final String path;

    public Resource(String path) {
        this.path = path;
    }

    public InputStream open() throws IOException {
        InputStream in = Resource.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new IOException("Missing " + path);
        }
        return in;
    }
}
