/*
 * Builds a fixed category tree once in a static initializer; the permission UI reads it through
 * childrenOf and get. cat registers each node in INDEX by its full dotted id and appends it to its
 * parent's list in KIDS, so children are listed in declaration order. After all cat calls,
 * dynamicLeaf swaps selected nodes for copies flagged as having registry-generated leaves,
 * updating both maps. A child's id is always its parent's id plus one more segment, and
 * dynamicLeaf relies on this to find the parent list. The maps are filled only during class
 * initialisation.
 */
package org.fenlazo.perm.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static category tree for the permission UI. Some categories are flagged as
 * having leaves generated from the Minecraft registries.
 */
public final class NairPermTree {

    /**
     * isCategory is true for every node built here. hasDynamicLeaves marks the branches whose
     * leaves DynamicPermCatalog generates.
     */
    public record Node(String id, String label, boolean isCategory, boolean hasDynamicLeaves) {}

    /**
     * Maps a parent id to its child nodes in insertion order. Top-level nodes have a null parent
     * and are not stored here.
     */
    private static final Map<String, List<Node>> KIDS = new HashMap<>();
    /**
     * Maps each node's full id to its current Node, which is the flagged copy after dynamicLeaf
     * has run.
     */
    private static final Map<String, Node> INDEX = new HashMap<>();

