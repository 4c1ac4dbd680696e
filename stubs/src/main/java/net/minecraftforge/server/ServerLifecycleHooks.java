// Stand-in for Forge 1.20.1's ServerLifecycleHooks: the running server, or null.
package net.minecraftforge.server;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private ServerLifecycleHooks() {}

    @Nullable
    static volatile MinecraftServer current;

    @Nullable
    public static MinecraftServer getCurrentServer() { return current; }

    /** Host use: set when a server starts, cleared when it stops. */
    public static void setCurrentServer(@Nullable MinecraftServer server) { current = server; }
}
