/*
 * Prices claiming one chunk for a nation. Null inputs and chunks that are already claimed cost 0.
 * Otherwise the price is a base plus a per-owned-chunk amount, scaled by a discount near the
 * nation's own claims, a surcharge near other owners' claims and a member-count sweet-spot
 * penalty, then rounded up and clamped. Claim lookups go through OpacBridge, and
 * ClaimOwnership.isOurs decides whether an owner belongs to the nation.
 */
package org.fenlazo.claim;

import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

import org.fenlazo.config.NairConfig;
import org.fenlazo.data.Nation;
import org.fenlazo.opac.OpacBridge;

public final class ClaimCostCalculator {
    private ClaimCostCalculator() {}

    public static ClaimCost calculate(MinecraftServer server, Nation nation, ResourceKey<Level> dim, int chunkX, int chunkZ) {
        // Null inputs give the same zero-cost result as a free chunk, with both flags false and
        // zero counts.
        if (server == null || nation == null || dim == null) {
            return new ClaimCost(0, false, false, 0, 0);
        }

        // If already claimed by anyone, it is free.
        if (OpacBridge.isClaimed(server, dim, chunkX, chunkZ)) {
            return new ClaimCost(0, false, false, 0, 0);
        }

        // Clamping keeps every config value non-negative and at most one million. If min exceeds
        // max, clamp returns lo, so the final cost equals min.
        int base = clamp(NairConfig.CLAIM_COST_BASE.get(), 0, 1_000_000);
        int perOwned = clamp(NairConfig.CLAIM_COST_PER_CHUNK.get(), 0, 1_000_000);
        int min = clamp(NairConfig.CLAIM_COST_MIN.get(), 0, 1_000_000);
        int max = clamp(NairConfig.CLAIM_COST_MAX.get(), 0, 1_000_000);

        // The caps 24 and 80 are the neighbour cell counts of the 5x5 and 9x9 areas, so any
        // threshold can still be reached; a threshold of 0 turns its modifier off.
        int discountThreshold = clamp(NairConfig.CLAIM_DISCOUNT_NEAR_OWNED_THRESHOLD.get(), 0, 24);
        int increaseThreshold = clamp(NairConfig.CLAIM_INCREASE_NEAR_OTHER_THRESHOLD.get(), 0, 80);

        int sweetEnableAfter = clamp(NairConfig.CLAIM_SWEETSPOT_ENABLE_AFTER_CHUNKS.get(), 0, 1_000_000);
        int sweetTargetMembers = clamp(NairConfig.CLAIM_SWEETSPOT_TARGET_MEMBERS.get(), 1, 10_000);
        // The config value is a percentage turned into a fraction: 10 becomes 0.10, limited to the
        // range 0 to 1.
        double sweetStepPct = Math.max(0.0, Math.min(1.0, NairConfig.CLAIM_SWEETSPOT_STEP_PCT.get() / 100.0));

        // 5x5 neighborhood (excluding the chunk itself)
        int ownedIn5x5 = 0;
        // Takes 24 owner lookups around the target chunk.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (dx == 0 && dz == 0) continue;
                UUID owner = OpacBridge.getClaimOwner(server, dim, chunkX + dx, chunkZ + dz);
                if (owner != null && ClaimOwnership.isOurs(nation, owner)) {
                    ownedIn5x5++;
                }
            }
        }

        // 9x9 wider area (excluding the chunk itself)
        int otherIn9x9 = 0;
        // Takes 80 lookups; this area contains the 5x5 cells, so a foreign claim right next to the
        // chunk also counts here.
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                if (dx == 0 && dz == 0) continue;
                UUID owner = OpacBridge.getClaimOwner(server, dim, chunkX + dx, chunkZ + dz);
                if (owner != null && !ClaimOwnership.isOurs(nation, owner)) {
                    otherIn9x9++;
                }
            }
        }

        // With a threshold of 6, six or more of the nation's own chunks in the 5x5 area trigger
        // the discount.
        boolean discount = discountThreshold > 0 && ownedIn5x5 >= discountThreshold;
        boolean increase = increaseThreshold > 0 && otherIn9x9 >= increaseThreshold;

        // A negative stored count is treated as zero.
        int claimCount = Math.max(0, nation.claimedChunks);
        // Double arithmetic avoids int overflow of perOwned × claimCount. Example: base 100,
        // perOwned 10 and 20 claimed chunks give 300.
        double cost = base + (double) perOwned * claimCount;

        if (discount) cost *= 0.75;
        // Both modifiers can apply together, giving 0.75 × 1.25 = 0.9375 of the cost.
        if (increase) cost *= 1.25;

        // Sweet spot: after threshold, raise cost based on deviation from target member count.
        if (claimCount >= sweetEnableAfter) {
            int memberCount = Math.max(0, nation.members == null ? 0 : nation.members.size());
            // Leader is usually part of members, but be defensive.
            if (nation.leader != null && (nation.members == null || !nation.members.containsKey(nation.leader))) {
                memberCount++;
            }
            int diff = Math.abs(memberCount - sweetTargetMembers);
            if (diff > 0 && sweetStepPct > 0) {
                // The penalty is linear in diff: a 10% step with 3 members against a target of 5
                // gives diff 2, so the cost is multiplied by 1.2, and 225 becomes 270.
                cost *= (1.0 + (sweetStepPct * diff));
            }
        }

        // Rounds up, so 270.01 costs 271. A cast above Integer.MAX_VALUE saturates, and clamp then
        // limits it to max.
        int finalCost = (int) Math.ceil(cost);
        finalCost = clamp(finalCost, min, max);

        return new ClaimCost(finalCost, discount, increase, ownedIn5x5, otherIn9x9);
    }

    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
