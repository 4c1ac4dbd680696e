// Stand-in for Minecraft 1.20.1's CompoundTag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keeps insertion order, so write and the key set follow it; Minecraft's compound uses a
     * HashMap, whose order is unspecified.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    public Tag m_128365_(String key, Tag value) {
        if (value == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }

    public void m_128359_(String key, String value) { m_128365_(key, StringTag.m_129297_(value)); }

    public void m_128405_(String key, int value) { m_128365_(key, new NumericTag((byte) 3, value)); }

    public void m_128356_(String key, long value) { m_128365_(key, new NumericTag((byte) 4, value)); }

    public void m_128347_(String key, double value) { m_128365_(key, new NumericTag((byte) 6, value)); }

    public void m_128350_(String key, float value) { m_128365_(key, new NumericTag((byte) 5, value)); }

    public void m_128379_(String key, boolean value) { m_128365_(key, new NumericTag((byte) 1, (byte) (value ? 1 : 0))); }

    public void m_128362_(String key, UUID value) {
        long most = value.getMostSignificantBits(), least = value.getLeastSignificantBits();
        m_128365_(key, new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.getAsString() : ""; }

    private Number number(String key) { return tags.get(key) instanceof NumericTag n ? n.value : 0; }

    public int m_128451_(String key) { return number(key).intValue(); }

    public long m_128454_(String key) { return number(key).longValue(); }

    public double m_128459_(String key) { return number(key).doubleValue(); }

    public float m_128457_(String key) { return number(key).floatValue(); }

    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }

    public boolean m_128403_(String key) { return tags.get(key) instanceof IntArrayTag a && a.values.length == 4; }

    public UUID m_128342_(String key) {
        if (!(tags.get(key) instanceof IntArrayTag a) || a.values.length != 4) {
            throw new IllegalArgumentException("Expected UUID-Tag to be of length 4 under key " + key);
        }
        int[] v = a.values;
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }

    public boolean m_128441_(String key) { return tags.containsKey(key); }

    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        return tag != null && (tag.getId() == type || type == 99 && tag instanceof NumericTag);
    }

    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    public ListTag m_128437_(String key, int elementType) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == elementType) ? l : new ListTag();
    }

    public Set<String> m_128431_() { return tags.keySet(); }

    @Override
    public byte getId() { return 10; }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }
}
