// Stand-in for Minecraft 1.20.1's NbtIo: reads and writes root compounds in binary NBT, plain or GZIP-compressed.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        tag.write(out);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != 10) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (CompoundTag) readPayload(type, in);
    }

    public static void writeCompressed(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))))) {
            write(tag, out);
        }
    }

    public static CompoundTag readCompressed(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(file))))) {
            return read(in);
        }
    }

    private static Tag readPayload(byte type, DataInput in) throws IOException {
        switch (type) {
            case 1: return new NumericTag(type, in.readByte());
            case 3: return new NumericTag(type, in.readInt());
            case 4: return new NumericTag(type, in.readLong());
            case 5: return new NumericTag(type, in.readFloat());
            case 6: return new NumericTag(type, in.readDouble());
            case 8: return StringTag.m_129297_(in.readUTF());
            case 9: {
                byte elementType = in.readByte();
                int count = in.readInt();
                if (count < 0) throw new IOException("Negative list length " + count);
                if (elementType == 0 && count > 0) throw new IOException("Missing type on ListTag");
                ListTag list = new ListTag(elementType);
                for (int i = 0; i < count; i++) list.add(readPayload(elementType, in));
                return list;
            }
            // No nesting limit here; Minecraft throws for a compound or list nested deeper than
            // 512 levels.
            case 10: {
                CompoundTag tag = new CompoundTag();
                for (byte t; (t = in.readByte()) != 0; ) {
                    String key = in.readUTF();
                    tag.m_128365_(key, readPayload(t, in));
                }
                return tag;
            }
            case 11: {
                int count = in.readInt();
                if (count < 0) throw new IOException("Negative int array length " + count);
                int[] values = new int[count];
                for (int i = 0; i < count; i++) values[i] = in.readInt();
                return new IntArrayTag(values);
            }
            // Short, byte-array and long-array tags land here and fail; Minecraft reads each of
            // them.
            default: throw new IOException("Unsupported NBT tag type " + type);
        }
    }
}
