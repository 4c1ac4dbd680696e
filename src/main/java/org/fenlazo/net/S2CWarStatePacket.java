/*
 * Builds and sends the state of one war for the client UI. from resolves each side's nations
 * through NairSavedData, maps the war record's status and side strings to WarUiState enums as seen
 * by the viewing nation, and reads the declare cost from config. encode writes a presence flag,
 * the fixed fields, then the side A and side B lists; decode mirrors that order. handle passes the
 * state to WarUiState.set on the client's work queue.
 */
package org.fenlazo.net;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.fenlazo.client.ui.WarUiState;
import org.fenlazo.data.NairSavedData;
import org.fenlazo.data.Nation;
import org.fenlazo.war.WarRecord;

public record S2CWarStatePacket(WarUiState state) {
    public static S2CWarStatePacket from(net.minecraft.server.MinecraftServer server, NairSavedData data, WarRecord w, java.util.UUID selfNationId) {
        java.util.List<WarUiState.SideNation> a = new java.util.ArrayList<>();
        // Each side is built by scanning every nation in sideKeyByNation and keeping those whose
        // getSideOf is "A" (in the second loop, "B"). Nations that getNation cannot resolve are
        // left out, and a nation with any other side string appears on neither side.
        for (java.util.UUID nid : w.sideKeyByNation.keySet()) {
            if (!"A".equals(w.getSideOf(nid))) continue;
            Nation n = data.getNation(nid);
            if (n != null) a.add(new WarUiState.SideNation(nid.toString(), n.name, n.abbreviation == null ? "" : n.abbreviation, n.color));
        }

        java.util.List<WarUiState.SideNation> b = new java.util.ArrayList<>();
        for (java.util.UUID nid : w.sideKeyByNation.keySet()) {
            if (!"B".equals(w.getSideOf(nid))) continue;
            Nation n = data.getNation(nid);
            if (n != null) b.add(new WarUiState.SideNation(nid.toString(), n.name, n.abbreviation == null ? "" : n.abbreviation, n.color));
        }

        // The viewing nation's side becomes A or B only for the exact strings "A" and "B"; any
        // other string becomes NONE.
        WarUiState.Side selfSide = switch (w.getSideOf(selfNationId)) {
            case "A" -> WarUiState.Side.A;
            case "B" -> WarUiState.Side.B;
            default -> WarUiState.Side.NONE;
        };
        // Every status other than ACTIVE and ENDED is shown to the client as PENDING.
        WarUiState.Status st = switch (w.status) {
            case ACTIVE -> WarUiState.Status.ACTIVE;
            case ENDED -> WarUiState.Status.ENDED;
            default -> WarUiState.Status.PENDING;
        };

        // A null winnerSide is replaced by "NONE" before the switch, because switching on a null
        // String throws NullPointerException. It then falls to the default case and becomes NONE.
        WarUiState.Side winnerSide = switch (w.winnerSide == null ? "NONE" : w.winnerSide) {
            case "A" -> WarUiState.Side.A;
            case "B" -> WarUiState.Side.B;
            default -> WarUiState.Side.NONE;
        };

        String endReason = w.endReason == null ? "" : w.endReason;
        String endedBy = w.endedByNation == null ? "" : w.endedByNation.toString();

        int cost = 0;
        // Any failure while reading the configured cost is caught and the cost stays 0, so
        // building the packet does not fail because of it.
        try { cost = org.fenlazo.config.NairConfig.WAR_DECLARE_COST.get(); } catch (Throwable ignored) {}
        return new S2CWarStatePacket(new WarUiState(
                w.id.toString(),
                st,
                w.createdAtMs,
                w.startedAtMs,
                w.endedAtMs,
                selfSide,
                winnerSide,
                endReason,
                endedBy,
                a,
                b,
                cost
        ));
    }

    /**
     * Field order is: flag, id, status, three timestamps, own side, winner side, end reason,
     * ending nation, declare cost, then the side A and side B lists, each prefixed by its size.
     */
    public static void encode(S2CWarStatePacket p, FriendlyByteBuf buf) {
        if (p.state == null) { buf.writeBoolean(false); return; }
        buf.writeBoolean(true);
        buf.m_130072_(p.state.warId(), 40);
        buf.m_130068_(p.state.status());
        buf.writeLong(p.state.createdAtMs());
        buf.writeLong(p.state.startedAtMs());
        buf.writeLong(p.state.endedAtMs());
        buf.m_130068_(p.state.selfSide());
        buf.m_130068_(p.state.winnerSide());
        // A null end reason or ending nation is written as the empty string; decode keeps the
        // empty string, so the client sees "" rather than null.
        buf.m_130072_(p.state.endReason() == null ? "" : p.state.endReason(), 64);
        buf.m_130072_(p.state.endedByNationId() == null ? "" : p.state.endedByNationId(), 40);
        buf.m_130130_(p.state.declareCost());

        buf.m_130130_(p.state.sideA().size());
        for (WarUiState.SideNation n : p.state.sideA()) {
            buf.m_130072_(n.nationId(), 40);
            buf.m_130072_(n.name(), 64);
            buf.m_130072_(n.abbr(), 8);
            buf.writeInt(n.color());
        }
        buf.m_130130_(p.state.sideB().size());
        for (WarUiState.SideNation n : p.state.sideB()) {
            buf.m_130072_(n.nationId(), 40);
            buf.m_130072_(n.name(), 64);
            buf.m_130072_(n.abbr(), 8);
            buf.writeInt(n.color());
        }
    }

    public static S2CWarStatePacket decode(FriendlyByteBuf buf) {
        // A false flag yields a packet with a null state, which handle passes to WarUiState.set.
        if (!buf.readBoolean()) return new S2CWarStatePacket(null);
        String id = buf.m_130136_(40);
        WarUiState.Status st = buf.m_130066_(WarUiState.Status.class);
        long created = buf.readLong();
        long started = buf.readLong();
        long ended = buf.readLong();
        WarUiState.Side selfSide = buf.m_130066_(WarUiState.Side.class);
        WarUiState.Side winnerSide = buf.m_130066_(WarUiState.Side.class);
        String endReason = buf.m_130136_(64);
        String endedByNationId = buf.m_130136_(40);
        // The declare cost is read before the side lists, matching where encode writes it.
        int cost = buf.m_130242_();

        int as = buf.m_130242_();
        java.util.List<WarUiState.SideNation> a = new java.util.ArrayList<>(as);
        for (int i = 0; i < as; i++) a.add(new WarUiState.SideNation(buf.m_130136_(40), buf.m_130136_(64), buf.m_130136_(8), buf.readInt()));

        int bs = buf.m_130242_();
        java.util.List<WarUiState.SideNation> b = new java.util.ArrayList<>(bs);
        for (int i = 0; i < bs; i++) b.add(new WarUiState.SideNation(buf.m_130136_(40), buf.m_130136_(64), buf.m_130136_(8), buf.readInt()));

        return new S2CWarStatePacket(new WarUiState(id, st, created, started, ended, selfSide, winnerSide, endReason, endedByNationId, a, b, cost));
    }

    public static void handle(S2CWarStatePacket p, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> WarUiState.set(p.state));
        ctx.get().setPacketHandled(true);
    }
}
