/*
 * Stores the client's list of all nations in one volatile reference. set() stores a read-only copy
 * of the list it is given, and get() never returns null.
 */
package org.fenlazo.client.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Klient: lista wszystkich narodów.
 */
public final class NationDirectoryState {

    public record NationEntry(String nationId, String name, String abbr, int color) {}

    @Nullable
    private static volatile List<NationEntry> NATIONS;

    private NationDirectoryState() {}

    public static void set(@Nullable List<NationEntry> nations) {
        if (nations == null) {
            NATIONS = null;
        } else {
            NATIONS = Collections.unmodifiableList(new ArrayList<>(nations));
        }
    }

    /**
     * The field is read once into a local, so the check and the return see the same list; an unset
     * or cleared state yields an empty list.
     */
    public static List<NationEntry> get() {
        List<NationEntry> list = NATIONS;
        return list == null ? Collections.emptyList() : list;
    }
}
