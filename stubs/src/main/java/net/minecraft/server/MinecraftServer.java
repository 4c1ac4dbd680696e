// Stand-in for Minecraft 1.20.1's MinecraftServer: three levels in a world folder, the players,
// the scoreboard and the command dispatcher. No game simulation.
package net.minecraft.server;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final ServerScoreboard scoreboard = new ServerScoreboard();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

    public MinecraftServer(File worldDir) {
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, new File(worldDir, "data")));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, new File(worldDir, "DIM-1/data")));
        levels.put(Level.END, new ServerLevel(this, Level.END, new File(worldDir, "DIM1/data")));
    }

    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public PlayerList m_6846_() { return playerList; }

    public GameProfileCache m_129927_() { return profileCache; }

    public ServerScoreboard getScoreboard() { return scoreboard; }

    public CommandDispatcher<CommandSourceStack> getCommands() { return commands; }

    /** One game tick: the server tick event's two phases around the levels' and players' ticks. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (ServerLevel level : levels.values()) level.tickTime();
        for (ServerPlayer p : playerList.m_11314_()) {
            // The player's START and END tick events are posted back to back with no player update
            // between them, while in the game the player's own tick runs between the two.
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    /** Runs a command line (without its slash); a failure is told to the source. */
    public int runCommand(CommandSourceStack source, String command) {
        try {
            return commands.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(e.getMessage());
        } catch (RuntimeException e) {
            source.sendFailure("An unexpected error occurred trying to execute that command: " + e);
        }
        return 0;
    }

    public void saveAll() {
        // Only each level's saved data is written, while the game's save also writes chunks and
        // players.
        for (ServerLevel level : levels.values()) level.m_8895_().save();
    }
}
