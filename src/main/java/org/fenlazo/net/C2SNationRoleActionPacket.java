/*
 * Applies a client's request to change its own nation's roles on the server: creating, deleting,
 * assigning, renaming, recoloring and re-ranking roles, plus switching permission categories and
 * setting per-permission overrides. The record carries an action, three optional strings and one
 * int, whose meanings change with the action; encode and decode handle them in one fixed order.
 * handle queues its work, finds the sender's nation, checks that the sender may manage roles, and
 * then dispatches on the action. A case that finishes without returning early then resyncs nation
 * teams for the whole server.
 */
package org.fenlazo.net;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.fenlazo.chat.ChatGate;
import org.fenlazo.data.NairSavedData;
import org.fenlazo.data.Nation;
import org.fenlazo.data.Role;
import org.fenlazo.perm.NairPerm;
import org.fenlazo.perm.NairPermCategory;
import org.fenlazo.perm.TriState;
import org.fenlazo.visuals.NationTeams;

/**
 * rid is the role id for every action. key holds the target player's UUID for ROLE_ASSIGN, a
 * category id for ROLE_CATEGORY, or a permission id for ROLE_PERM. value holds the on/off text,
 * the tri-state text, the display name or the hex color. intValue is the rank used by ROLE_CREATE
 * and ROLE_SET_RANK.
 */
public record C2SNationRoleActionPacket(Action action, String rid, String key, String value, int intValue) {
    public enum Action {
        ROLE_CREATE,
        ROLE_DELETE,
        ROLE_ASSIGN,
        ROLE_SET_NAME,
        ROLE_SET_COLOR,
        ROLE_SET_RANK,
        ROLE_CATEGORY,
        ROLE_PERM
    }

    public static void encode(C2SNationRoleActionPacket p, FriendlyByteBuf buf) {
        buf.m_130068_(p.action);
        // The length caps 64, 128 and 256 must match the ones in decode. A null string is written
        // as empty, and decode turns an empty string back into null, so a deliberately empty value
        // arrives as null.
        buf.m_130072_(p.rid == null ? "" : p.rid, 64);
        buf.m_130072_(p.key == null ? "" : p.key, 128);
        buf.m_130072_(p.value == null ? "" : p.value, 256);
        buf.writeInt(p.intValue);
    }

    public static C2SNationRoleActionPacket decode(FriendlyByteBuf buf) {
        return new C2SNationRoleActionPacket(
                buf.m_130066_(Action.class),
                emptyToNull(buf.m_130136_(64)),
                emptyToNull(buf.m_130136_(128)),
                emptyToNull(buf.m_130136_(256)),
                buf.readInt()
        );
    }

    /**
     * Both null and "" map to null, so the handlers only need null checks.
     */
    private static String emptyToNull(String s) {
        return (s == null || s.isEmpty()) ? null : s;
    }

    /**
     * The leader always passes. Anyone else needs ROLES_MANAGE.
     */
    private static boolean canManageRoles(ServerPlayer p, NairSavedData data, Nation n) {
        if (p.m_20148_().equals(n.leader)) return true;
        return data.hasPerm(p, NairPerm.ROLES_MANAGE);
    }

    /**
     * The six built-in ids cannot be deleted. A null id also counts as protected.
     */
    private static boolean isProtected(String rid) {
        if (rid == null) return true;
        return rid.equals("leader") || rid.equals("officer") || rid.equals("member") ||
                rid.equals("outsider") || rid.equals("ally") || rid.equals("enemy");
    }

    /**
     * The id must be 1–16 characters from lowercase letters, digits, underscore or hyphen. For
     * example, "scout_2" passes, "Scout" fails on the uppercase letter, and a 17-character id
     * fails on length.
     */
    private static boolean validRoleId(String rid) {
        if (rid == null) return false;
        if (rid.length() < 1 || rid.length() > 16) return false;
        return rid.matches("[a-z0-9_\\-]+");
    }

