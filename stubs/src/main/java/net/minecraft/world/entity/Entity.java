// Stand-in for Minecraft 1.20.1's Entity: a position and rotation in a level, only the members
// this mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public abstract class Entity {
    protected UUID uuid = UUID.randomUUID();
    protected Level level;
    private double x, y, z;
    private float yRot, xRot;

    protected Entity(Level level) {
        this.level = level;
    }

    public UUID m_20148_() { return uuid; }

    public Level m_9236_() { return level; }

    public ChunkPos m_146902_() { return new ChunkPos(m_20183_()); }

    public BlockPos m_20183_() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    public double m_20185_() { return x; }

    public double m_20186_() { return y; }

    public double m_20189_() { return z; }

    public float m_146908_() { return yRot; }

    public float m_146909_() { return xRot; }

    /**
     * Every entity gets the same 0.6 by 1.8 box, while the game sizes it by entity type.
     */
    public AABB m_20191_() { return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3); }

    @Nullable
    public MinecraftServer m_20194_() { return level instanceof ServerLevel sl ? sl.m_7654_() : null; }

    public boolean m_20310_(int permissionLevel) { return false; }

    /**
     * Uses the Java class name, while the game uses a custom name or the entity type's name.
     */
    public Component m_7755_() { return Component.m_237113_(getClass().getSimpleName()); }

    public String m_6302_() { return uuid.toString(); }

    /** Host use: moves the entity, into another level if given. */
    public void moveTo(@Nullable Level newLevel, double x, double y, double z, float yRot, float xRot) {
        if (newLevel != null && newLevel != level) {
            level.removeEntity(this);
            level = newLevel;
            level.addEntity(this);
        }
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }
}