    /* ──────────────── TREE ──────────────── */
    static {
        // Top-level categories
        cat(null, "claims", "Claims");
        // Top-level categories have no parent entry, so childrenOf(null) returns an empty list;
        // they are reachable only by id through get.
        cat(null, "war", "War");
        cat(null, "outpost", "Outposts");
        cat(null, "governance", "Governance");
        cat(null, "diplomacy", "Diplomacy");
        cat(null, "automation", "Automation");
        cat(null, "ships", "Ships");
        cat(null, "discord", "Discord");
        // Entities, items, general
        cat(null, "entities", "Entities");
        // Entities and items get no children and no dynamic flag. DynamicPermCatalog scans only
        // ids that begin with "entities." or "items.", so the bare ids "entities" and "items"
        // yield no leaves.
        cat(null, "items", "Items");
        cat(null, "general", "General");

        // claims.blocks.break
        cat("claims", "claims.blocks", "Blocks");
        cat("claims.blocks", "claims.blocks.break", "Break blocks");
        cat("claims.blocks.break", "claims.blocks.break.natural", "Natural");
        cat("claims.blocks.break.natural", "claims.blocks.break.natural.terrain", "Terrain");
        cat("claims.blocks.break.natural", "claims.blocks.break.natural.crops_plants", "Crops & plants");
        cat("claims.blocks.break.natural", "claims.blocks.break.natural.logs_leaves", "Logs & leaves");
        cat("claims.blocks.break", "claims.blocks.break.building", "Building");
        cat("claims.blocks.break.building", "claims.blocks.break.building.wood", "Wood");
        cat("claims.blocks.break.building", "claims.blocks.break.building.decor", "Decor");
        cat("claims.blocks.break.building", "claims.blocks.break.building.glass", "Glass");
        cat("claims.blocks.break", "claims.blocks.break.technical", "Technical");
        cat("claims.blocks.break.technical", "claims.blocks.break.technical.redstone", "Redstone");
        cat("claims.blocks.break.technical", "claims.blocks.break.technical.networks", "Networks");
        cat("claims.blocks.break.technical", "claims.blocks.break.technical.containers", "Containers");
        cat("claims.blocks.break.technical", "claims.blocks.break.technical.machines", "Machines");
        // The valuables branch exists only under break. Place has no valuables subtree.
        cat("claims.blocks.break", "claims.blocks.break.valuables", "Valuables");
        cat("claims.blocks.break.valuables", "claims.blocks.break.valuables.ores", "Ores & storage");
        cat("claims.blocks.break", "claims.blocks.break.special", "Special");
        cat("claims.blocks.break.special", "claims.blocks.break.special.unbreakables", "Unbreakables");
        cat("claims.blocks.break", "claims.blocks.break.unknown", "Unknown");

        // claims.blocks.place
        cat("claims.blocks", "claims.blocks.place", "Place blocks");
        cat("claims.blocks.place", "claims.blocks.place.natural", "Natural");
        cat("claims.blocks.place.natural", "claims.blocks.place.natural.terrain", "Terrain");
        cat("claims.blocks.place.natural", "claims.blocks.place.natural.crops_plants", "Crops & plants");
        cat("claims.blocks.place.natural", "claims.blocks.place.natural.logs_leaves", "Logs & leaves");
        cat("claims.blocks.place", "claims.blocks.place.building", "Building");
        cat("claims.blocks.place.building", "claims.blocks.place.building.wood", "Wood");
        cat("claims.blocks.place.building", "claims.blocks.place.building.decor", "Decor");
        cat("claims.blocks.place.building", "claims.blocks.place.building.glass", "Glass");
        cat("claims.blocks.place", "claims.blocks.place.technical", "Technical");
        cat("claims.blocks.place.technical", "claims.blocks.place.technical.redstone", "Redstone");
        cat("claims.blocks.place.technical", "claims.blocks.place.technical.networks", "Networks");
        cat("claims.blocks.place.technical", "claims.blocks.place.technical.containers", "Containers");
        cat("claims.blocks.place.technical", "claims.blocks.place.technical.machines", "Machines");
        cat("claims.blocks.place", "claims.blocks.place.special", "Special");
        cat("claims.blocks.place.special", "claims.blocks.place.special.unbreakables", "Unbreakables");
        cat("claims.blocks.place", "claims.blocks.place.unknown", "Unknown");

        // claims.use
        cat("claims", "claims.use", "Use / interact");
        // These interact ids match the prefixes DynamicPermCatalog filters through
        // ClaimPermKeys.interactCategory.
        cat("claims.use", "claims.use.interact", "Interact (non-container)");
        cat("claims.use.interact", "claims.use.interact.common", "Common");
        cat("claims.use.interact", "claims.use.interact.doors", "Doors & gates");
        cat("claims.use.interact", "claims.use.interact.utility", "Utility blocks");
        cat("claims.use.interact", "claims.use.interact.unknown", "Unknown");

        cat("claims.use", "claims.use.containers", "Containers");
        // view
        cat("claims.use.containers", "claims.use.containers.view", "View containers");
        cat("claims.use.containers.view", "claims.use.containers.view.common", "Common");
        cat("claims.use.containers.view", "claims.use.containers.view.vanilla", "Vanilla");
        cat("claims.use.containers.view.vanilla", "claims.use.containers.view.vanilla.chest_like", "Chest-like");
        cat("claims.use.containers.view.vanilla", "claims.use.containers.view.vanilla.barrel_like", "Barrel-like");
        cat("claims.use.containers.view.vanilla", "claims.use.containers.view.vanilla.shulker_like", "Shulker-like");
        cat("claims.use.containers.view.vanilla", "claims.use.containers.view.vanilla.hopper_like", "Hopper-like");
        cat("claims.use.containers.view.vanilla", "claims.use.containers.view.vanilla.dispenser_like", "Dispenser-like");
        cat("claims.use.containers.view.vanilla", "claims.use.containers.view.vanilla.furnace_like", "Furnace-like");
        cat("claims.use.containers.view.vanilla", "claims.use.containers.view.vanilla.brewing_like", "Brewing-like");
        cat("claims.use.containers.view", "claims.use.containers.view.modded", "Modded");
        cat("claims.use.containers.view.modded", "claims.use.containers.view.modded.create_like", "Create-like");
        cat("claims.use.containers.view.modded", "claims.use.containers.view.modded.cc_like", "ComputerCraft-like");
        cat("claims.use.containers.view.modded", "claims.use.containers.view.modded.other", "Other modded");
        cat("claims.use.containers.view", "claims.use.containers.view.unknown", "Unknown");

        // edit
        cat("claims.use.containers", "claims.use.containers.edit", "Edit containers");
        cat("claims.use.containers.edit", "claims.use.containers.edit.common", "Common");
        cat("claims.use.containers.edit", "claims.use.containers.edit.vanilla", "Vanilla");
        cat("claims.use.containers.edit.vanilla", "claims.use.containers.edit.vanilla.chest_like", "Chest-like");
        cat("claims.use.containers.edit.vanilla", "claims.use.containers.edit.vanilla.barrel_like", "Barrel-like");
        cat("claims.use.containers.edit.vanilla", "claims.use.containers.edit.vanilla.shulker_like", "Shulker-like");
        cat("claims.use.containers.edit.vanilla", "claims.use.containers.edit.vanilla.hopper_like", "Hopper-like");
        cat("claims.use.containers.edit.vanilla", "claims.use.containers.edit.vanilla.dispenser_like", "Dispenser-like");
        cat("claims.use.containers.edit.vanilla", "claims.use.containers.edit.vanilla.furnace_like", "Furnace-like");
        cat("claims.use.containers.edit.vanilla", "claims.use.containers.edit.vanilla.brewing_like", "Brewing-like");
        cat("claims.use.containers.edit", "claims.use.containers.edit.modded", "Modded");
        cat("claims.use.containers.edit.modded", "claims.use.containers.edit.modded.create_like", "Create-like");
        cat("claims.use.containers.edit.modded", "claims.use.containers.edit.modded.cc_like", "ComputerCraft-like");
        cat("claims.use.containers.edit.modded", "claims.use.containers.edit.modded.other", "Other modded");
        cat("claims.use.containers.edit", "claims.use.containers.edit.unknown", "Unknown");

        // redstone
        cat("claims", "claims.redstone", "Redstone");
        cat("claims.redstone", "claims.redstone.common", "Common");
        // Leaves for buttons, levers and plates are selected by block tag or block class in
        // DynamicPermCatalog, not by ClaimPermKeys.
        cat("claims.redstone", "claims.redstone.buttons", "Buttons");
        cat("claims.redstone", "claims.redstone.levers", "Levers");
        cat("claims.redstone", "claims.redstone.plates", "Pressure plates");

        // explosives
        cat("claims", "claims.explosives", "Explosives");

        /* mark the categories whose leaves are generated from the block registry */
        dynamicLeaf("claims.blocks.break", "Block leaves are dynamic");
        dynamicLeaf("claims.blocks.place", "Block leaves are dynamic");
        dynamicLeaf("claims.use.interact", "Block leaves are dynamic");
        dynamicLeaf("claims.use.containers.view", "Container block leaves are dynamic");
        dynamicLeaf("claims.use.containers.edit", "Container block leaves are dynamic");
        // Only the six listed nodes carry the flag. Their subcategories, such as
        // "claims.redstone.buttons", keep hasDynamicLeaves false even though DynamicPermCatalog
        // generates leaves for them.
        dynamicLeaf("claims.redstone", "Redstone block leaves are dynamic");
    }

