// Stand-in for Open Parties and Claims' claims manager: chunk -> owner per dimension, saved with
// the world.
package xaero.pac.common.server.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public class ServerClaimsManager extends SavedData {
    private final Map<String, Map<Long, PlayerChunkClaim>> claims = new HashMap<>();

    @Nullable
    public PlayerChunkClaim get(ResourceLocation dimension, int x, int z) {
        return claims.getOrDefault(dimension.toString(), Map.of()).get(ChunkPos.m_45589_(x, z));
    }

    /** Claims every chunk of the area for the owner; refused when another owner holds one of them. */
    public boolean tryToClaim(ResourceLocation dimension, UUID owner, int subConfigIndex, int fromX, int fromZ, int toX, int toZ, boolean forceload) {
        Map<Long, PlayerChunkClaim> dim = claims.computeIfAbsent(dimension.toString(), k -> new HashMap<>());
        for (int x = fromX; x <= toX; x++) for (int z = fromZ; z <= toZ; z++) {
            PlayerChunkClaim c = dim.get(ChunkPos.m_45589_(x, z));
            if (c != null && !c.getPlayerId().equals(owner)) return false;
        }
        for (int x = fromX; x <= toX; x++) for (int z = fromZ; z <= toZ; z++) {
            dim.put(ChunkPos.m_45589_(x, z), new PlayerChunkClaim(owner, subConfigIndex));
        }
        m_77762_();
        return true;
    }

    /** Unclaims the area; refused unless the owner holds every chunk of it. */
    public boolean tryToUnclaim(ResourceLocation dimension, UUID owner, int subConfigIndex, int fromX, int fromZ, int toX, int toZ) {
        Map<Long, PlayerChunkClaim> dim = claims.getOrDefault(dimension.toString(), new HashMap<>());
        for (int x = fromX; x <= toX; x++) for (int z = fromZ; z <= toZ; z++) {
            PlayerChunkClaim c = dim.get(ChunkPos.m_45589_(x, z));
            if (c == null || !c.getPlayerId().equals(owner)) return false;
        }
        for (int x = fromX; x <= toX; x++) for (int z = fromZ; z <= toZ; z++) dim.remove(ChunkPos.m_45589_(x, z));
        m_77762_();
        return true;
    }

    public static ServerClaimsManager load(CompoundTag tag) {
        ServerClaimsManager m = new ServerClaimsManager();
        ListTag list = tag.m_128437_("claims", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.m_128728_(i);
            m.claims.computeIfAbsent(c.m_128461_("dim"), k -> new HashMap<>())
                    .put(c.m_128454_("chunk"), new PlayerChunkClaim(c.m_128342_("owner"), c.m_128451_("sub")));
        }
        return m;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        claims.forEach((dim, chunks) -> chunks.forEach((chunk, claim) -> {
            CompoundTag c = new CompoundTag();
            c.m_128359_("dim", dim);
            c.m_128356_("chunk", chunk);
            c.m_128362_("owner", claim.getPlayerId());
            c.m_128405_("sub", claim.subConfigIndex);
            list.add(c);
        }));
        tag.m_128365_("claims", list);
        return tag;
    }

    public static class PlayerChunkClaim {
        private final UUID playerId;
        final int subConfigIndex;

        PlayerChunkClaim(UUID playerId, int subConfigIndex) {
            this.playerId = playerId;
            this.subConfigIndex = subConfigIndex;
        }

        public UUID getPlayerId() { return playerId; }
    }
}
