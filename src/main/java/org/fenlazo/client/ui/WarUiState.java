/*
 * Describes one war for the client UI: its status, timestamps, the local player's side, the
 * winner, how it ended, both sides' nations and the declaration cost. The latest state sits in one
 * volatile static slot.
 */
package org.fenlazo.client.ui;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Prosty stan klienta (UI) dla wojny.
 *
 * Nie zależy od Architectury ani innych modów.
 */
public record WarUiState(
        String warId,
        Status status,
        long createdAtMs,
        long startedAtMs,
        long endedAtMs,
        Side selfSide,
        Side winnerSide,
        String endReason,
        String endedByNationId,
        List<SideNation> sideA,
        List<SideNation> sideB,
        int declareCost
) {
    public enum Status { PENDING, ACTIVE, ENDED }
    public enum Side { A, B, NONE }

    public record SideNation(String nationId, String name, String abbr, int color) {}

    @Nullable
    private static volatile WarUiState CURRENT;

    public static void set(@Nullable WarUiState s) { CURRENT = s; }

    @Nullable
    public static WarUiState get() { return CURRENT; }
}
