// Stand-in for Forge 1.20.1's RegistryObject: filled when the host fires registration.
package net.minecraftforge.registries;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> {
    final ResourceLocation id;
    T value;

    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    public T get() { return Objects.requireNonNull(value, () -> "Registry Object not present: " + id); }
}
