package org.fenlazo.vs;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Best-effort compatibility wrapper for Valkyrien Skies.
 *
 * Looks up the VS API reflectively so the rest of NAIR can stay clean: "get shipId at world position".
 */
public final class VsCompat {
    private VsCompat() {}

    /**
     * Lookup results are cached for the life of the JVM.
     */
    private static volatile boolean lookedUp = false;
    private static java.lang.reflect.Method shipManagingPosMethod = null;
    private static java.lang.reflect.Method shipManagingPosFromEntityMethod = null;

    private static void lookupOnce() {
        if (lookedUp) return;
        // The flag is set before trying, so a failed lookup is never retried and later calls
        // return null quickly.
        lookedUp = true;

        try {
            Class<?> gameUtils = Class.forName("org.valkyrienskies.mod.common.VSGameUtilsKt");
            // Candidate names are tried in order and the first public method with this exact
            // signature wins.
            shipManagingPosMethod = findFirst(gameUtils,
                    new String[]{"getShipManagingPos", "getShipObjectManagingPos", "getShipManagingChunk"},
                    new Class[]{ServerLevel.class, BlockPos.class});

            shipManagingPosFromEntityMethod = findFirst(gameUtils,
                    new String[]{"getShipManagingPos", "getShipObjectManagingPos"},
                    new Class[]{ServerLevel.class, BlockPos.class});
        } catch (Throwable ignored) {
        }

        // The second class is tried only if the first class found nothing.
        if (shipManagingPosMethod == null) {
            try {
                Class<?> util = Class.forName("org.valkyrienskies.mod.common.VSGameUtils");
                shipManagingPosMethod = findFirst(util,
                        new String[]{"getShipManagingPos", "getShipObjectManagingPos"},
                        new Class[]{ServerLevel.class, BlockPos.class});
            } catch (Throwable ignored) {
            }
        }
    }

    private static java.lang.reflect.Method findFirst(Class<?> c, String[] names, Class<?>[] sig) {
        for (String n : names) {
            try {
                // getMethod only sees public methods, including inherited ones.
                java.lang.reflect.Method m = c.getMethod(n, sig);
                m.setAccessible(true);
                return m;
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Returns a stable long id for the ship managing this position, or null if none.
     *
     * SAFE FALLBACK:
     * - If VS is not present or reflection fails, returns null (no crash).
     */
    public static Long tryGetShipId(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) return null;

        lookupOnce();
        if (shipManagingPosMethod == null) return null;

        try {
            // Invoked with a null receiver, so only a static method works here. An instance method
            // throws and ends as null.
            Object shipObj = shipManagingPosMethod.invoke(null, level, pos);
            return tryExtractShipId(shipObj);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Optional: allow querying via an entity (fake players etc.). */
    public static Long tryGetShipId(net.minecraft.world.entity.Entity e) {
        if (e == null) return null;
        if (!(e.m_9236_() instanceof ServerLevel sl)) return null;
        // Uses the block position the entity stands in. Non-server levels give null.
        return tryGetShipId(sl, e.m_20183_());
    }

    private static Long tryExtractShipId(Object shipObj) {
        if (shipObj == null) return null;

        // Try common patterns:
        // - object.getId()
        // - object.id()
        try {
            // getId is tried before id. Any Number result is widened to long, and a non-numeric
            // result falls through.
            java.lang.reflect.Method m = shipObj.getClass().getMethod("getId");
            Object v = m.invoke(shipObj);
            if (v instanceof Number n) return n.longValue();
        } catch (Throwable ignored) {}

        try {
            java.lang.reflect.Method m = shipObj.getClass().getMethod("id");
            Object v = m.invoke(shipObj);
            if (v instanceof Number n) return n.longValue();
        } catch (Throwable ignored) {}

        return null;
    }

}
