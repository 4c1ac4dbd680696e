/*
 * Handles a client's war declaration on the server thread. Checks run in a fixed order: a
 * non-blank target, the sender's nation, leadership or war-manage permission, a matching target
 * nation, then the declaration itself. The first check that fails sends the same text both as chat
 * and as a UI feedback packet, then stops. On success it sends a confirmation and refreshed war
 * and nation UI state, and resyncs nation teams.
 */
package org.fenlazo.net;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.fenlazo.chat.ChatGate;
import org.fenlazo.config.NairConfig;
import org.fenlazo.data.NairSavedData;
import org.fenlazo.data.Nation;
import org.fenlazo.perm.NairPerm;
import org.fenlazo.visuals.NationTeams;
import org.fenlazo.war.WarRecord;
import org.fenlazo.war.WarService;

/**
 * Declare war from UI. C2S only includes the target nation (name or abbr).
 * Delay is fixed by config.
 */
public record C2SWarDeclarePacket(String target) {

    public static void encode(C2SWarDeclarePacket msg, FriendlyByteBuf buf) {
        // Null is sent as an empty string, and decode turns empty back into null, so the handler
        // sees null in both cases; the 128 limit is repeated in decode.
        buf.m_130072_(msg.target == null ? "" : msg.target, 128);
    }

    public static C2SWarDeclarePacket decode(FriendlyByteBuf buf) {
        String t = buf.m_130136_(128);
        if (t.isEmpty()) t = null;
        return new C2SWarDeclarePacket(t);
    }

    public static void handle(C2SWarDeclarePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sp = c.getSender();
            if (sp == null) return;

            // A target of only whitespace is rejected here, just like null.
            if (msg.target == null || msg.target.trim().isEmpty()) {
                ChatGate.send(sp, Component.m_237113_("Target nation required."));
                NairNet.sendTo(sp, new S2CUiFeedbackPacket("Target nation required.", true, 5000));
                return;
            }

            MinecraftServer server = sp.f_8924_;
            NairSavedData data = NairSavedData.get(server.m_129783_());

            Nation self = data.getNationOf(sp.m_20148_());
            if (self == null) {
                ChatGate.send(sp, Component.m_237113_("You are not in a nation."));
                NairNet.sendTo(sp, new S2CUiFeedbackPacket("You are not in a nation.", true, 5000));
                return;
            }

            // Require leader or WAR_MANAGE permission
            if (!sp.m_20148_().equals(self.leader) && !data.hasPerm(sp, NairPerm.WAR_MANAGE)) {
                ChatGate.send(sp, Component.m_237113_("No permission to manage war."));
                NairNet.sendTo(sp, new S2CUiFeedbackPacket("No permission to manage war.", true, 5000));
                return;
            }

            Nation target = data.findNationByNameOrAbbr(msg.target);
            if (target == null) {
                ChatGate.send(sp, Component.m_237113_("Nation not found: " + msg.target));
                NairNet.sendTo(sp, new S2CUiFeedbackPacket("Nation not found: " + msg.target, true, 5000));
                return;
            }

            // The start is the current wall-clock time plus the configured delay. The 60_000L
            // factor makes the product a long, so a delay of 10 minutes gives now + 600,000 ms.
            long proposedStartMs = System.currentTimeMillis()
                    + NairConfig.WAR_UI_DEFAULT_DELAY_MINUTES.get() * 60_000L;

            // Null is the only refusal signal from the service, so the handler cannot tell which
            // cause applied and reports them all in one message.
            WarRecord w = WarService.declareWar(server, self.id, target.id, proposedStartMs);
            if (w == null) {
                ChatGate.send(sp, Component.m_237113_("Could not declare war (already at war, insufficient points, or invalid)."));
                NairNet.sendTo(sp, new S2CUiFeedbackPacket("Could not declare war (already at war / insufficient points / invalid).", true, 6000));
                return;
            }

            ChatGate.send(sp, Component.m_237113_("War declared on " + target.name + "."));
            NairNet.sendTo(sp, new S2CUiFeedbackPacket("War declared on " + target.name + ".", false, 4000));

            // Refresh both UIs
            NairNet.sendTo(sp, S2CWarStatePacket.from(server, data, w, self.id));
            // The nation UI state is rebuilt from the same saved data, so the sender's nation
            // screen reflects the new war.
            NairNet.sendTo(sp, S2CNationUiStatePacket.from(server, data, self));
            // syncAll is given the whole server rather than the sender, so it is not limited to
            // this player.
            NationTeams.syncAll(server);
        });
        // The packet is marked handled as soon as the work is queued, before that work runs.
        c.setPacketHandled(true);
    }
}
