/*
 * Turns a block state, and where given a level and position, into string permission keys for claim
 * protection. Two kinds of key come out: category keys built from the constants below plus
 * sub-buckets such as ".ores" or ".vanilla.hopper_like", picked by ordered checks on the block's
 * registry namespace and path, block tags, block class and block entity; and per-block keys ending
 * in ".block." plus the block's registry key. useDecision combines both for using a block at a
 * position, choosing container, redstone or general interact handling and pairing the result with
 * a coarse NairPerm. Every method is static and no state is kept.
 */
package org.fenlazo.perm;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.DropperBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/** Centralized permission keys and block classifier. */
public final class ClaimPermKeys {
    // Root categories
    public static final String C_CLAIMS                        = "claims";
    /**
     * Break and place roots come in common, special, technical, natural, building, valuables and
     * unknown groups; the classifier appends a sub-bucket such as ".ores" or ".containers" to
     * these roots, except for the unknown keys, which it returns bare.
     */
    public static final String C_CLAIMS_BLOCKS_BREAK_COMMON     = "claims.blocks.break.common";
    public static final String C_CLAIMS_BLOCKS_PLACE_COMMON     = "claims.blocks.place.common";
    public static final String C_CLAIMS_BLOCKS_BREAK_SPECIAL    = "claims.blocks.break.special";
    public static final String C_CLAIMS_BLOCKS_BREAK_TECHNICAL  = "claims.blocks.break.technical";
    public static final String C_CLAIMS_BLOCKS_BREAK_NATURAL    = "claims.blocks.break.natural";
    public static final String C_CLAIMS_BLOCKS_BREAK_BUILDING   = "claims.blocks.break.building";
    public static final String C_CLAIMS_BLOCKS_BREAK_VALUABLES  = "claims.blocks.break.valuables";
    public static final String C_CLAIMS_BLOCKS_BREAK_UNKNOWN    = "claims.blocks.break.unknown";

    public static final String C_CLAIMS_BLOCKS_PLACE_SPECIAL    = "claims.blocks.place.special";
    public static final String C_CLAIMS_BLOCKS_PLACE_TECHNICAL  = "claims.blocks.place.technical";
    public static final String C_CLAIMS_BLOCKS_PLACE_NATURAL    = "claims.blocks.place.natural";
    public static final String C_CLAIMS_BLOCKS_PLACE_BUILDING   = "claims.blocks.place.building";
    public static final String C_CLAIMS_BLOCKS_PLACE_UNKNOWN    = "claims.blocks.place.unknown";

    /**
     * Interact keys; interactCategory returns the doors, utility or common key.
     */
    public static final String C_CLAIMS_USE_INTERACT_COMMON     = "claims.use.interact.common";
    public static final String C_CLAIMS_USE_INTERACT_DOORS      = "claims.use.interact.doors";
    public static final String C_CLAIMS_USE_INTERACT_UTILITY    = "claims.use.interact.utility";
    public static final String C_CLAIMS_USE_INTERACT_UNKNOWN    = "claims.use.interact.unknown";

    /**
     * Container roots; containerBucket builds its results from the same
     * "claims.use.containers.view" or ".edit" text, so its results extend these keys and its
     * unknown result equals the unknown key.
     */
    public static final String C_CLAIMS_USE_CONTAINERS_VIEW_COMMON = "claims.use.containers.view.common";
    public static final String C_CLAIMS_USE_CONTAINERS_VIEW_VANILLA= "claims.use.containers.view.vanilla";
    public static final String C_CLAIMS_USE_CONTAINERS_VIEW_MODDED = "claims.use.containers.view.modded";
    public static final String C_CLAIMS_USE_CONTAINERS_VIEW_UNKNOWN= "claims.use.containers.view.unknown";

    public static final String C_CLAIMS_USE_CONTAINERS_EDIT_COMMON = "claims.use.containers.edit.common";
    public static final String C_CLAIMS_USE_CONTAINERS_EDIT_VANILLA= "claims.use.containers.edit.vanilla";
    public static final String C_CLAIMS_USE_CONTAINERS_EDIT_MODDED = "claims.use.containers.edit.modded";
    public static final String C_CLAIMS_USE_CONTAINERS_EDIT_UNKNOWN= "claims.use.containers.edit.unknown";

