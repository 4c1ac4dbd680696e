/*
 * Carries the list of nations from server to client: encode writes a count followed by each
 * entry's id, name, abbreviation and color; decode reads them back in that same order; and handle
 * copies the entries into NationDirectoryState entries and stores them with
 * NationDirectoryState.set on the client's work queue.
 */
package org.fenlazo.net;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.fenlazo.client.ui.NationDirectoryState;

public record S2CNationDirectoryPacket(List<NationEntry> nations) {
    public static record NationEntry(String nationId, String name, String abbr, int color) {}
    public static void encode(S2CNationDirectoryPacket p, FriendlyByteBuf buf) {
        buf.m_130130_(p.nations.size());
        for (NationEntry e : p.nations) {
            buf.m_130072_(e.nationId, 40);
            buf.m_130072_(e.name, 64);
            buf.m_130072_(e.abbr, 8);
            buf.writeInt(e.color);
        }
    }

    /**
     * Reads the fields in exactly the order encode writes them, with the same numeric arguments
     * (40, 64, 8). Reordering one side without the other misaligns every later entry.
     */
    public static S2CNationDirectoryPacket decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<NationEntry> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            list.add(new NationEntry(buf.m_130136_(40), buf.m_130136_(64), buf.m_130136_(8), buf.readInt()));
        }
        return new S2CNationDirectoryPacket(list);
    }

    public static void handle(S2CNationDirectoryPacket p, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            List<NationDirectoryState.NationEntry> out = new ArrayList<>(p.nations.size());
            for (NationEntry e : p.nations) out.add(new NationDirectoryState.NationEntry(e.nationId, e.name, e.abbr, e.color));
            NationDirectoryState.set(out);
        });
        ctx.get().setPacketHandled(true);
    }
}
