/*
 * Produces the permission leaves for a category id by walking the Forge block, entity-type or item
 * registry, depending on the id's prefix. Each leaf pairs a generated permission id with the
 * registry id as its label. leavesFor goes through a static cache, so each category id is scanned
 * once, and every later call returns the same list until clear() empties the cache. scan
 * dispatches to one scanner per prefix; ids that match no prefix get an empty list.
 */
package org.fenlazo.perm.catalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraftforge.registries.ForgeRegistries;

import org.fenlazo.perm.ClaimPermKeys;

/**
 * Generates permission leaves for categories from the Minecraft registries
 * (blocks, entities, items).
 *
 * Results are cached per category id; clear() drops the cache.
 */
public final class DynamicPermCatalog {

    /** A generated leaf with a runtime-resolved label. */
    public record Leaf(String permId, String label) {}

    /** category path -> leaves already expanded for that branch. */
    private static final Map<String, List<Leaf>> CACHE = new HashMap<>();

    public static void clear() {
        // Leaves built before this call are discarded, and the next leavesFor call for each id
        // scans the registries again.
        CACHE.clear();
    }

    /** Scans the registries on first request for a category; later calls use the cache. */
    public static List<Leaf> leavesFor(String categoryId) {
        if (categoryId == null || categoryId.isEmpty()) return List.of();
        // computeIfAbsent also caches empty results, so an id with no matching prefix is not
        // rescanned.
        return CACHE.computeIfAbsent(categoryId, DynamicPermCatalog::scan);
    }

    private static List<Leaf> scan(String categoryId) {
        // Only these prefixes reach the block scanner. For example, "claims.blocks" and
        // "claims.use" match none of them and fall through to an empty list.
        if (categoryId.startsWith("claims.blocks.break")
                || categoryId.startsWith("claims.blocks.place")
                || categoryId.startsWith("claims.use.interact")
                || categoryId.startsWith("claims.use.containers")
                || categoryId.startsWith("claims.redstone")) {
            return scanBlocks(categoryId);
        }
        if (categoryId.startsWith("entities.")) {
            return scanEntities(categoryId);
        }
        if (categoryId.startsWith("items.")) {
            return scanItems(categoryId);
        }
        return List.of();
    }

    private static List<Leaf> scanBlocks(String categoryId) {
        List<Leaf> out = new ArrayList<>();
        for (Block block : ForgeRegistries.BLOCKS) {
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
            if (id == null) continue;

            String cat;
            String perm;
            // Branches are tested in order against the requested id. For break, place, container
            // view/edit and interact, ClaimPermKeys assigns each block a category string, and the
            // block is kept only when that string starts with the requested id. Asking for
            // "claims.blocks.break.natural" therefore keeps only blocks whose break category lies
            // under that branch.
            if (categoryId.startsWith("claims.blocks.break")) {
                cat = ClaimPermKeys.breakCategory(null, null, block.m_49966_());
                if (!cat.startsWith(categoryId)) continue;
                perm = "claims.blocks.break.block." + id;
            } else if (categoryId.startsWith("claims.blocks.place")) {
                cat = ClaimPermKeys.placeCategory(null, null, block.m_49966_());
                if (!cat.startsWith(categoryId)) continue;
                perm = "claims.blocks.place.block." + id;
            } else if (categoryId.startsWith("claims.use.containers.view")) {
                cat = ClaimPermKeys.containerViewCategory(null, null, block.m_49966_());
                if (!cat.startsWith(categoryId)) continue;
                perm = "claims.use.containers.view.block." + id;
            } else if (categoryId.startsWith("claims.use.containers.edit")) {
                cat = ClaimPermKeys.containerEditCategory(null, null, block.m_49966_());
                if (!cat.startsWith(categoryId)) continue;
                perm = "claims.use.containers.edit.block." + id;
            } else if (categoryId.startsWith("claims.redstone.buttons")) {
                // The redstone subcategories do not use ClaimPermKeys: buttons are selected by a
                // BlockTags tag test, and levers and plates by the block class.
                if (!block.m_49966_().m_204336_(BlockTags.f_13093_)) continue;
                perm = "claims.redstone.buttons.block." + id;
            } else if (categoryId.startsWith("claims.redstone.levers")) {
                if (!(block.m_49966_().m_60734_() instanceof LeverBlock)) continue;
                perm = "claims.redstone.levers.block." + id;
            } else if (categoryId.startsWith("claims.redstone.plates")) {
                if (!(block.m_49966_().m_60734_() instanceof PressurePlateBlock)) continue;
                perm = "claims.redstone.plates.block." + id;
            } else if (categoryId.startsWith("claims.use.interact")) {
                cat = ClaimPermKeys.interactCategory(block.m_49966_());
                if (!cat.startsWith(categoryId)) continue;
                perm = "claims.use.interact.block." + id;
            } else {
                cat = "claims.use.interact.common"; // catchall
                perm = "claims.use.interact.block." + id;
            }
            // The label is the registry id text, for example "minecraft:stone", whose permission
            // under break is "claims.blocks.break.block.minecraft:stone".
            out.add(new Leaf(perm, id.toString()));
        }
        return out;
    }

    private static List<Leaf> scanEntities(String categoryId) {
        List<Leaf> out = new ArrayList<>();
        // The subcategory is ignored, so every id under "entities." gets the same full list,
        // cached separately under each id.
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES) {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
            if (id == null) continue;
            // One leaf per entity type, regardless of subcategory.
            out.add(new Leaf("entities.by_type." + id, id.toString()));
        }
        return out;
    }

    private static List<Leaf> scanItems(String categoryId) {
        List<Leaf> out = new ArrayList<>();
        for (Item item : ForgeRegistries.ITEMS) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            if (id == null) continue;
            // As with entities, any "items." id returns one leaf for every registered item.
            out.add(new Leaf("items.by_id." + id, id.toString()));
        }
        return out;
    }

    private DynamicPermCatalog() {}
}
