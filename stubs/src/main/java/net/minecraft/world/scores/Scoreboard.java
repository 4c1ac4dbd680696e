// Stand-in for Minecraft 1.20.1's Scoreboard: teams and which team each player is in.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamOfPlayer = new HashMap<>();

    @Nullable
    public PlayerTeam m_83489_(String name) { return teams.get(name); }

    public PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    public Collection<PlayerTeam> m_83491_() { return teams.values(); }

    public boolean m_6546_(String player, PlayerTeam team) {
        PlayerTeam old = teamOfPlayer.get(player);
        if (old != null) m_6519_(player, old);
        teamOfPlayer.put(player, team);
        return team.players.add(player);
    }

    public void m_6519_(String player, PlayerTeam team) {
        if (teamOfPlayer.get(player) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.m_5758_() + "'.");
        }
        teamOfPlayer.remove(player);
        team.players.remove(player);
    }

    @Nullable
    public PlayerTeam getPlayersTeam(String player) { return teamOfPlayer.get(player); }
}
