// Stand-in for Minecraft 1.20.1's ItemStack: an item and a count (no tags in the stand-in).
package net.minecraft.world.item;

import javax.annotation.Nullable;

import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(null, 0);

    @Nullable
    private final Item item;
    private final int count;

    public ItemStack(@Nullable Item item, int count) {
        // A count of zero or less nulls the item here; Minecraft keeps it.
        this.item = count <= 0 ? null : item;
        this.count = this.item == null ? 0 : count;
    }

    public ItemStack m_41777_() { return new ItemStack(item, count); }

    public int m_41613_() { return count; }

    public static boolean m_150942_(ItemStack a, ItemStack b) { return a.item == b.item; }

    @Override
    public String toString() { return count + " " + (item == null ? "air" : ForgeRegistries.ITEMS.getKey(item)); }
}
