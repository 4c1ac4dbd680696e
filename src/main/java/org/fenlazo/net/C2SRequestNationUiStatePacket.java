/*
 * Asks the server for the sender's nation UI state, answered with an S2CNationUiStatePacket. The
 * packet carries no data, so encode writes nothing and decode builds a fresh instance.
 */
package org.fenlazo.net;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.fenlazo.data.NairSavedData;
import org.fenlazo.data.Nation;

public final class C2SRequestNationUiStatePacket {


    public static void encode(C2SRequestNationUiStatePacket msg, FriendlyByteBuf buf) {
        // no payload
    }

    public static C2SRequestNationUiStatePacket decode(FriendlyByteBuf buf) {
        return new C2SRequestNationUiStatePacket();
    }

    public static void handle(C2SRequestNationUiStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // The sender is read before the work is queued and is captured by the lambda; when it is
        // null, the method returns before setPacketHandled is called.
        ServerPlayer sender = c.getSender();
        if (sender == null) return;

        c.enqueueWork(() -> {
            MinecraftServer server = sender.f_8924_;
            NairSavedData data = NairSavedData.get(server.m_129783_());
            Nation n = data.getNationOf(sender.m_20148_());

            // A player without a nation gets a state packet holding null rather than no reply.
            if (n == null) {
                NairNet.sendTo(sender, new S2CNationUiStatePacket(null));
                return;
            }

            // Building the state is left to S2CNationUiStatePacket.from, which is given the
            // server, the saved data and the nation.
            NairNet.sendTo(sender, S2CNationUiStatePacket.from(server, data, n));
        });

        c.setPacketHandled(true);
    }
}
