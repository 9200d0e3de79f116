// Stand-in for Minecraft's ContainerData (host); written from this project's callers.
package net.minecraft.world.inventory;

/** Numbers a menu keeps in step between the server and the client (each travels as a short). */
public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
