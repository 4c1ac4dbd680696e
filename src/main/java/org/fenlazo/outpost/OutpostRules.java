package org.fenlazo.outpost;

/** Outpost rule constants. */
public final class OutpostRules {

    /** Chunk claim radius for regular claims. */
    public static final int REGULAR_CLAIM_RADIUS = 5;

    /** Expansion radius for outpost claims. */
    public static final int OUTPOST_EXPANSION_RADIUS = 1;

    /** Cost to claim an outpost. */
    public static final int OUTPOST_CLAIM_COST = 0;

    /** Cost to convert a claim into an outpost. */
    public static final int OUTPOST_CONVERT_COST = 0;

    /**
     * Not instantiable; the class only holds constants.
     */
    private OutpostRules() {}
}
