package org.fenlazo.war;

/**
 * Stored by name. Unknown, missing or unrecorded kinds count as ORIGINAL.
 */
public enum WarParticipantKind {
    /** Исходно участвующая нация. */
    ORIGINAL,
    /** Приглашённая нация-союзник на одной из сторон. */
    ALLY,
    /** Приглашённая нация как отдельная третья сторона. */
    THIRD_PARTY
}
