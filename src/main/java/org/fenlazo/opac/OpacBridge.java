package org.fenlazo.opac;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/**
 * Soft, compile-safe bridge to OPaC chunk claim data.
 *
 * <p><b>Design goal:</b> The addon must compile against plain Forge API and must not require OPaC at compile time. At runtime, if OPaC/OPAC is present, this
 * bridge will discover OPaC's server API via reflection and expose a minimal interface:
 * <ul>
 *   <li>check if a chunk is claimed (any owner)</li>
 *   <li>get owner player UUID (if available)</li>
 * </ul>
 *
 * <p>If OPaC is not installed or the reflection lookup fails, we fail closed (treat as unclaimed).
 */
public final class OpacBridge {
    private OpacBridge() {}

    /**
     * tried is set before any probe runs, so a failed lookup is never retried. available then
     * stays false for the life of the process, and every query below reports no claim or returns
     * false.
     */
    private static volatile boolean tried = false;
    private static volatile boolean available = false;

    // cached reflection
    private static volatile Method mGetServerApi;
    private static volatile Method mGetClaimsManager;
    private static volatile Method mGetClaimAt;
    private static volatile Method mTryClaim;
    private static volatile Method mTryUnclaim;
    private static volatile Method mGetOwner;

    /**
     * Double-checked lock: the volatile reads let later callers skip the lock, and only one thread
     * runs the probes. Probing stops at the first candidate class that has both a get entry point
     * and a claims-manager getter.
     */
    private static void initOnce() {
        if (tried) return;
        synchronized (OpacBridge.class) {
            if (tried) return;
            tried = true;

            // OPaC API entrypoint (suspected): xaero.pac.common.server.api.OpenPACServerAPI
            // We probe a few possibilities to survive renames.
            String[] apiClasses = new String[]{
                    "xaero.pac.common.server.api.OpenPACServerAPI",
                    "xaero.pac.common.server.api.OpenPartiesAndClaimsServerAPI",
                    "xaero.pac.common.server.api.OpenPartiesAndClaimsServerApi"
            };

            for (String cn : apiClasses) {
                try {
                    Class<?> api = Class.forName(cn);
                    Method get = null;
                    try {
                        // The overload taking the server is preferred over the no-arg one. Callers
                        // choose how to invoke by parameter count, so either form works.
                        get = api.getMethod("get", MinecraftServer.class);
                    } catch (Throwable ignored) {}
                    if (get == null) {
                        try {
                            get = api.getMethod("get");
                        } catch (Throwable ignored) {}
                    }
                    if (get == null) continue;
                    // This may hold a method from a class that is then rejected. It is only used
                    // once available is true, and available is set together with a matching
                    // manager getter from the same class.
                    mGetServerApi = get;

                    Method cm = null;
                    // The first name that resolves wins, so this order decides which getter is
                    // used if several exist.
                    for (String name : new String[]{"getClaimsManager", "claims", "getClaims"}) {
                        try {
                            cm = api.getMethod(name);
                            break;
                        } catch (Throwable ignored) {}
                    }
                    if (cm != null) {
                        mGetClaimsManager = cm;
                        available = true;
                        return;
                    }
                } catch (Throwable ignored) {}
            }
        }
    }

    /**
     * Triggers the one-time probe. If this is false, every claim query here reports unclaimed and
     * every claim or unclaim returns false.
     */
    public static boolean isAvailable() {
        initOnce();
        return available;
    }

    /** Alias for {@link #getRawClaim(MinecraftServer, ResourceKey, int, int)}. */
    public static Object getClaim(MinecraftServer server, ResourceKey<Level> dim, int chunkX, int chunkZ) {
        return getRawClaim(server, dim, chunkX, chunkZ);
    }

