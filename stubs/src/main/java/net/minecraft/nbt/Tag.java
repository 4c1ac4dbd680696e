// Stand-in for Minecraft 1.20.1's Tag: a typed NBT value that writes its own binary payload.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte getId();

    void write(DataOutput out) throws IOException;
}
