// Stand-in for Minecraft 1.20.1's ListTag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();
    private byte type;

    public ListTag() {
    }

    /** For NbtIo: an empty list that remembers the element type it was read with. */
    ListTag(byte type) {
        this.type = type;
    }

    private void accept(Tag tag, boolean replacingOnly) {
        if (tag == null) throw new NullPointerException("Null tag not allowed");
        // An empty list accepts any type here, even one read with a type; Minecraft's rejects a
        // mismatch.
        if (items.isEmpty() || replacingOnly) type = tag.getId();
        else if (tag.getId() != type) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
    }

    @Override
    public Tag get(int index) { return items.get(index); }

    @Override
    public int size() { return items.size(); }

    @Override
    public void add(int index, Tag tag) {
        accept(tag, false);
        items.add(index, tag);
    }

    @Override
    public Tag set(int index, Tag tag) {
        Objects.checkIndex(index, items.size());
        // Lets the sole element change type; Minecraft's set rejects any tag not matching the
        // list's type.
        accept(tag, items.size() == 1);
        return items.set(index, tag);
    }

    @Override
    public Tag remove(int index) { return items.remove(index); }

    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < items.size() && items.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String m_128778_(int index) {
        return index >= 0 && index < items.size() && items.get(index) instanceof StringTag s ? s.getAsString() : "";
    }

    /** Element type id (0 when the list is empty and has no remembered type). */
    byte elementType() { return type; }

    @Override
    public byte getId() { return 9; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(type);
        out.writeInt(items.size());
        for (Tag t : items) t.write(out);
    }
}