    /** Get a claim object for a chunk (if present), otherwise null. Returns Object to avoid depending on OPaC classes. */
    public static Object getRawClaim(MinecraftServer server, ResourceKey<Level> dim, int chunkX, int chunkZ) {
        initOnce();
        if (!available || server == null || dim == null) return null;
        try {
            // Invoked with a null receiver, so the entry point must be static. Otherwise invoke
            // throws and the chunk is reported as unclaimed.
            Object apiObj = mGetServerApi.getParameterCount() == 1 ? mGetServerApi.invoke(null, server) : mGetServerApi.invoke(null);
            if (apiObj == null) return null;

            Object claims = mGetClaimsManager.invoke(apiObj);
            if (claims == null) return null;

            // The runtime class of dimId is the parameter type in the lookup below. getMethod
            // matches declared types exactly, so a getter declared with a supertype is not found.
            Object dimId = dim.m_135782_();

            // Probe a getter method once: (dimId, chunkX, chunkZ)
            Method getAt = mGetClaimAt;
            // The getter is cached from the first manager's class and reused afterwards. If
            // neither signature exists, null is stored and the lookup is repeated on every call.
            if (getAt == null) {
                try {
                    getAt = claims.getClass().getMethod("get", dimId.getClass(), int.class, int.class);
                } catch (Throwable ignored) {}
                if (getAt == null) {
                    // Alternative style: (dimId, ChunkPos)
                    try {
                        Class<?> chunkPos = Class.forName("net.minecraft.world.level.ChunkPos");
                        getAt = claims.getClass().getMethod("get", dimId.getClass(), chunkPos);
                    } catch (Throwable ignored) {}
                }
                mGetClaimAt = getAt;
            }

            if (getAt == null) return null;

            if (getAt.getParameterCount() == 3) {
                return getAt.invoke(claims, dimId, chunkX, chunkZ);
            } else if (getAt.getParameterCount() == 2) {
                // (dimId, ChunkPos)
                Class<?> pt = getAt.getParameterTypes()[1];
                // Only a ChunkPos second parameter is supported. Any other two-argument getter
                // yields null.
                if (!"net.minecraft.world.level.ChunkPos".equals(pt.getName())) return null;
                Object cp = pt.getConstructor(int.class, int.class).newInstance(chunkX, chunkZ);
                return getAt.invoke(claims, dimId, cp);
            }

            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Claimed means the lookup returned a non-null object. When the bridge is unavailable, this is
     * always false.
     */
    public static boolean isClaimed(MinecraftServer server, ResourceKey<Level> dim, int chunkX, int chunkZ) {
        return getRawClaim(server, dim, chunkX, chunkZ) != null;
    }

    /** Best-effort owner lookup. Returns null if not claimed or if it can't be determined. */
    public static UUID getClaimOwner(MinecraftServer server, ResourceKey<Level> dim, int chunkX, int chunkZ) {
        Object claim = getRawClaim(server, dim, chunkX, chunkZ);
        if (claim == null) return null;
        try {
            // The owner getter may return a UUID or its string form
            Method getOwner = mGetOwner;
            // Cached like the claim getter. If no candidate name exists, the search runs again on
            // every call.
            if (getOwner == null) {
                for (String n : new String[]{"getOwner", "getPlayerId", "getOwnerId", "owner"}) {
                    try {
                        getOwner = claim.getClass().getMethod(n);
                        break;
                    } catch (Throwable ignored) {}
                }
                mGetOwner = getOwner;
            }
            if (getOwner == null) return null;
            Object o = getOwner.invoke(claim);
            // Only a UUID or a parseable UUID string counts. Any other type, or a malformed
            // string, gives null.
            if (o instanceof UUID u) return u;
            if (o instanceof String s) {
                try { return UUID.fromString(s); } catch (Throwable ignored) {}
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Attempt to create a claim for the given subconfig, with forceLoad=false.
     *
     * <p>We keep the owner as UUID. The {@code owner} param here is expected to be our nation UUID.
     */
    public static boolean tryClaim(MinecraftServer server, ResourceKey<Level> dim, UUID owner, int subConfigIndex, int chunkX, int chunkZ) {
        Object claims = getClaimsManager(server);
        if (claims == null) return false;

        try {
            // A null dim throws here, which the catch turns into false.
            Object dimId = dim.m_135782_();

            Method m = mTryClaim;
            if (m == null) {
                // First public method with "claim" in its name taking 8 parameters
                for (Method mm : claims.getClass().getMethods()) {
                    // Matches on name substring and arity only. Unclaim methods also contain
                    // "claim"; only their different arity keeps them out. getMethods has no
                    // defined order, so among several 8-argument matches the pick is not fixed.
                    if (mm.getName().toLowerCase().contains("claim") && mm.getParameterCount() == 8) {
                        m = mm;
                        break;
                    }
                }
                mTryClaim = m;
            }
            if (m == null) return false;

            // Call with (dimension, owner, subConfigIndex, x0, z0, x1, z1, forceLoad=false)
            Object res = m.invoke(claims, dimId, owner, subConfigIndex, chunkX, chunkZ, chunkX, chunkZ, false);
            // A null or non-Boolean result, such as from a void method, counts as success.
            if (res instanceof Boolean b) return b;
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Reaches the same server-wide manager as tryClaim, for the chunk in dim.
     */
    public static boolean tryUnclaim(MinecraftServer server, ResourceKey<Level> dim, UUID owner, int subConfigIndex, int chunkX, int chunkZ) {
        Object claims = getClaimsManager(server);
        if (claims == null) return false;

        try {
            Object dimId = dim.m_135782_();

            Method m = mTryUnclaim;
            if (m == null) {
                for (Method mm : claims.getClass().getMethods()) {
                    if (mm.getName().toLowerCase().contains("unclaim") && mm.getParameterCount() == 7) {
                        m = mm;
                        break;
                    }
                }
                mTryUnclaim = m;
            }
            if (m == null) return false;

            // Call with (dimension, owner, subConfigIndex, x0, z0, x1, z1)
            Object res = m.invoke(claims, dimId, owner, subConfigIndex, chunkX, chunkZ, chunkX, chunkZ);
            // A null or non-Boolean result counts as success, as in tryClaim.
            if (res instanceof Boolean b) return b;
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns the manager obtained from the server API. Any failure along the way gives null.
     */
    private static Object getClaimsManager(MinecraftServer server) {
        initOnce();
        if (!available || server == null) return null;
        try {
            Object apiObj = mGetServerApi.getParameterCount() == 1 ? mGetServerApi.invoke(null, server) : mGetServerApi.invoke(null);
            if (apiObj == null) return null;
            return mGetClaimsManager.invoke(apiObj);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