    public static void handle(C2SNationRoleActionPacket p, Supplier<NetworkEvent.Context> ctx) {
        // The body runs later on the server's work queue. setPacketHandled at the end of handle is
        // called right away, before that body runs.
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            if (sp == null) return;

            MinecraftServer server = sp.f_8924_;
            NairSavedData data = NairSavedData.get(server.m_129783_());
            Nation n = data.getNationOf(sp.m_20148_());
            // A sender who belongs to no nation is ignored with no message.
            if (n == null) return;

            if (!canManageRoles(sp, data, n)) {
                ChatGate.send(sp, Component.m_237113_("No permission to manage roles."));
                return;
            }

            // Only rid is trimmed here. key and value are used as sent, apart from any trimming
            // done inside a case.
            String rid = p.rid == null ? null : p.rid.trim();

            switch (p.action) {
                case ROLE_CREATE -> {
                    if (!validRoleId(rid)) {
                        ChatGate.send(sp, Component.m_237113_("Invalid role id. Use [a-z0-9_-], max 16."));
                        return;
                    }
                    // The lookup is an exact string match. validRoleId already forces lowercase
                    // ids, so a duplicate can't slip in through a case difference.
                    if (n.roles.containsKey(rid)) {
                        ChatGate.send(sp, Component.m_237110_("msg.fenlazo.role.exists", rid));
                        return;
                    }

                    // The new role starts with an empty display name, the rank taken from
                    // intValue, and the default permission categories enabled.
                    Role r = new Role();
                    r.id = rid;
                    r.displayName = "";
                    r.rank = p.intValue;
                    r.perms.ensureDefaultCategoriesEnabled();
                    n.roles.put(rid, r);

                    data.m_77762_();
                    ChatGate.send(sp, Component.m_237110_("msg.fenlazo.role.created", rid));
                }

                case ROLE_DELETE -> {
                    // A missing id returns silently, before the protected check, so no message is
                    // sent.
                    if (rid == null || rid.isEmpty()) return;
                    if (isProtected(rid)) {
                        ChatGate.send(sp, Component.m_237110_("msg.fenlazo.role.protected", rid));
                        return;
                    }
                    if (n.roles.remove(rid) == null) {
                        ChatGate.send(sp, Component.m_237110_("msg.fenlazo.role.notFound", rid));
                        return;
                    }

                    // Members holding the deleted role fall back to the default member role
                    for (Map.Entry<UUID, String> e : n.memberRole.entrySet()) {
                        if (rid.equals(e.getValue())) e.setValue("member");
                    }
                    // Role ids are stored in both memberRole and members, so both maps are
                    // rewritten to keep them in step. setValue on the entry changes each map in
                    // place while iterating.
                    for (Map.Entry<UUID, String> e : n.members.entrySet()) {
                        if (rid.equals(e.getValue())) e.setValue("member");
                    }

                    data.m_77762_();
                    ChatGate.send(sp, Component.m_237110_("msg.fenlazo.role.deleted", rid));
                }

                case ROLE_ASSIGN -> {
                    if (rid == null || rid.isEmpty()) return;
                    // key must be a UUID string. A malformed one throws IllegalArgumentException,
                    // which the catch below swallows, so the request is dropped with no message.
                    if (p.key == null) return;
                    if (!n.roles.containsKey(rid)) {
                        ChatGate.send(sp, Component.m_237110_("msg.fenlazo.role.notFound", rid));
                        return;
                    }

                    try {
                        UUID pid = UUID.fromString(p.key);
                        UUID pidNation = data.getNationIdOf(pid);
                        // The target must belong to the sender's own nation. A player in no nation
                        // gets a null id and is rejected too.
                        if (pidNation == null || !pidNation.equals(n.id)) {
                            ChatGate.send(sp, Component.m_237115_("msg.fenlazo.role.targetNotInNation"));
                            return;
                        }
                        if (pid.equals(n.leader)) {
                            ChatGate.send(sp, Component.m_237115_("msg.fenlazo.role.cantChangeLeader"));
                            return;
                        }
                        // Below the leader, no one hands out a role ranked above their own.
                        Role own = n.getRole(sp.m_20148_());
                        // Roles of equal rank are allowed. For example, with an own rank of 5, a
                        // role of rank 5 can be assigned but a role of rank 6 is refused. A
                        // non-leader with no role is always refused.
                        if (!sp.m_20148_().equals(n.leader) && (own == null || n.roles.get(rid).rank > own.rank)) {
                            ChatGate.send(sp, Component.m_237110_("msg.fenlazo.role.rankTooHigh", rid));
                            return;
                        }

                        n.memberRole.put(pid, rid);
                        n.members.put(pid, rid);
                        data.m_77762_();
                        // Only the first 8 characters of the UUID appear in the confirmation.
                        ChatGate.send(sp, Component.m_237110_("msg.fenlazo.role.assigned", pid.toString().substring(0, 8), rid));
                    } catch (IllegalArgumentException ignored) {}
                }

                case ROLE_CATEGORY -> {
                    if (rid == null || rid.isEmpty() || p.key == null || p.value == null) return;
                    Role r = n.roles.get(rid);
                    if (r == null) {
                        ChatGate.send(sp, Component.m_237110_("msg.fenlazo.role.notFound", rid));
                        return;
                    }

                    // The matched category's own id replaces the lowercased input, so the stored
                    // key always uses the enum's spelling.
                    String cid = p.key.toLowerCase(Locale.ROOT);
                    boolean known = false;
                    for (NairPermCategory c : NairPermCategory.values()) {
                        if (c.id.equalsIgnoreCase(cid)) {
                            cid = c.id;
                            known = true;
                            break;
                        }
                    }
                    if (!known) {
                        ChatGate.send(sp, Component.m_237110_("msg.fenlazo.role.unknownCategory", p.key));
                        return;
                    }

                    // "true", "on" (in any case) and "1" turn the category on. Anything else, such
                    // as "yes" or "0", turns it off.
                    boolean on = "true".equalsIgnoreCase(p.value) || "1".equals(p.value) || "on".equalsIgnoreCase(p.value);
                    r.perms.setCategoryEnabled(cid, on);

                    data.m_77762_();
                    ChatGate.send(sp, Component.m_237110_("msg.fenlazo.role.categorySet", rid, cid, Boolean.toString(on)));
                }

                case ROLE_PERM -> {
                    if (rid == null || rid.isEmpty() || p.key == null) return;
                    Role r = n.roles.get(rid);
                    if (r == null) {
                        ChatGate.send(sp, Component.m_237110_("msg.fenlazo.role.notFound", rid));
                        return;
                    }

                    // The exact id is tried first, then its lowercase form.
                    NairPerm perm = NairPerm.fromId(p.key);
                    if (perm == null) perm = NairPerm.fromId(p.key.toLowerCase(Locale.ROOT));
                    // A per-flag claim id (ClaimPermKeys, e.g. claims.blocks.break.block.<id>) is stored as given.
                    String permId = perm != null ? perm.id : p.key.startsWith("claims.") ? p.key : null;
                    // An id that is neither a known permission nor starts with "claims." is
                    // rejected.
                    if (permId == null) {
                        ChatGate.send(sp, Component.m_237110_("msg.fenlazo.role.unknownPerm", p.key));
                        return;
                    }

                    // The parsed value is stored as the override for permId, and its name is
                    // echoed back to the sender.
                    TriState ts = TriState.fromString(p.value);
                    r.perms.setOverride(permId, ts);

                    data.m_77762_();
                    ChatGate.send(sp, Component.m_237110_("msg.fenlazo.role.permSet", rid, permId, ts.name()));
                }

                // This case and the next two report nothing to the sender, and an unknown role is
                // skipped silently.
                case ROLE_SET_NAME -> {
                    if (rid == null || rid.isEmpty()) return;
                    Role r = n.roles.get(rid);
                    if (r == null) return;
                    // A null value clears the display name to "".
                    r.displayName = (p.value == null) ? "" : p.value.trim();
                    data.m_77762_();
                }

                case ROLE_SET_COLOR -> {
                    if (rid == null || rid.isEmpty() || p.value == null) return;
                    Role r = n.roles.get(rid);
                    if (r == null) return;

                    try {
                        String hex = p.value.trim();
                        // One leading "#" and then one "0x"/"0X" prefix are stripped. For example,
                        // "#FF8800" becomes "FF8800", which parses to 0xFF8800.
                        if (hex.startsWith("#")) hex = hex.substring(1);
                        if (hex.startsWith("0x") || hex.startsWith("0X")) hex = hex.substring(2);
                        // The mask keeps the low 24 bits. For example, "1FF8800" gives 0xFF8800,
                        // and "-1" parses to -1 and becomes 0xFFFFFF. Text that isn't hex is
                        // dropped by the catch.
                        r.color = Integer.parseInt(hex, 16) & 0xFFFFFF;
                        data.m_77762_();
                    } catch (NumberFormatException ignored) {}
                }

                case ROLE_SET_RANK -> {
                    if (rid == null || rid.isEmpty()) return;
                    Role r = n.roles.get(rid);
                    if (r == null) return;
                    // Any int is accepted here, with no comparison against the sender's own rank.
                    r.rank = p.intValue;
                    data.m_77762_();
                }
            }

            // This line runs only when a case finishes without an early return. The rejection
            // paths above return out of the lambda and skip it.
            NationTeams.syncAll(server);
        });

        ctx.get().setPacketHandled(true);
    }
}
