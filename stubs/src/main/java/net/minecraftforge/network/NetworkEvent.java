// Stand-in for Forge 1.20.1's NetworkEvent: only its Context, handed to every packet handler.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        @Nullable
        private final ServerPlayer sender;

        public Context(@Nullable ServerPlayer sender) {
            this.sender = sender;
        }

        /** The host has a single game thread, so the work runs right away on it. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            try {
                work.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException e) {
                System.err.println("Error executing task: " + e);
                e.printStackTrace();
                return CompletableFuture.failedFuture(e);
            }
        }

        /** The sending player on the server side, null on the client side. */
        @Nullable
        public ServerPlayer getSender() { return sender; }

        public void setPacketHandled(boolean handled) {
        }
    }
}
