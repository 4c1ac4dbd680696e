// Stand-in for Open Parties and Claims' server API: hands out the server's claims manager.
package xaero.pac.common.server.api;

import net.minecraft.server.MinecraftServer;

public class OpenPACServerAPI {
    private final MinecraftServer server;

    private OpenPACServerAPI(MinecraftServer server) {
        this.server = server;
    }

    public static OpenPACServerAPI get(MinecraftServer server) { return new OpenPACServerAPI(server); }

    /** The claims are kept with the world, in the overworld's saved data. */
    public ServerClaimsManager getClaimsManager() {
        return server.m_129783_().m_8895_().m_164861_(ServerClaimsManager::load, ServerClaimsManager::new, "openpartiesandclaims");
    }
}
