// Stand-in for Minecraft 1.20.1's DimensionDataStorage: loads <name>.dat from the level's data
// folder if present, else creates; saves the dirty entries.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final File dir;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(File dir) {
        this.dir = dir;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, n -> {
            File file = new File(dir, n + ".dat");
            if (!file.exists()) return factory.get();
            try {
                return loader.apply(NbtIo.readCompressed(file).m_128469_("data"));
            } catch (IOException e) {
                // A read failure throws here; Minecraft logs the error and creates fresh data
                // instead.
                throw new UncheckedIOException(e);
            }
        });
    }

    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (!e.getValue().isDirty()) continue;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", e.getValue().m_7176_(new CompoundTag()));
            root.m_128405_("DataVersion", 3465);
            try {
                dir.mkdirs();
                NbtIo.writeCompressed(root, new File(dir, e.getKey() + ".dat"));
            } catch (IOException ex) {
                // A write failure throws here and stops the loop; Minecraft logs it and goes on.
                throw new UncheckedIOException(ex);
            }
            e.getValue().setDirty(false);
        }
    }
}
