package org.fenlazo.outpost;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.fenlazo.chat.ChatGate;
import org.fenlazo.config.NairConfig;
import org.fenlazo.data.NairSavedData;
import org.fenlazo.data.Nation;
import org.fenlazo.data.Role;
import org.fenlazo.opac.OpacBridge;
import org.fenlazo.war.WarService;

/**
 * Outpost teleport engine with warmup + cooldown + safety checks.
 * - Optionally requires full health when the warmup ends.
 * - Always blocks if you're standing in ENEMY land at execution time (or when starting).
 */
public final class OutpostTeleporter {

    private OutpostTeleporter() {}

    /**
     * One pending TP per player UUID. This map is static and not saved, so pending TPs are lost on
     * restart.
     */
    private static final Map<UUID, PendingTeleport> pendingTeleports = new HashMap<>();

    public static boolean isPending(ServerPlayer p) {
        return p != null && pendingTeleports.containsKey(p.m_20148_());
    }

    /** Cancels any pending outpost TP and tells the player why, if a reason is given. */
    public static void cancel(ServerPlayer p, String reason) {
        if (p == null) return;

        // A message is sent only when something was actually pending.
        PendingTeleport gone = pendingTeleports.remove(p.m_20148_());

        if (gone != null && reason != null && !reason.isEmpty()) {
            ChatGate.send(p, Component.m_237113_(reason));
        }
    }

    /** Drops any pending outpost TP without a message. */
    public static void cancelAllFor(ServerPlayer p) {
        if (p == null) return;
        pendingTeleports.remove(p.m_20148_());
    }

    public static void request(MinecraftServer server, ServerPlayer sp, Nation nation, Outpost outpost) {
        if (server == null || sp == null || nation == null || outpost == null) return;

        if (pendingTeleports.containsKey(sp.m_20148_())) {
            ChatGate.send(sp, Component.m_237113_("You already have a teleport warming up. Chill."));
            return;
        }

        // The outpost's role whitelist, edited from the nation panel.
        Role role = nation.getRole(sp.m_20148_());
        if (!outpost.roleAllowed(role == null ? null : role.id)) {
            ChatGate.send(sp, Component.m_237113_("Your role may not teleport to outpost " + outpost.name + "."));
            return;
        }

        // Start-time enemy-land check
        NairSavedData data = NairSavedData.get(server.m_129783_());
        // Enemy land is checked here and again in tryFinish, so stepping into enemy land during
        // warmup still blocks.
        if (isStandingInEnemyLand(server, data, nation.id, sp)) {
            ChatGate.send(sp, Component.m_237113_("Can't teleport from enemy territory."));
            return;
        }

        final long now = System.currentTimeMillis();

        // Global cooldown check (SavedData)
        OutpostTpCooldownData cd = OutpostTpCooldownData.get(server.m_129783_());
        long rem = cd.remainingMs(sp.m_20148_(), now);
        if (rem > 0L) {
            // Rounds up to whole seconds: 1 ms and 1000 ms show 1s, and 1001 ms shows 2s.
            long sec = (rem + 999L) / 1000L;
            ChatGate.send(sp, Component.m_237113_("Outpost TP is on cooldown for " + sec + "s."));
            return;
        }

        // Warmup is clamped to 0..60 s at 20 ticks per second, so 5 s gives 100 ticks.
        int warmupSec = clamp(NairConfig.OUTPOST_TP_WARMUP_SECONDS.get(), 0, 60);
        int warmupTicks = warmupSec * 20;
        // Cooldown is clamped to 0..86400 s, at most one day.
        int cdSec = clamp(NairConfig.OUTPOST_TP_COOLDOWN_SECONDS.get(), 0, 86400);

        boolean requireFull = NairConfig.OUTPOST_TP_REQUIRE_FULL_HEALTH.get();

        // If required full health and you are already hurt, still allow start, but warn.
        if (requireFull && sp.m_21223_() < sp.m_21233_()) {
            ChatGate.send(sp, Component.m_237113_("Heads up: you aren't full health. Heal before the timer ends or you won't TP."));
        }

        // Apply warmup effect (hides particles, keeps icon)
        if (warmupTicks > 0) {
            // The effect lasts 5 ticks longer than the warmup, so it doesn't end before tick()
            // runs the teleport. Particles are hidden and the icon is shown.
            sp.m_7292_(new MobEffectInstance(MobEffects.f_19619_, warmupTicks + 5, 0, false, false, true));
        }

        long readyAtMs = now + warmupSec * 1000L;
        // The outpost, cooldown and health rule are fixed at request time. Later config changes
        // don't affect this teleport.
        pendingTeleports.put(sp.m_20148_(), new PendingTeleport(outpost, readyAtMs, cdSec, requireFull));

        // The entry must be stored before tryFinish, which returns at once if it finds nothing
        // pending.
        if (warmupSec <= 0) {
            // Instant: still go through the finish checks (nation + enemy check + optional health check)
            tryFinish(server, sp);
        } else {
            ChatGate.send(sp, Component.m_237113_("Teleport warming up (" + warmupSec + "s). Taking damage cancels."));
        }
    }

