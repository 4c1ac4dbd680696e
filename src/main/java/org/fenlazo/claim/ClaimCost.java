/*
 * The claim price, along with the flags and neighbour counts behind it.
 */
package org.fenlazo.claim;

public record ClaimCost(
    int cost,
    boolean discountApplied,
    boolean increaseApplied,
    int ownedInDiscountArea,
    int otherInIncreaseArea
) {}
