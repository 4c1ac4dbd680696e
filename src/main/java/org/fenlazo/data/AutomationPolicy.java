/*
 * Maps automation identities to role ids through two independent tables, one keyed by UUID and one
 * by string key, and the combined getRoleFor checks the UUID table first. The trust methods
 * substitute "member" when the role is null or empty, and loading applies the same default. toTag
 * writes both tables as lists of compound tags. readFromTag clears and then rebuilds them,
 * skipping entries whose UUID fails to parse or whose key is empty. The view and set accessors
 * wrap the live maps read-only, so they show later changes but cannot be modified through.
 */
package org.fenlazo.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Automation trust policy. Can trust by exact automation UUID and/or unique key, each mapped to a role id.
 */
public final class AutomationPolicy {
    private final Map<UUID, String> uuidToRole = new HashMap<>();
    private final Map<String, String> keyToRole = new HashMap<>();

    public String getRoleFor(UUID automationUuid) {
        if (automationUuid == null) return null;
        return uuidToRole.get(automationUuid);
    }

    public String getRoleForKey(String key) {
        if (key == null) return null;
        return keyToRole.get(key);
    }

    /**
     * A machine's role: by its UUID, else by its profile name as a trusted key.
     */
    public String getRoleFor(UUID automationUuid, String name) {
        // A null or untrusted UUID falls through to the key table. The name is looked up exactly
        // as given while trustKey stores trimmed keys, so " bot" does not match a key stored as
        // "bot".
        String role = getRoleFor(automationUuid);
        return role != null ? role : getRoleForKey(name);
    }

    public Map<UUID, String> uuidView() { return Collections.unmodifiableMap(uuidToRole); }
    public Map<String, String> keyView() { return Collections.unmodifiableMap(keyToRole); }

    public void trustUuid(UUID automationUuid, String roleId) {
        if (automationUuid == null) return;
        // A missing role id becomes "member" rather than storing null or "".
        if (roleId == null || roleId.isEmpty()) roleId = "member";
        uuidToRole.put(automationUuid, roleId);
    }

    public void untrustUuid(UUID automationUuid) { untrustUuidBool(automationUuid); }
    /**
     * Returns true only when an entry was actually removed; a null or unknown UUID gives false.
     */
    public boolean untrustUuidBool(UUID automationUuid) {
        if (automationUuid == null) return false;
        return uuidToRole.remove(automationUuid) != null;
    }

    public void trustKey(String key, String roleId) {
        if (key == null) return;
        // Trimming happens before the empty check, so "  bot " is stored as "bot" and a key of
        // only spaces is ignored.
        key = key.trim();
        if (key.isEmpty()) return;
        if (roleId == null || roleId.isEmpty()) roleId = "member";
        keyToRole.put(key, roleId);
    }

    public void untrustKey(String key) { untrustKeyBool(key); }
    /**
     * No trimming here, so removal needs the key in the trimmed form under which trustKey stored
     * it.
     */
    public boolean untrustKeyBool(String key) {
        if (key == null) return false;
        return keyToRole.remove(key) != null;
    }

    public Set<UUID> getTrustedUuids() { return Collections.unmodifiableSet(uuidToRole.keySet()); }
    public Set<String> getTrustedKeys() { return Collections.unmodifiableSet(keyToRole.keySet()); }

    public void clear() {
        uuidToRole.clear();
        keyToRole.clear();
    }

    public CompoundTag toTag() {
        CompoundTag root = new CompoundTag();

        ListTag uuids = new ListTag();
        for (Map.Entry<UUID, String> e : uuidToRole.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("uuid", e.getKey().toString());
            // A null role is written as "", which readFromTag turns back into "member".
            t.m_128359_("role", e.getValue() == null ? "" : e.getValue());
            uuids.add(t);
        }
        root.m_128365_("uuids", uuids);

        ListTag keys = new ListTag();
        for (Map.Entry<String, String> e : keyToRole.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("key", e.getKey());
            t.m_128359_("role", e.getValue() == null ? "" : e.getValue());
            keys.add(t);
        }
        root.m_128365_("keys", keys);

        return root;
    }

    public void readFromTag(CompoundTag root) {
        // Clearing first makes a load replace the current entries rather than merge with them. A
        // null root leaves the policy empty.
        clear();
        if (root == null) return;

        ListTag uuids = root.m_128437_("uuids", 10); // CompoundTag
        for (int i = 0; i < uuids.size(); i++) {
            CompoundTag t = uuids.m_128728_(i);
            try {
                // A malformed UUID string makes UUID.fromString throw IllegalArgumentException.
                // The catch skips only that entry, and the rest still load.
                UUID id = UUID.fromString(t.m_128461_("uuid"));
                String role = t.m_128461_("role");
                if (role == null || role.isEmpty()) role = "member";
                uuidToRole.put(id, role);
            } catch (IllegalArgumentException ignored) {}
        }

        ListTag keys = root.m_128437_("keys", 10);
        for (int i = 0; i < keys.size(); i++) {
            CompoundTag t = keys.m_128728_(i);
            String key = t.m_128461_("key");
            // Empty keys are skipped. Keys are not trimmed on load, so they are kept as saved.
            if (key == null || key.isEmpty()) continue;
            String role = t.m_128461_("role");
            if (role == null || role.isEmpty()) role = "member";
            keyToRole.put(key, role);
        }
    }

    /**
     * Builds a fresh policy and fills it through readFromTag, so a null tag yields an empty
     * policy.
     */
    public static AutomationPolicy fromTag(CompoundTag root) {
        AutomationPolicy p = new AutomationPolicy();
        p.readFromTag(root);
        return p;
    }
}
