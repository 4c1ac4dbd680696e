/*
 * Carries the claim preview for one chunk: its owner and the regular and outpost claim costs. The
 * latest preview is kept in a single volatile static slot that set() replaces and get() reads.
 */
package org.fenlazo.client.ui;

import javax.annotation.Nullable;

public record ClaimPreviewState(
        String dimId,
        int chunkX,
        int chunkZ,
        Status status,
        String ownerNationName,
        String ownerNationAbbr,
        int ownerNationColor,
        boolean isOutpostCenter,

        // flags / costs
        boolean eligibleRegularClaim,
        boolean eligibleOutpostCreate,
        boolean eligibleOutpostConvert,

        int regularCost,
        boolean discountApplied,
        boolean increaseApplied,
        int ownedInDiscountArea,
        int otherInIncreaseArea,

        int outpostCreateCost,
        int outpostConvertCost,

        String hint
) {
    public enum Status {
        UNCLAIMED,
        OWNED_BY_US,
        OWNED_BY_OTHER
    }

    @Nullable
    private static volatile ClaimPreviewState CURRENT;

    /**
     * Passing null clears the preview, after which get() returns null.
     */
    public static void set(@Nullable ClaimPreviewState s) {
        CURRENT = s;
    }

    @Nullable
    public static ClaimPreviewState get() {
        return CURRENT;
    }
}
