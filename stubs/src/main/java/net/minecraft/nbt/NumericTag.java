// Stand-in for Minecraft 1.20.1's numeric tags (byte, int, long, float, double) as one package-private class.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

final class NumericTag implements Tag {
    final byte id;
    final Number value;

    NumericTag(byte id, Number value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public byte getId() { return id; }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (id) {
            case 1 -> out.writeByte(value.byteValue());
            case 3 -> out.writeInt(value.intValue());
            case 4 -> out.writeLong(value.longValue());
            case 5 -> out.writeFloat(value.floatValue());
            case 6 -> out.writeDouble(value.doubleValue());
            // Id 2 has no case, so a short throws here; the game's ShortTag writes two bytes.
            default -> throw new IOException("Not a numeric tag type: " + id);
        }
    }

    @Override
    public boolean equals(Object o) { return o instanceof NumericTag n && n.id == id && n.value.equals(value); }

    @Override
    public int hashCode() { return 31 * id + value.hashCode(); }
}
