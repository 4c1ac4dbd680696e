/*
 * Answers a client's request for war status on the server thread. It finds the sender's nation,
 * then that nation's active war, and replies with a war-state packet built from both. When the
 * sender has no nation or no active war, it replies with a state holding null, so each request
 * from a known sender gets exactly one reply.
 */
package org.fenlazo.net;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.fenlazo.data.NairSavedData;
import org.fenlazo.data.Nation;
import org.fenlazo.war.WarRecord;
import org.fenlazo.war.WarSavedData;

public record C2SRequestWarStatePacket() {
    /**
     * Nothing is written, so decode reads nothing; the two must stay empty together.
     */
    public static void encode(C2SRequestWarStatePacket pkt, FriendlyByteBuf buf) {
        // no payload
    }

    public static C2SRequestWarStatePacket decode(FriendlyByteBuf buf) {
        return new C2SRequestWarStatePacket();
    }

    public static void handle(C2SRequestWarStatePacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            // Without a sender there is no one to reply to, so the request is dropped.
            if (sp == null) return;

            MinecraftServer server = sp.f_8924_;
            NairSavedData data = NairSavedData.get(server.m_129783_());

            Nation self = data.getNationOf(sp.m_20148_());
            if (self == null) {
                NairNet.sendTo(sp, new S2CWarStatePacket(null));
                return;
            }

            WarSavedData wars = WarSavedData.get(server.m_129783_());
            WarRecord w = wars.findActiveForNation(self.id);
            if (w == null) {
                NairNet.sendTo(sp, new S2CWarStatePacket(null));
                return;
            }

            NairNet.sendTo(sp, S2CWarStatePacket.from(server, data, w, self.id));
        });
        ctx.get().setPacketHandled(true);
    }
}
