/*
 * Sends the client every claim entry for one dimension and hands the decoded list to the client
 * claim cache. Encode writes the dimension, then the entry count, then each entry's fields in a
 * fixed order that decode reads back the same way.
 */
package org.fenlazo.net;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

import org.fenlazo.client.claims.ClientClaimCache;

public final class S2CClaimsDataPacket {
    public final ResourceLocation dimension;
    /**
     * Stored as passed to the constructor; the handler gives this same list to the cache.
     */
    public final List<ClaimEntry> claims;

    public record ClaimEntry(
            int cx,
            int cz,
            String nationId,
            int color,
            String abbr,
            String name,
            boolean outpost,
            String outpostName,
            byte relation
    ) {}

    public S2CClaimsDataPacket(ResourceLocation dimension, List<ClaimEntry> claims) {
        this.dimension = dimension;
        this.claims = claims;
    }

    public static void encode(S2CClaimsDataPacket msg, FriendlyByteBuf buf) {
        buf.m_130085_(msg.dimension);
        buf.m_130130_(msg.claims.size());
        for (ClaimEntry e : msg.claims) {
            buf.m_130130_(e.cx());
            buf.m_130130_(e.cz());
            // Unlike the optional text fields below, nationId has no null substitute, and it uses
            // the limit 40 on both sides.
            buf.m_130072_(e.nationId(), 40);
            buf.writeInt(e.color());
            buf.m_130072_(e.abbr() == null ? "" : e.abbr(), 8);
            buf.m_130072_(e.name() == null ? "" : e.name(), 64);
            buf.writeBoolean(e.outpost());
            buf.m_130072_(e.outpostName() == null ? "" : e.outpostName(), 64);
            buf.writeByte(e.relation());
        }
    }

    public static S2CClaimsDataPacket decode(FriendlyByteBuf buf) {
        ResourceLocation dim = buf.m_130281_();
        int size = buf.m_130242_();
        // The initial capacity is capped at 4096 so that a large count does not preallocate a huge
        // list. The loop still reads all size entries and grows the list as needed, so a count of
        // 10,000 starts with room for 4096.
        List<ClaimEntry> list = new ArrayList<>(Math.min(size, 4096));
        for (int i = 0; i < size; i++) {
            int cx = buf.m_130242_();
            int cz = buf.m_130242_();
            String nationId = buf.m_130136_(40);
            int color = buf.readInt();
            String abbr = buf.m_130136_(8);
            String name = buf.m_130136_(64);
            boolean outpost = buf.readBoolean();
            String outpostName = buf.m_130136_(64);
            byte rel = buf.readByte();
            list.add(new ClaimEntry(cx, cz, nationId, color, abbr, name, outpost, outpostName, rel));
        }
        return new S2CClaimsDataPacket(dim, list);
    }

    public static void handle(S2CClaimsDataPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            // Without a client instance the update is dropped.
            if (mc == null) return;
            ClientClaimCache.accept(msg.dimension, msg.claims);
        });
        c.setPacketHandled(true);
    }
}
