/*
 * Owns the mod's single network channel. It creates the channel, offers helpers that ignore null
 * for sending to one player or to the server, and registers every message type with its encoder,
 * decoder and handler. register must run before any packet is sent. It assigns each message a
 * numeric id from its place in the call order, so client and server must run the same sequence for
 * the ids to line up.
 */
package org.fenlazo.net;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import org.fenlazo.ship.net.C2SOpenShipControlPacket;
import org.fenlazo.ship.net.C2SRequestShipStatePacket;
import org.fenlazo.ship.net.C2SShipPermActionPacket;
import org.fenlazo.ship.net.S2CShipStatePacket;

public final class NairNet {
    private NairNet() {}

    /**
     * Both the client and the server acceptor compare the remote version to this string with
     * equals, so a connection is accepted only when both sides carry exactly "1". Changing the
     * value makes builds with different values refuse each other.
     */
    private static final String PROTOCOL = "1";

    /**
     * The channel is keyed by the "fenlazo:main" resource location, which must be identical on
     * both sides.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("fenlazo", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    /** Server-to-client, to a single player. */
    public static void sendTo(ServerPlayer player, Object msg) {
        // A null player or message is dropped silently and never reaches the channel.
        if (player == null || msg == null) return;
        // The distributor target is a supplier that returns this one player, so the packet goes to
        // that player's connection only.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }

    /** Client-to-server. */
    public static void sendToServer(Object msg) {
        // A null message is dropped silently, as in sendTo.
        if (msg == null) return;
        CHANNEL.sendToServer(msg);
    }
    /**
     * Set on the first call to register; any later call returns at once, so no message is
     * registered twice.
     */
    private static boolean registered = false;

    public static void register() {
        if (registered) return;
        registered = true;

        // Each registration takes the current value and then increments it, so ids run from 0 to
        // 24 in the order written. For example, the war-state request is 18, the war-state reply
        // 19 and the declare packet 20. Inserting or removing a registration shifts every id after
        // it.
        int id = 0;

        // client -> server: request UI state
        CHANNEL.registerMessage(id++, C2SRequestNationUiStatePacket.class,
                C2SRequestNationUiStatePacket::encode,
                C2SRequestNationUiStatePacket::decode,
                C2SRequestNationUiStatePacket::handle);

        CHANNEL.registerMessage(id++, S2CNationUiStatePacket.class,
                S2CNationUiStatePacket::encode,
                S2CNationUiStatePacket::decode,
                S2CNationUiStatePacket::handle);

        CHANNEL.registerMessage(id++, C2SRequestNationDirectoryPacket.class,
                C2SRequestNationDirectoryPacket::encode,
                C2SRequestNationDirectoryPacket::decode,
                C2SRequestNationDirectoryPacket::handle);

        CHANNEL.registerMessage(id++, S2CNationDirectoryPacket.class,
                S2CNationDirectoryPacket::encode,
                S2CNationDirectoryPacket::decode,
                S2CNationDirectoryPacket::handle);

        // The feedback packet gets id 4; handlers such as the war declaration send it to report
        // success or failure.
        CHANNEL.registerMessage(id++, S2CUiFeedbackPacket.class,
                S2CUiFeedbackPacket::encode,
                S2CUiFeedbackPacket::decode,
                S2CUiFeedbackPacket::handle);

        CHANNEL.registerMessage(id++, C2SNationUiActionPacket.class,
                C2SNationUiActionPacket::encode,
                C2SNationUiActionPacket::decode,
                C2SNationUiActionPacket::handle);

        CHANNEL.registerMessage(id++, C2SNationRoleActionPacket.class,
                C2SNationRoleActionPacket::encode,
                C2SNationRoleActionPacket::decode,
                C2SNationRoleActionPacket::handle);

        CHANNEL.registerMessage(id++, C2SDiplomacyActionPacket.class,
                C2SDiplomacyActionPacket::encode,
                C2SDiplomacyActionPacket::decode,
                C2SDiplomacyActionPacket::handle);

        CHANNEL.registerMessage(id++, C2SRequestClaimsPacket.class,
                C2SRequestClaimsPacket::encode,
                C2SRequestClaimsPacket::decode,
                C2SRequestClaimsPacket::handle);

        CHANNEL.registerMessage(id++, S2CClaimsDataPacket.class,
                S2CClaimsDataPacket::encode,
                S2CClaimsDataPacket::decode,
                S2CClaimsDataPacket::handle);

        CHANNEL.registerMessage(id++, C2SRequestClaimPreviewPacket.class,
                C2SRequestClaimPreviewPacket::encode,
                C2SRequestClaimPreviewPacket::decode,
                C2SRequestClaimPreviewPacket::handle);


        CHANNEL.registerMessage(id++, S2CClaimPreviewPacket.class,
                S2CClaimPreviewPacket::encode,
                S2CClaimPreviewPacket::decode,
                S2CClaimPreviewPacket::handle);

        CHANNEL.registerMessage(id++, C2SRequestHoverChunkInfoPacket.class,
                C2SRequestHoverChunkInfoPacket::encode,
                C2SRequestHoverChunkInfoPacket::decode,
                C2SRequestHoverChunkInfoPacket::handle);

        CHANNEL.registerMessage(id++, S2CHoverChunkInfoPacket.class,
                S2CHoverChunkInfoPacket::encode,
                S2CHoverChunkInfoPacket::decode,
                S2CHoverChunkInfoPacket::handle);

        CHANNEL.registerMessage(id++, C2SClaimOutpostActionPacket.class,
                C2SClaimOutpostActionPacket::encode,
                C2SClaimOutpostActionPacket::decode,
                C2SClaimOutpostActionPacket::handle);

        CHANNEL.registerMessage(id++, C2SRequestOutpostsPacket.class,
                C2SRequestOutpostsPacket::encode,
                C2SRequestOutpostsPacket::decode,
                C2SRequestOutpostsPacket::handle);

        CHANNEL.registerMessage(id++, S2COutpostsPacket.class,
                S2COutpostsPacket::encode,
                S2COutpostsPacket::decode,
                S2COutpostsPacket::handle);

        CHANNEL.registerMessage(id++, C2SOutpostPermsPacket.class,
                C2SOutpostPermsPacket::encode,
                C2SOutpostPermsPacket::decode,
                C2SOutpostPermsPacket::handle);
        CHANNEL.registerMessage(id++, C2SRequestWarStatePacket.class,
                C2SRequestWarStatePacket::encode,
                C2SRequestWarStatePacket::decode,
                C2SRequestWarStatePacket::handle);

        CHANNEL.registerMessage(id++, S2CWarStatePacket.class,
                S2CWarStatePacket::encode,
                S2CWarStatePacket::decode,
                S2CWarStatePacket::handle);
        CHANNEL.registerMessage(id++, C2SWarDeclarePacket.class,
                C2SWarDeclarePacket::encode,
                C2SWarDeclarePacket::decode,
                C2SWarDeclarePacket::handle);

        // The ship messages come from another package but share this channel and continue the same
        // id sequence, taking ids 21 to 24.
        CHANNEL.registerMessage(id++, C2SRequestShipStatePacket.class,
                C2SRequestShipStatePacket::encode,
                C2SRequestShipStatePacket::decode,
                C2SRequestShipStatePacket::handle);

        CHANNEL.registerMessage(id++, S2CShipStatePacket.class,
                S2CShipStatePacket::encode,
                S2CShipStatePacket::decode,
                S2CShipStatePacket::handle);

        CHANNEL.registerMessage(id++, C2SShipPermActionPacket.class,
                C2SShipPermActionPacket::encode,
                C2SShipPermActionPacket::decode,
                C2SShipPermActionPacket::handle);

        // As the last registration this takes id 24, so a message appended after it gets 25
        // without shifting any existing id.
        CHANNEL.registerMessage(id++, C2SOpenShipControlPacket.class,
                C2SOpenShipControlPacket::encode,
                C2SOpenShipControlPacket::decode,
                C2SOpenShipControlPacket::handle);

    }


}
