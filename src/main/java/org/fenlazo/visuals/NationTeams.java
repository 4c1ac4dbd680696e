/*
 * Mirrors nation membership onto scoreboard teams named "nair_" plus a fragment of the nation id,
 * each prefixed with the nation's coloured abbreviation. syncAll first creates or refreshes a team
 * for every nation and then walks the online players. A player with no nation, or whose nation
 * record is missing, is removed from every "nair_" team. Every other player is moved so that their
 * nation's team is their only "nair_" team. Teams whose names lack that prefix are left alone,
 * since every removal filters on it.
 */
package org.fenlazo.visuals;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

import org.fenlazo.data.NairSavedData;
import org.fenlazo.data.Nation;
import org.fenlazo.util.AbbreviationUtil;

/**
 * Creates/updates vanilla scoreboard teams for nations and assigns players:
 * - team name: nair_<uuid> (short)
 * - team prefix: [<ABBR>] (abbreviation colored)
 */
public final class NationTeams {
    private NationTeams() {}

    private static String teamName(UUID nationId) {
        String s = nationId.toString().replace("-", "");
        // Keeps the first 12 hex digits of the dashless UUID, e.g. 123e4567-e89b-12d3-… becomes
        // nair_123e4567e89b.
        if (s.length() > 12) s = s.substring(0, 12);
        return "nair_" + s;
    }

    public static void syncAll(MinecraftServer server) {
        if (server == null) return;

        ServerScoreboard sb = server.m_129783_().m_6188_();
        NairSavedData data = NairSavedData.get(server.m_129783_());

        // Ensure teams exist for all nations
        for (Nation n : data.getAllNations()) {
            ensureTeamForNation(sb, n);
        }

        // Update all online players
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            UUID nationId = data.getNationIdOf(p.m_20148_());
            if (nationId == null) {
                removeFromAnyNairTeam(sb, p.m_6302_());
                continue;
            }

            Nation nation = data.getNation(nationId);
            if (nation == null) {
                removeFromAnyNairTeam(sb, p.m_6302_());
                continue;
            }

            // The first loop already created this team, so this call finds it and rewrites its
            // prefix again.
            PlayerTeam team = ensureTeamForNation(sb, nation);
            // Leaving other nair_ teams before joining, and joining only when not already listed,
            // means a repeated sync changes nothing for a player already placed.
            removeFromAnyNairTeamExcept(sb, p.m_6302_(), team.m_5758_());
            if (!team.m_6809_().contains(p.m_6302_())) {
                sb.m_6546_(p.m_6302_(), team);
            }
        }
    }

    private static PlayerTeam ensureTeamForNation(Scoreboard sb, Nation nation) {
        String name = teamName(nation.id);
        PlayerTeam team = sb.m_83489_(name);
        // The two flags are set only when the team is created, while the prefix below is rewritten
        // on every call, so abbreviation or colour changes take effect.
        if (team == null) {
            team = sb.m_83492_(name);
            team.m_83355_(true);
            team.m_83362_(false);
        }

        // Prefix is the [ABC] tag followed by a single space.
        String abbr = AbbreviationUtil.display(nation.abbreviation);
        Component prefix =
                Component.m_237113_("[").m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_(abbr).m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(nation.color))))
                        .m_7220_(Component.m_237113_("] ").m_130940_(ChatFormatting.GRAY));
        team.m_83360_(prefix);
        return team;
    }

    private static void removeFromAnyNairTeam(Scoreboard sb, String playerName) {
        // Checks every team, so a player listed in several nair_ teams is removed from each.
        for (PlayerTeam t : sb.m_83491_()) {
            if (t.m_5758_().startsWith("nair_") && t.m_6809_().contains(playerName)) {
                sb.m_6519_(playerName, t);
            }
        }
    }

    private static void removeFromAnyNairTeamExcept(Scoreboard sb, String playerName, String keepTeamName) {
        for (PlayerTeam t : sb.m_83491_()) {
            if (t.m_5758_().startsWith("nair_") && !t.m_5758_().equals(keepTeamName)) {
                if (t.m_6809_().contains(playerName)) {
                    sb.m_6519_(playerName, t);
                }
            }
        }
    }
}
