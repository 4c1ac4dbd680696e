/*
 * Requests the list of all nations; the server answers with an S2CNationDirectoryPacket holding
 * one entry per nation with its id, name, abbreviation and color. The packet has no payload, and
 * any connected player may ask, whether or not they belong to a nation.
 */
package org.fenlazo.net;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.fenlazo.data.NairSavedData;
import org.fenlazo.data.Nation;

/** Client asks for nation directory -> server responds with S2CNationDirectoryPacket(list) */
public record C2SRequestNationDirectoryPacket() {
    public static void encode(C2SRequestNationDirectoryPacket p, FriendlyByteBuf buf) {}
    public static C2SRequestNationDirectoryPacket decode(FriendlyByteBuf buf) { return new C2SRequestNationDirectoryPacket(); }

    public static void handle(C2SRequestNationDirectoryPacket p, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            if (sp == null) return;
            MinecraftServer server = sp.f_8924_;
            NairSavedData data = NairSavedData.get(server.m_129783_());

            List<S2CNationDirectoryPacket.NationEntry> list = new ArrayList<>();
            // Ids are sent as UUID strings and a missing abbreviation as an empty string; the name
            // is passed as it is, without a null check.
            for (Nation n : data.getAllNations()) {
                list.add(new S2CNationDirectoryPacket.NationEntry(
                        n.id.toString(),
                        n.name,
                        n.abbreviation == null ? "" : n.abbreviation,
                        n.color
                ));
            }
            NairNet.sendTo(sp, new S2CNationDirectoryPacket(list));
        });
        // The packet is marked handled at once; the reply is sent later from the queued work on
        // the server thread.
        ctx.get().setPacketHandled(true);
    }
}
