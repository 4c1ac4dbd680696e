// Stand-in for Minecraft 1.20.1's PlayerTeam: only the members this mod calls.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

public class PlayerTeam {
    private final String name;
    final Set<String> players = new LinkedHashSet<>();
    private boolean allowFriendlyFire = true;
    private boolean seeFriendlyInvisibles = true;
    @Nullable
    private Component prefix;

    PlayerTeam(String name) {
        this.name = name;
    }

    public String m_5758_() { return name; }

    public Collection<String> m_6809_() { return players; }

    public void m_83355_(boolean allow) { allowFriendlyFire = allow; }

    public void m_83362_(boolean see) { seeFriendlyInvisibles = see; }

    /**
     * Minecraft stores null as an empty text and notifies the scoreboard; this stub keeps null.
     */
    public void m_83360_(@Nullable Component prefix) { this.prefix = prefix; }

    @Nullable
    public Component getPlayerPrefix() { return prefix; }
}