    /**
     * The buttons, levers and plates keys also serve as category ids in useDecision and as
     * prefixes of the per-block redstone ids.
     */
    public static final String C_CLAIMS_REDSTONE_COMMON         = "claims.redstone.common";
    public static final String C_CLAIMS_REDSTONE_BUTTONS        = "claims.redstone.buttons";
    public static final String C_CLAIMS_REDSTONE_LEVERS         = "claims.redstone.levers";
    public static final String C_CLAIMS_REDSTONE_PLATES         = "claims.redstone.plates";

    public static final String C_CLAIMS_EXPLOSIVES              = "claims.explosives";

    /**
     * Block tags forge:ores and forge:storage_blocks, consulted only when classifying a break into
     * the valuables bucket.
     */
    private static final TagKey<Block> FORGE_ORES          = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("forge", "ores"));
    private static final TagKey<Block> FORGE_STORAGE_BLOCKS= TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("forge", "storage_blocks"));
    // --- Permission IDs (concrete block overrides) ---
    public static String breakPermId(BlockState state) {
        // A null state, or a key lookup that gives null, yields the suffix "unknown"; otherwise
        // the full namespaced key is appended, e.g. a block keyed minecraft:stone gives
        // "claims.blocks.break.block.minecraft:stone".
        ResourceLocation id = keyOf(state == null ? null : state.m_60734_());
        return "claims.blocks.break.block." + (id == null ? "unknown" : id.toString());
    }
    public static String placePermId(BlockState state) {
        ResourceLocation id = keyOf(state == null ? null : state.m_60734_());
        return "claims.blocks.place.block." + (id == null ? "unknown" : id.toString());
    }
    public static String interactPermId(BlockState state) {
        ResourceLocation id = keyOf(state == null ? null : state.m_60734_());
        return "claims.use.interact.block." + (id == null ? "unknown" : id.toString());
    }
    /**
     * View and edit ids differ only in the "view"/"edit" segment, so the two can be checked
     * separately for the same block.
     */
    public static String containerViewPermId(BlockState state) {
        ResourceLocation id = keyOf(state == null ? null : state.m_60734_());
        return "claims.use.containers.view.block." + (id == null ? "unknown" : id.toString());
    }
    public static String containerEditPermId(BlockState state) {
        ResourceLocation id = keyOf(state == null ? null : state.m_60734_());
        return "claims.use.containers.edit.block." + (id == null ? "unknown" : id.toString());
    }
    public static String redstoneButtonPermId(BlockState state) {
        ResourceLocation id = keyOf(state == null ? null : state.m_60734_());
        // Built from C_CLAIMS_REDSTONE_BUTTONS, so a block keyed minecraft:stone_button gives
        // "claims.redstone.buttons.block.minecraft:stone_button".
        return C_CLAIMS_REDSTONE_BUTTONS + ".block." + (id == null ? "unknown" : id.toString());
    }
    public static String redstoneLeverPermId(BlockState state) {
        ResourceLocation id = keyOf(state == null ? null : state.m_60734_());
        return C_CLAIMS_REDSTONE_LEVERS + ".block." + (id == null ? "unknown" : id.toString());
    }
    public static String redstonePlatePermId(BlockState state) {
        ResourceLocation id = keyOf(state == null ? null : state.m_60734_());
        return C_CLAIMS_REDSTONE_PLATES + ".block." + (id == null ? "unknown" : id.toString());
    }

    public static String explosivesDamagePermId() {
        // Fixed key "claims.explosives.damage_claim"; unlike the other id builders it takes no
        // block and has no per-block form.
        return C_CLAIMS_EXPLOSIVES + ".damage_claim";
    }

    // --- Simple classifier (tag/namespace/path heuristics) ---
    public static String breakCategory(Level level, BlockPos pos, BlockState state) {
        // Break and place share one classifier; the flag changes the key prefix and turns on the
        // ore/valuables check, which only breaking has.
        return classifyBlockBucket(level, pos, state, true);
    }
    public static String placeCategory(Level level, BlockPos pos, BlockState state) {
        return classifyBlockBucket(level, pos, state, false);
    }

    /**
     * Result of useDecision: categoryId is the broad key, permId the per-block key, legacy the
     * coarse enum permission for the same action, and isContainer tells whether the container
     * branch was taken.
     */
    public record Decision(String categoryId, String permId, NairPerm legacy, boolean isContainer) {}
    public static Decision useDecision(Level level, BlockPos pos) {
        // Reads the state at pos directly, so level and pos must be non-null here, unlike
        // classifyBlockBucket, which skips its block entity check when either is null.
        BlockState st = level.m_8055_(pos);
        boolean isContainer = isContainer(level, pos, st);
        // The container test comes first, so a container never reaches the redstone branches;
        // containers are always classified for viewing, never editing, and carry
        // NairPerm.CLAIM_CONTAINER.
        if (isContainer) {
            String cat = containerViewCategory(level, pos, st);
            String pid = containerViewPermId(st);
            return new Decision(cat, pid, NairPerm.CLAIM_CONTAINER, true);
        } else if (isButton(st)) {
            return new Decision(C_CLAIMS_REDSTONE_BUTTONS, redstoneButtonPermId(st), NairPerm.CLAIM_INTERACT, false);
        } else if (st.m_60734_() instanceof LeverBlock) {
            return new Decision(C_CLAIMS_REDSTONE_LEVERS, redstoneLeverPermId(st), NairPerm.CLAIM_INTERACT, false);
        } else if (st.m_60734_() instanceof PressurePlateBlock) {
            return new Decision(C_CLAIMS_REDSTONE_PLATES, redstonePlatePermId(st), NairPerm.CLAIM_INTERACT, false);
        } else {
            // Anything else falls to the keyword-based interactCategory with a per-block interact
            // id.
            return new Decision(interactCategory(st), interactPermId(st), NairPerm.CLAIM_INTERACT, false);
        }
    }

    // ---- Containers classification ----
    public static String containerViewCategory(Level level, BlockPos pos, BlockState st) {
        return containerBucket(level, pos, st, true);
    }
    public static String containerEditCategory(Level level, BlockPos pos, BlockState st) {
        return containerBucket(level, pos, st, false);
    }

    /**
     * Vanilla blocks (namespace minecraft) are split by class and then path keywords in a fixed
     * order, with chest_like as the catch-all; other non-empty namespaces go to create_like,
     * cc_like or other; an empty namespace, from a null key, gives ".unknown". Example: viewing
     * minecraft:blast_furnace, the path has no "hopper" but contains "furnace", giving
     * "claims.use.containers.view.vanilla.furnace_like".
     */
    private static String containerBucket(Level level, BlockPos pos, BlockState st, boolean view) {
        ResourceLocation id = keyOf(st.m_60734_());
        String ns = id == null ? "" : id.m_135827_();
        String path = id == null ? "" : id.m_135815_();
        String root = view ? "claims.use.containers.view" : "claims.use.containers.edit";
        if ("minecraft".equals(ns)) {
            // The class test runs before any path test, so dispensers and droppers land here
            // whatever their key.
            if (st.m_60734_() instanceof DispenserBlock
                    || st.m_60734_() instanceof DropperBlock)
                return root + ".vanilla.dispenser_like";
            if (path.contains("hopper")) return root + ".vanilla.hopper_like";
            if (path.contains("furnace") || path.contains("smoker") || path.contains("blast_furnace"))
                return root + ".vanilla.furnace_like";
            if (path.contains("brewing")) return root + ".vanilla.brewing_like";
            if (path.contains("barrel")) return root + ".vanilla.barrel_like";
            if (path.contains("shulker")) return root + ".vanilla.shulker_like";
            // Any other vanilla block, including one whose path names none of the keywords above,
            // falls here.
            return root + ".vanilla.chest_like";
        } else if (!ns.isEmpty()) {
            // Namespaces are matched by substring, not exactly: any namespace containing the
            // letters "cc" anywhere counts as cc_like.
            if (ns.contains("create")) return root + ".modded.create_like";
            if (ns.contains("computercraft") || ns.contains("cc")) return root + ".modded.cc_like";
            return root + ".modded.other";
        }
        return root + ".unknown";
    }

    // ---- Interact classification ----
    public static String interactCategory(BlockState st) {
        // Only the path is inspected; a null key gives an empty path and so the common key, and st
        // itself must be non-null. Door keywords are tested before utility ones: path
        // "oak_fence_gate" matches "gate" and returns the doors key, while "smithing_table"
        // matches "smith" and returns the utility key.
        ResourceLocation id = keyOf(st.m_60734_());
        String path = id == null ? "" : id.m_135815_();
        if (path.contains("door") || path.contains("trapdoor") || path.contains("gate")) return C_CLAIMS_USE_INTERACT_DOORS;
        if (path.contains("anvil") || path.contains("enchant") || path.contains("grindstone") || path.contains("stonecutter")
                || path.contains("loom") || path.contains("smith") || path.contains("cartography") || path.contains("beacon")) return C_CLAIMS_USE_INTERACT_UTILITY;
        return C_CLAIMS_USE_INTERACT_COMMON;
    }

    // ---- Block break/place classification ----
    private static String classifyBlockBucket(Level level, BlockPos pos, BlockState st, boolean breaking) {
        // Checks run top to bottom and the first match wins, so their order settles overlaps
        // between buckets.
        if (st == null) return breaking ? C_CLAIMS_BLOCKS_BREAK_UNKNOWN : C_CLAIMS_BLOCKS_PLACE_UNKNOWN;
        ResourceLocation id = keyOf(st.m_60734_());
        String ns = id == null ? "" : id.m_135827_();
        String path = id == null ? "" : id.m_135815_();
        // Unbreakables are tested first, before any tag or block entity check.
        if (path.contains("bedrock") || path.contains("barrier")) return breaking ? C_CLAIMS_BLOCKS_BREAK_SPECIAL + ".unbreakables" : C_CLAIMS_BLOCKS_PLACE_SPECIAL + ".unbreakables";
        // Only when breaking; placing goes straight to the block entity check. The "ore" substring
        // test comes before the redstone keywords, so path "redstone_ore" gives
        // "claims.blocks.break.valuables.ores", not the redstone bucket.
        if (breaking && (st.m_204336_(FORGE_ORES) || path.contains("ore") || st.m_204336_(FORGE_STORAGE_BLOCKS)))
            return C_CLAIMS_BLOCKS_BREAK_VALUABLES + ".ores";
        // Technical via BlockEntity/Container or obvious keywords
        if (level != null && pos != null) {
            // Needs both level and pos; with either null, blocks can only reach the machines
            // bucket later through their namespace. A block entity that is a Container gives
            // ".containers", any other block entity ".machines".
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof Container) return breaking ? C_CLAIMS_BLOCKS_BREAK_TECHNICAL + ".containers" : C_CLAIMS_BLOCKS_PLACE_TECHNICAL + ".containers";
            if (be != null) return breaking ? C_CLAIMS_BLOCKS_BREAK_TECHNICAL + ".machines" : C_CLAIMS_BLOCKS_PLACE_TECHNICAL + ".machines";
        }
        // Network keywords are tested before redstone ones: placing path "redstone_wire" with a
        // null level matches "wire" and gives "claims.blocks.place.technical.networks".
        if (looksLikeNetwork(path)) return breaking ? C_CLAIMS_BLOCKS_BREAK_TECHNICAL + ".networks" : C_CLAIMS_BLOCKS_PLACE_TECHNICAL + ".networks";
        if (looksLikeRedstone(st, path)) return breaking ? C_CLAIMS_BLOCKS_BREAK_TECHNICAL + ".redstone" : C_CLAIMS_BLOCKS_PLACE_TECHNICAL + ".redstone";
        // Natural buckets use block tags plus path keywords; logs and leaves come before crops,
        // and terrain uses keywords alone, so a path holding both "stone" and "slab" lands in
        // terrain rather than building wood when nothing earlier matched.
        if (st.m_204336_(BlockTags.f_13106_) || st.m_204336_(BlockTags.f_13035_) || path.contains("log") || path.contains("leaf")) return breaking ? C_CLAIMS_BLOCKS_BREAK_NATURAL + ".logs_leaves" : C_CLAIMS_BLOCKS_PLACE_NATURAL + ".logs_leaves";
        if (st.m_204336_(BlockTags.f_13073_) || path.contains("crop") || path.contains("sapling") || path.contains("flower") || path.contains("bush")) return breaking ? C_CLAIMS_BLOCKS_BREAK_NATURAL + ".crops_plants" : C_CLAIMS_BLOCKS_PLACE_NATURAL + ".crops_plants";
        if (path.contains("dirt") || path.contains("stone") || path.contains("sand") || path.contains("gravel") || path.contains("clay")) return breaking ? C_CLAIMS_BLOCKS_BREAK_NATURAL + ".terrain" : C_CLAIMS_BLOCKS_PLACE_NATURAL + ".terrain";
        // Building buckets follow: glass, then decor, then wood-like shapes.
        if (path.contains("glass")) return breaking ? C_CLAIMS_BLOCKS_BREAK_BUILDING + ".glass" : C_CLAIMS_BLOCKS_PLACE_BUILDING + ".glass";
        if (path.contains("wool") || path.contains("terracotta") || path.contains("concrete") || path.contains("carpet") || path.contains("banner")) return breaking ? C_CLAIMS_BLOCKS_BREAK_BUILDING + ".decor" : C_CLAIMS_BLOCKS_PLACE_BUILDING + ".decor";
        if (path.contains("plank") || path.contains("wood") || path.contains("slab") || path.contains("stairs")) return breaking ? C_CLAIMS_BLOCKS_BREAK_BUILDING + ".wood" : C_CLAIMS_BLOCKS_PLACE_BUILDING + ".wood";
        // Mod namespaces -> technical buckets
        if (!ns.isEmpty() && !"minecraft".equals(ns)) {
            if (ns.contains("create")) return breaking ? C_CLAIMS_BLOCKS_BREAK_TECHNICAL + ".machines" : C_CLAIMS_BLOCKS_PLACE_TECHNICAL + ".machines";
            if (ns.contains("computercraft") || ns.contains("cc")) return breaking ? C_CLAIMS_BLOCKS_BREAK_TECHNICAL + ".machines" : C_CLAIMS_BLOCKS_PLACE_TECHNICAL + ".machines";
        }
        return breaking ? C_CLAIMS_BLOCKS_BREAK_UNKNOWN : C_CLAIMS_BLOCKS_PLACE_UNKNOWN;
    }

    /**
     * Path-only keyword test on the lowercased path; a null path counts as no match.
     */
    private static boolean looksLikeNetwork(String path) {
        if (path == null) return false;
        String p = path.toLowerCase();
        return p.contains("pipe") || p.contains("cable") || p.contains("wire") || p.contains("belt") || p.contains("shaft") || p.contains("track") || p.contains("rail") || p.contains("conveyor") || p.contains("duct");
    }
    /**
     * The button tag and the lever and pressure plate classes are checked before keywords, so
     * these blocks match whatever their path; the keyword part lowercases the path and treats null
     * as no match.
     */
    private static boolean looksLikeRedstone(BlockState st, String path) {
        if (st == null) return false;
        if (isButton(st)) return true;
        if (st.m_60734_() instanceof LeverBlock) return true;
        if (st.m_60734_() instanceof PressurePlateBlock) return true;
        if (path == null) return false;
        String p = path.toLowerCase();
        return p.contains("redstone") || p.contains("repeater") || p.contains("comparator") || p.contains("observer") || p.contains("piston") || p.contains("tripwire");
    }

    /**
     * Button detection is by block tag membership; a null state is never a button.
     */
    private static boolean isButton(BlockState st) {
        return st != null && st.m_204336_(BlockTags.f_13093_);
    }
    /**
     * Three tests in order: a block entity implementing Container, a block entity whose class name
     * contains "chest" in any case, then path keywords; the path test needs no block entity, so a
     * block whose path holds "chest" or "furnace" counts even with none at pos.
     */
    private static boolean isContainer(Level level, BlockPos pos, BlockState st) {
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof Container) return true;
        if (be != null && be.getClass().getName().toLowerCase().contains("chest")) return true;
        ResourceLocation id = keyOf(st.m_60734_());
        if (id == null) return false;
        String p = id.m_135815_().toLowerCase();
        return p.contains("chest") || p.contains("barrel") || p.contains("shulker") || p.contains("furnace") || p.contains("brewing");
    }
    /**
     * Looks up the block's key in the Forge block registry; a null block gives null, which callers
     * turn into "unknown" or empty strings.
     */
    private static ResourceLocation keyOf(Block b) {
        if (b == null) return null;
        return ForgeRegistries.BLOCKS.getKey(b);
    }

    private ClaimPermKeys() {}
}
