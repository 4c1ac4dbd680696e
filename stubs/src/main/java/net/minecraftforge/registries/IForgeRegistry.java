// Stand-in for Forge 1.20.1's IForgeRegistry: a registry of ids to objects, iterated in
// registration order. The mod never names it, so the stand-in is a plain class.
package net.minecraftforge.registries;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public class IForgeRegistry<V> implements Iterable<V> {
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    @Nullable
    public ResourceLocation getKey(V value) { return byValue.get(value); }

    @Override
    public Iterator<V> iterator() { return byId.values().iterator(); }

    /** Host use: registering an id again replaces its object. */
    public synchronized void register(ResourceLocation id, V value) {
        V old = byId.put(id, value);
        if (old != null) byValue.remove(old);
        byValue.put(value, id);
    }

    @Nullable
    public V getValue(ResourceLocation id) { return byId.get(id); }
}
