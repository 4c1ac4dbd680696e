/*
 * Decodes a diplomacy action with a target string of up to 64 characters, applies it on the server
 * thread for the sender's nation, and reports the reply in chat and as panel feedback. apply
 * checks membership and DIPLOMACY_MANAGE first. It then resolves the target and refuses the
 * sender's own nation, all before any relation is changed.
 */
package org.fenlazo.net;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.fenlazo.chat.ChatGate;
import org.fenlazo.data.NairSavedData;
import org.fenlazo.data.Nation;
import org.fenlazo.perm.NairPerm;

/**
 * Diplomacy from the nation panel: the sender's nation towards another. REQUEST_ALLY and SET_ENEMY
 * carry the name or tag typed in the panel; the other actions carry a nation id.
 */
public record C2SDiplomacyActionPacket(Action action, String target) {
    public enum Action {
        REQUEST_ALLY,
        ACCEPT_ALLY,
        DENY_ALLY,
        REMOVE_ALLY,
        SET_ENEMY,
        CLEAR_ENEMY
    }

    public static void encode(C2SDiplomacyActionPacket msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.action);
        // A null target is sent as an empty string, and decode maps an empty string back to null.
        buf.m_130072_(msg.target == null ? "" : msg.target, 64);
    }

    public static C2SDiplomacyActionPacket decode(FriendlyByteBuf buf) {
        Action action = buf.m_130066_(Action.class);
        String target = buf.m_130136_(64);
        return new C2SDiplomacyActionPacket(action, target.isEmpty() ? null : target);
    }

    public static void handle(C2SDiplomacyActionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sp = c.getSender();
            // A packet with no sending player is dropped without any feedback.
            if (sp == null) return;
            NairSavedData data = NairSavedData.get(sp.f_8924_.m_129783_());
            Reply r = apply(msg, sp, data);
            ChatGate.send(sp, Component.m_237113_(r.text));
            // Every reply, success or failure, goes to both chat and the panel; failures stay up
            // for 6000 ms and successes for 4500 ms.
            NairNet.sendTo(sp, new S2CUiFeedbackPacket(r.text, !r.ok, r.ok ? 4500L : 6000L));
        });
        c.setPacketHandled(true);
    }

    /** What the sender is told: the result, or why not. */
    private record Reply(boolean ok, String text) {}

    private static Reply no(String text) { return new Reply(false, text); }

    private static Reply done(String text) { return new Reply(true, text); }

    private static Reply apply(C2SDiplomacyActionPacket msg, ServerPlayer sp, NairSavedData data) {
        Nation self = data.getNationOf(sp.m_20148_());
        if (self == null) return no("You are not in a nation.");
        if (!data.hasPerm(sp, NairPerm.DIPLOMACY_MANAGE)) return no("No permission to manage diplomacy.");

        boolean byName = msg.action == Action.REQUEST_ALLY || msg.action == Action.SET_ENEMY;
        // REQUEST_ALLY and SET_ENEMY look the nation up by name or abbreviation. The rest parse a
        // UUID through byId, which gives null for a missing or malformed id, so both cases end in
        // "Nation not found".
        Nation other = byName ? data.findNationByNameOrAbbr(msg.target) : byId(data, msg.target);
        if (other == null) return no("Nation not found: " + msg.target);
        if (other.id.equals(self.id)) return no("That's your own nation.");

        switch (msg.action) {
            case REQUEST_ALLY -> {
                // Nothing here checks for an existing alliance or pending request before
                // requestAlly is called.
                data.requestAlly(self.id, other.id);
                return done("Alliance requested with " + other.name + ".");
            }
            case ACCEPT_ALLY -> {
                // ACCEPT_ALLY is the only action that checks a precondition; DENY_ALLY and
                // REMOVE_ALLY call through and always report success.
                if (!data.hasPendingAllyRequest(self.id, other.id)) return no(other.name + " hasn't asked for an alliance.");
                data.acceptAlly(self.id, other.id);
                return done("Allied with " + other.name + ".");
            }
            case DENY_ALLY -> {
                data.denyAlly(self.id, other.id);
                return done("Denied the alliance request of " + other.name + ".");
            }
            case REMOVE_ALLY -> {
                data.removeAlly(self.id, other.id);
                return done("No longer allied with " + other.name + ".");
            }
            case SET_ENEMY -> {
                data.setEnemy(self.id, other.id, true);
                return done(other.name + " is now an enemy.");
            }
            // Only CLEAR_ENEMY reaches this default, and it uses the same setEnemy call as
            // SET_ENEMY with false.
            default -> {
                data.setEnemy(self.id, other.id, false);
                return done(other.name + " is no longer an enemy.");
            }
        }
    }

    private static Nation byId(NairSavedData data, String id) {
        try {
            // A null id returns null directly, while a malformed string makes UUID.fromString
            // throw IllegalArgumentException, which is caught below.
            return id == null ? null : data.getNation(UUID.fromString(id));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