    /** Finishes pending teleports whose warmup has elapsed; drops those of offline players. */
    public static void tick(MinecraftServer server) {
        if (server == null) return;
        if (pendingTeleports.isEmpty()) return;

        long now = System.currentTimeMillis();

        // Copy keys because we remove entries while iterating
        List<UUID> ids = List.copyOf(pendingTeleports.keySet());
        for (UUID pid : ids) {
            PendingTeleport py = pendingTeleports.get(pid);
            if (py == null) continue;

            ServerPlayer sp = server.m_6846_().m_11259_(pid);
            // Offline players lose their pending TP silently.
            if (sp == null) {
                pendingTeleports.remove(pid);
                continue;
            }

            if (now >= py.readyAtMs) {
                tryFinish(server, sp);
            }
        }
    }

    private static void tryFinish(MinecraftServer server, ServerPlayer sp) {
        // Removed first, so every failure below cancels the TP fully with no retry.
        PendingTeleport py = pendingTeleports.remove(sp.m_20148_());
        if (py == null) return;

        NairSavedData data = NairSavedData.get(server.m_129783_());
        // The nation is looked up again now, so leaving it during warmup cancels the TP.
        Nation n = data.getNationOf(sp.m_20148_());
        if (n == null) {
            ChatGate.send(sp, Component.m_237113_("No nation; teleport cancelled."));
            return;
        }

        // Execution-time enemy-land check
        if (isStandingInEnemyLand(server, data, n.id, sp)) {
            ChatGate.send(sp, Component.m_237113_("Teleport blocked: you're standing in enemy territory."));
            return;
        }

        // Optional: require full health at execution time (configurable)
        if (py.requireFullHealth && sp.m_21223_() < sp.m_21233_()) {
            ChatGate.send(sp, Component.m_237113_("Teleport failed: you aren't full health."));
            return;
        }

        // Resolve outpost dim
        ServerLevel target = server.m_129880_(py.outpost.dimension);
        // Resolved only at execution, so the TP fails if that level isn't available now.
        if (target == null) {
            ChatGate.send(sp, Component.m_237113_("Outpost dimension not loaded."));
            return;
        }

        sp.m_8999_(target, py.outpost.tpX, py.outpost.tpY, py.outpost.tpZ,
                py.outpost.tpYaw, py.outpost.tpPitch);

        ChatGate.send(sp, Component.m_237113_("Teleported to outpost: " + py.outpost.name));

        // Start cooldown (global)
        int cdSec = Math.max(0, py.cooldownSeconds);
        if (cdSec > 0) {
            // The cooldown starts only after a successful teleport and counts from teleport time,
            // not request time.
            long until = System.currentTimeMillis() + (long) cdSec * 1000L;
            OutpostTpCooldownData.get(server.m_129783_()).setCooldown(sp.m_20148_(), until);
        }
    }

    /**
     * Detects whether the player stands in an enemy claim.
     * - If the chunk has no claim owner, it is NOT enemy.
     * - If the claim owner can't be resolved to a nation, it is NOT enemy.
     * - If the owning nation is an enemy nation or at war with ours, we block.
     */
    private static boolean isStandingInEnemyLand(MinecraftServer server, NairSavedData data, UUID ourNationId, ServerPlayer sp) {
        if (server == null || data == null || ourNationId == null || sp == null) return false;

        ChunkPos cp = sp.m_146902_();
        ResourceKey<Level> dim = sp.m_9236_().m_46472_();

        UUID claimOwner = OpacBridge.getClaimOwner(server, dim, cp.f_45578_, cp.f_45579_);
        // An unclaimed chunk is never enemy land.
        if (claimOwner == null) return false;

        // Owner might be a NATION id or a PLAYER uuid.
        UUID ownerNation = resolveOwnerNationId(data, claimOwner);
        // An owner that maps to no nation is treated as neutral.
        if (ownerNation == null) return false;

        // Standing in our own nation's land never blocks.
        if (ownerNation.equals(ourNationId)) return false;

        // Enemy check:
        // 1) explicit enemy relation
        // 2) at war
        return data.isEnemyNation(ourNationId, ownerNation) || WarService.isEnemyAtWar(server, ourNationId, ownerNation);
    }

    /**
     * Resolves a claim owner UUID to a NATION id.
     * - If it's already a nation id, data.getNation(id) exists -> use it.
     * - Otherwise, treat it as a player UUID and map to nation via saved data.
     */
    private static UUID resolveOwnerNationId(NairSavedData data, UUID claimOwner) {
        if (data == null || claimOwner == null) return null;

        // 1) If it IS the nation id, this will exist.
        if (data.getNation(claimOwner) != null) return claimOwner;

        // 2) Otherwise, assume its a player id and ask for their nation id.
        UUID nid = data.getNationIdOf(claimOwner);
        return nid; // null if no nation or player unknown
    }

    private static int clamp(int v, int lo, int hi) {
        // Assumes lo <= hi. For example, clamp(90, 0, 60) gives 60 and clamp(-3, 0, 60) gives 0.
        return Math.max(lo, Math.min(hi, v));
    }

    private record PendingTeleport(
            Outpost outpost,
            long readyAtMs,
            int cooldownSeconds,
            boolean requireFullHealth
    ) {}
}
