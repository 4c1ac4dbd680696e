/*
 * Holds one nation's request to join a war, either on a side or as a separate party, with consent
 * flags from the attacking and defending sides, and converts it to and from an NBT compound. toTag
 * writes ALLY for a null type and an empty key for a null side. fromTag leaves the defaults in
 * place when the requester or type is missing or malformed.
 */
package org.fenlazo.war;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public final class WarJoinRequest {
    public UUID requesterNation;
    public WarJoinType type = WarJoinType.ALLY;
    /** Ключ стороны, к которой хочет присоединиться нация (например "A" или "B"). */
    public String desiredSideKey = "";
    /** Время запроса (мс). */
    public long createdAtMs = System.currentTimeMillis();

    /** Согласие атакующей стороны. */
    public boolean approvedByAttacker = false;
    /** Согласие защищающейся стороны. */
    public boolean approvedByDefender = false;

    public CompoundTag toTag() {
        CompoundTag t = new CompoundTag();
        // A null requester is not written, and WarRecord.fromTag later drops any request whose
        // requester did not load.
        if (requesterNation != null) t.m_128359_("requester", requesterNation.toString());
        t.m_128359_("type", type == null ? WarJoinType.ALLY.name() : type.name());
        t.m_128359_("side", desiredSideKey == null ? "" : desiredSideKey);
        t.m_128356_("createdAt", createdAtMs);
        t.m_128379_("okA", approvedByAttacker);
        t.m_128379_("okB", approvedByDefender);
        return t;
    }

    public static WarJoinRequest fromTag(CompoundTag t) {
        WarJoinRequest r = new WarJoinRequest();
        // A failure while parsing the UUID or the enum name is swallowed, so one bad entry keeps
        // the default value and the load continues.
        try {
            String s = t.m_128461_("requester");
            if (s != null && !s.isEmpty()) r.requesterNation = UUID.fromString(s);
        } catch (Throwable ignored) {}
        try {
            String ty = t.m_128461_("type");
            if (ty != null && !ty.isEmpty()) r.type = WarJoinType.valueOf(ty);
        } catch (Throwable ignored) {}
        r.desiredSideKey = t.m_128461_("side");
        // A missing timestamp becomes the load time, not zero.
        r.createdAtMs = t.m_128441_("createdAt") ? t.m_128454_("createdAt") : System.currentTimeMillis();
        r.approvedByAttacker = t.m_128471_("okA");
        r.approvedByDefender = t.m_128471_("okB");
        return r;
    }
}
