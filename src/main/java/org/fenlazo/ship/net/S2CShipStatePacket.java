/*
 * Carries a ship's state from server to client: the ship id, whether the receiver may manage it,
 * and one break flag per access group. encode writes the flags as one boolean per ShipAccessGroup
 * in enum order, and decode reads them back in that order, so both sides need the same enum. On
 * the client, handle passes the state on only when a ShipControlScreen is open.
 */
package org.fenlazo.ship.net;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.fenlazo.ship.ShipAccessGroup;
import org.fenlazo.ship.ui.ShipControlScreen;

public final class S2CShipStatePacket {

    public final long shipId;
    public final boolean youCanManage;
    public final Map<ShipAccessGroup, Boolean> groupBreak;

    public S2CShipStatePacket(long shipId, boolean youCanManage, Map<ShipAccessGroup, Boolean> groupBreak) {
        this.shipId = shipId;
        this.youCanManage = youCanManage;
        // A null map becomes empty. encode then writes false for every group with no entry,
        // because Boolean.TRUE.equals(null) is false.
        this.groupBreak = groupBreak == null ? new EnumMap<>(ShipAccessGroup.class) : groupBreak;
    }

    public static void encode(S2CShipStatePacket msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.shipId);
        buf.writeBoolean(msg.youCanManage);

        // fixed ordering
        for (ShipAccessGroup g : ShipAccessGroup.values()) {
            buf.writeBoolean(Boolean.TRUE.equals(msg.groupBreak.get(g)));
        }
    }

    public static S2CShipStatePacket decode(FriendlyByteBuf buf) {
        long shipId = buf.readLong();
        boolean canManage = buf.readBoolean();

        Map<ShipAccessGroup, Boolean> m = new EnumMap<>(ShipAccessGroup.class);
        for (ShipAccessGroup g : ShipAccessGroup.values()) {
            m.put(g, buf.readBoolean());
        }

        return new S2CShipStatePacket(shipId, canManage, m);
    }

    public static void handle(S2CShipStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            Screen screen = mc.f_91080_;

            // When any other screen is open, the state is dropped. The map is rekeyed by lowercase
            // enum name, so NATION becomes "nation". The NATION flag is also passed on its own,
            // defaulting to false.
            if (screen instanceof ShipControlScreen sc) {
                Map<String, Boolean> g = new HashMap<>();
                for (Map.Entry<ShipAccessGroup, Boolean> e : msg.groupBreak.entrySet()) {
                    g.put(e.getKey().name().toLowerCase(), e.getValue());
                }
                sc.applyState(
                        msg.groupBreak.getOrDefault(ShipAccessGroup.NATION, false),
                        g
                );
            }
        });
        c.setPacketHandled(true);
    }
}