    /**
     * The parent's list is created on first use, so a parent's own node need not exist yet. A
     * repeated id overwrites its INDEX entry but leaves the earlier node in its parent's list.
     */
    private static void cat(String parent, String id, String label) {
        Node node = new Node(id, label, true, false);
        INDEX.put(id, node);
        if (parent != null) {
            KIDS.computeIfAbsent(parent, k -> new ArrayList<>()).add(node);
        }
    }

    private static void dynamicLeaf(String id, String label) {
        Node existing = INDEX.get(id);
        // An id never registered by cat is ignored, so dynamicLeaf must run after the cat call for
        // that id.
        if (existing == null) return;
        // Records are immutable, so the flag is set by storing a new Node with the same id, label
        // and category flag, in INDEX and in the parent's child list.
        Node flagged = new Node(existing.id(), existing.label(), existing.isCategory(), true);
        INDEX.put(id, flagged);
        // The parent id is the text before the last dot: "claims.redstone" gives "claims". An id
        // without a dot gives "", which has no child list, so only INDEX changes.
        List<Node> siblings = KIDS.get(id.substring(0, Math.max(0, id.lastIndexOf('.'))));
        // The match is by identity, so only the exact Node stored by cat is swapped and its
        // position in the list is kept.
        if (siblings != null) siblings.replaceAll(node -> node == existing ? flagged : node);
    }

    /* ──────────────── QUERIES ──────────────── */

    public static List<Node> childrenOf(String parentCategoryId) {
        List<Node> out = KIDS.get(parentCategoryId);
        // The unmodifiable wrapper stops callers from editing the tree. An unknown or null parent
        // id gives an empty list.
        return out == null ? Collections.emptyList() : Collections.unmodifiableList(out);
    }

    public static Node get(String id) {
        // Returns null for an id that was never registered.
        return INDEX.get(id);
    }

    private NairPermTree() {}
}
