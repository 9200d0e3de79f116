// Stand-in for Minecraft's ListTag (host); written from this project's callers.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public boolean add(Tag tag) { return list.add(tag); }
    public int size() { return list.size(); }
    public boolean isEmpty() { return list.isEmpty(); }
    public CompoundTag getCompound(int index) { return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag(); }
    public byte getElementType() { return list.isEmpty() ? 0 : list.get(0).getId(); }

    @Override public byte getId() { return TAG_LIST; }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        list.forEach(t -> copy.add(t.copy()));
        return copy;
    }

    @Override public String toString() { return list.toString(); }
}
