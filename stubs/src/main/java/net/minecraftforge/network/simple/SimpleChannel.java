// Stand-in for Forge 1.20.1's SimpleChannel: every message is encoded with its id into bytes, which
// the other side decodes and handles when the host next delivers the network's packets: from the
// local client to the server player it plays as, or from the server to that player's client
// (other players have no client here).
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Codec<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> byClass = new HashMap<>();
    private final Map<Integer, Codec<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <MSG> void registerMessage(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
        Codec<MSG> codec = new Codec<>(index, encoder, decoder, handler);
        byClass.put(type, codec);
        byId.put(index, codec);
    }

    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        ServerPlayer client = Minecraft.m_91087_().serverPlayer;
        // Delivers only to the player the local client plays as, and a message for any other
        // player is dropped, unlike Forge, which sends it over that player's connection.
        if (client != null && client == target.target) deliver(message, null);
    }

    public <MSG> void sendToServer(MSG message) {
        ServerPlayer player = Minecraft.m_91087_().serverPlayer;
        // Without a local client player nothing is sent, while Forge sends over the client's
        // connection to the server.
        if (player != null) deliver(message, player);
    }

    @SuppressWarnings("unchecked")
    private <MSG> void deliver(MSG message, @Nullable ServerPlayer sender) {
        Codec<MSG> out = (Codec<MSG>) byClass.get(message.getClass());
        if (out == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on channel " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeByte(out.id);
        out.encoder.accept(message, buf);

        byte[] bytes = buf.toByteArray();
        NetworkHooks.deliverLater(() -> {
            FriendlyByteBuf in = new FriendlyByteBuf(bytes);
            Codec<Object> codec = (Codec<Object>) byId.get(in.readByte() & 0xFF);
            Object decoded = codec.decoder.apply(in);
            if (in.readableBytes() > 0) {
                throw new IllegalStateException("Packet " + decoded.getClass().getSimpleName() + " was larger than expected, found "
                        + in.readableBytes() + " bytes extra");
            }
            NetworkEvent.Context context = new NetworkEvent.Context(sender);
            codec.handler.accept(decoded, () -> context);
        });
    }
}
