package org.fenlazo.war;

/**
 * Stored by name, so a renamed constant loads back as ALLY.
 */
public enum WarJoinType {
    /** Нация присоединяется к одной из сторон войны как союзник. */
    ALLY,
    /** Нация участвует как отдельная третья сторона. */
    THIRD_PARTY
}
